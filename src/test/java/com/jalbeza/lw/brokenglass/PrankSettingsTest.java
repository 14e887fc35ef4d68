/*
 * Robolectric tests of the cracked-screen prank, driven from the settings activity and its
 * dialogs. They start the prank, then run the services it asked for by hand. After that they
 * inspect the overlay views added to the window manager, the notification with id 1234, the chosen
 * crack type and its sound, and the two ways the prank stops. runStartedServices keeps the prank
 * service controller in the prank field, so the tests that stop the prank call startPrank first.
 * JUnit makes a new instance for each test, so the field starts null every time.
 */
package com.jalbeza.lw.brokenglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalbeza.lw.brokenglass.services.NotificationService;
import com.jalbeza.lw.brokenglass.view.CrackView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrankSettingsTest {

    @Rule
    public final SettingsScreens screens = new SettingsScreens();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by runStartedServices for the first prank intent and reused for later ones, so stop
     * commands reach the same service instance that added the overlay.
     */
    private ServiceController<CrackedScreenService> prank;

    private BrokenGlassPreferenceActivity openSettings() {
        // Built through create, start and resume, so preference clicks and dialogs work on it.
        return Robolectric.buildActivity(BrokenGlassPreferenceActivity.class).setup().get();
    }

    /** The cracked-screen windows over other apps. */
    private List<CrackView> overlays() {
        // The window manager's shadow lists the views added with addView. Overlays are picked out
        // by type, and any other view is ignored.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<CrackView> overlays = new ArrayList<>();
        for (View view : windowManager.getViews()) {
            if (view instanceof CrackView) {
                overlays.add((CrackView) view);
            }
        }
        return overlays;
    }

    private Notification notification() {
        // Returns the notification posted with id 1234, the one these tests expect the prank to
        // use.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1234);
    }

    /** Runs the services that the screen started, as the system does. */
    private void runStartedServices() {
        // This controller is local, so each call builds a new NotificationService, while the prank
        // controller is kept in a field.
        ServiceController<NotificationService> notificationService = null;
        Intent intent;
        // Each call to getNextStartedService removes the intent it returns, so this loop empties
        // the queue, and a later read sees only services started after it.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Every intent that does not name NotificationService is handed to
            // CrackedScreenService.
            if (intent.getComponent().getClassName().equals(NotificationService.class.getName())) {
                if (notificationService == null) {
                    // The service is created once and then given each matching intent through
                    // startCommand with flags 0 and start id 1.
                    notificationService = Robolectric.buildService(NotificationService.class, intent).create();
                }
                notificationService.withIntent(intent).startCommand(0, 1);
            } else {
                // Because the field keeps its value across calls within a test, a second start
                // reaches the existing service without running onCreate again.
                if (prank == null) {
                    prank = Robolectric.buildService(CrackedScreenService.class, intent).create();
                }
                prank.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /** Start on the prank settings, the overlay permission granted, through the info dialog. */
    private void startPrank() {
        // With the overlay permission granted, the click leads to the info dialog instead of the
        // permission request.
        ShadowSettings.setCanDrawOverlays(true);
        BrokenGlassPreferenceActivity activity = openSettings();
        SettingsScreens.click(activity, "buttonStartBrokenGlass");
        // In these tests the negative button is the one that goes on and starts the prank.
        SettingsScreens.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // Robolectric only records startService intents, so the services are run here by hand.
        runStartedServices();
    }

    @Test
    public void startShowsTheInfoDialogThenTheOverlayAndTheNotification() {
        ShadowSettings.setCanDrawOverlays(true);
        BrokenGlassPreferenceActivity activity = openSettings();
        RelativeLayout banner = activity.findViewById(R.id.bannerContainer);
        // The settings screen adds one banner view for a user who has not paid.
        assertEquals(1, banner.getChildCount());
        SettingsScreens.click(activity, "buttonStartBrokenGlass");

        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.show_crack_screen_dialog_title), shadowOf(info).getTitle().toString());
        // Nothing is drawn over other apps while the info dialog is still open.
        assertTrue(overlays().isEmpty());
        // "do not show again" ticked: the next start goes straight on
        LinearLayout body = (LinearLayout) shadowOf(info).getView();
        ((CheckBox) body.getChildAt(1)).setChecked(true);
        SettingsScreens.press(info, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        runStartedServices();

        // Running the services added exactly one overlay and posted the notification with the
        // small custom layout.
        assertEquals(1, overlays().size());
        assertEquals(R.layout.custom_notification_small, notification().contentView.getLayoutId());

        // Because the box was ticked, a second start shows no new dialog and queues
        // NotificationService at once; the queue was emptied earlier, so this start comes from the
        // new click.
        SettingsScreens.click(openSettings(), "buttonStartBrokenGlass");
        assertSame(info, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void tapOnTheOverlayAddsACrackOfTheTypeChosenInTheListWithASound() {
        // With "3" stored, the summary reads "Cracks 3". Choosing list index 1 stores "2", so
        // index i maps to the value i + 1 here.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefCrackType", "3").commit();
        BrokenGlassPreferenceActivity activity = openSettings();
        assertEquals("Cracks 3", activity.findPreference("prank_cracks_types").getSummary());
        SettingsScreens.choose(activity, "prank_cracks_types", 1);
        assertEquals("Cracks 2", activity.findPreference("prank_cracks_types").getSummary());
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("prefCrackType", null));

        startPrank();
        CrackView overlay = overlays().get(0);
        WidgetTest.tap(overlay, 100, 150);
        Bitmap bitmap = Bitmap.createBitmap(overlay.getScreenWidth(), overlay.getScreenHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        // A point the tap did not touch stays fully transparent, so the overlay paints only
        // cracks.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(250, 400));
        // The crack matches type 2, the type chosen in the list, not the "3" stored first.
        assertTrue(WidgetTest.isCrackOfType2(bitmap.getPixel(100, 150)));

        Object background = overlay.getBaseBackground();
        // These private fields are read by reflection, so renaming soundPool or lastSoundId breaks
        // this test.
        SoundPool pool = ReflectionHelpers.getField(background, "soundPool");
        int sound = ReflectionHelpers.getField(background, "lastSoundId");
        // The sound's load is reported as finished by hand, and the play is expected to follow
        // that, so wasResourcePlayed is checked only afterwards.
        shadowOf(pool).notifyResourceLoaded(sound, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(sound));
    }

    @Test
    public void toggleReadsStopWhileRunningAndStopsIt() {
        startPrank();
        // Reporting NotificationService as running makes the settings show the stop title.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, NotificationService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        BrokenGlassPreferenceActivity activity = openSettings();
        assertEquals(activity.getString(R.string.stop_broken_glass), activity.findPreference("buttonStartBrokenGlass").getTitle());
        // The click turns the title back to start at once, before the service has stopped.
        SettingsScreens.click(activity, "buttonStartBrokenGlass");
        assertEquals(activity.getString(R.string.start_broken_glass), activity.findPreference("buttonStartBrokenGlass").getTitle());

        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(CrackedScreenService.STOP_SERVICE, stop.getAction());
        // The stop intent is delivered to the same prank instance with start id 2.
        prank.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(prank.get()).isStoppedBySelf());
        // Stopping the prank also stops NotificationService.
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Robolectric only records stopSelf, so destroy is called by hand; the overlay is gone
        // only after it.
        prank.destroy();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void tappingTheNotificationStopsIt() {
        startPrank();
        // The notification's content PendingIntent holds the intent a tap would send, and the test
        // delivers it straight to the prank.
        Intent action = shadowOf(notification().contentIntent).getSavedIntent();
        prank.withIntent(action).startCommand(0, 2);

        assertTrue(shadowOf(prank.get()).isStoppedBySelf());
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        prank.destroy();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void withoutThePermissionTheDialogSendsToTheSystemSettingAndGoesOnWhenGranted() {
        // Without the overlay permission, the click first shows the message that asks for it.
        ShadowSettings.setCanDrawOverlays(false);
        BrokenGlassPreferenceActivity activity = openSettings();
        SettingsScreens.click(activity, "buttonStartBrokenGlass");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.draw_overlay_message), shadowOf(ask).getMessage().toString());
        SettingsScreens.press(ask, DialogInterface.BUTTON_POSITIVE);

        // The system setting is opened for a result, with the app's own package as "package:"
        // data.
        Intent setting = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, setting.getAction());
        assertEquals("package:" + app.getPackageName(), setting.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        // The permission is granted but the result comes back as RESULT_CANCELED. The flow still
        // goes on, so the activity is expected to check the permission again and not rely on the
        // result code.
        shadowOf(activity).receiveResult(setting, android.app.Activity.RESULT_CANCELED, null);

        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(info);
        // The dialog now showing is the new info dialog, not the permission dialog still on
        // record.
        assertFalse(info == ask);
        SettingsScreens.press(info, DialogInterface.BUTTON_NEGATIVE);
        runStartedServices();
        assertEquals(1, overlays().size());
    }
}
