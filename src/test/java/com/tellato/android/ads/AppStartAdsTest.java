/*
 * Robolectric tests of the app's start-up helpers: each test builds an activity and passes a
 * helper a callback that bumps a counter or sets a flag. It then drains the main looper with
 * idle() and checks whether, and how often, the callback ran. The age tests rely on the answer
 * persisting between calls in one test. The app-open ad tests rely on an activity being built
 * first, since that is what lets the application request the ad that showOnAppStartAdd later
 * shows.
 */
package com.tellato.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.jalbeza.lw.brokenglass.BrokenGlassApplication;
import com.tellato.android.ads.gdpr.GdprActivity;
import com.tellato.android.ads.gdpr.GdprHelper;
import com.tellato.android.ads.homewatcher.HomeWatcher;
import com.tellato.android.ads.homewatcher.OnHomePressedListener;
import com.tellato.android.cm_libs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * What the splash screen runs on its way to the launcher: the age question, the Home watch and the
 * app-open ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartAdsTest {

    /**
     * Runs the tasks already due on the main looper, so posted dialog results, broadcasts and ad
     * callbacks happen before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ageQuestionIsAskedOnceAndTheAnswerRemembered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array stands in for a counter the lambda can change, and it lets the test
        // tell one call from two.
        int[] continued = {0};
        GdprHelper.consentAgeAsk(activity, () -> continued[0]++);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // While the dialog is open the callback must not have run yet.
        assertEquals(0, continued[0]);
        // Either answer counts as answering; the callback is posted, so it only runs after idle().
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, continued[0]);

        // With the answer remembered, the second call runs the callback at once and shows no
        // dialog, so the shown count stays at 1.
        GdprHelper.consentAgeAsk(activity, () -> continued[0]++);
        assertEquals(2, continued[0]);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void gdprScreenReturnsOkAndTheDialogIsNotAskedAgain() {
        GdprActivity gdpr = Robolectric.buildActivity(GdprActivity.class).setup().get();
        // Answering on the full GDPR screen finishes it with RESULT_OK.
        gdpr.findViewById(R.id.buttonGdprAdult).performClick();
        assertTrue(gdpr.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gdpr).getResultCode());

        boolean[] continued = {false};
        // The answer given on GdprActivity is seen by consentAgeAsk, which runs the callback
        // synchronously with no dialog shown.
        GdprHelper.consentAgeAsk(gdpr, () -> continued[0] = true);
        assertTrue(continued[0]);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void homeWatcherReportsHomeAndRecentAppsWhileWatching() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> keys = new ArrayList<>();
        HomeWatcher homeWatcher = new HomeWatcher(activity);
        homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                keys.add("home");
            }

            @Override
            public void onHomeLongPressed() {
                keys.add("recent apps");
            }
        });
        homeWatcher.startWatch();
        // The "reason" extra selects the report: "homekey" maps to onHomePressed and "recentapps"
        // to onHomeLongPressed.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle();
        // After stopWatch the third broadcast is not reported, so the list holds exactly the two
        // entries from while watching.
        homeWatcher.stopWatch();
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertEquals(List.of("home", "recent apps"), keys);
    }

    @Test
    public void showOnAppStartAddCallsBackOnceTheAppOpenAdIsDismissed() {
        // Only the side effect of creating an activity is needed here, so the controller is
        // dropped.
        Robolectric.buildActivity(Activity.class).setup();
        idle(); // the app-open ad the application asked for at its start loads
        BrokenGlassApplication application = (BrokenGlassApplication) RuntimeEnvironment.getApplication();
        boolean[] continued = {false};
        application.showOnAppStartAdd(() -> continued[0] = true);
        assertFalse(continued[0]); // the ad is on screen
        // Draining the looper lets the ad close, after which the callback has fired.
        idle();
        assertTrue(continued[0]);
    }

    @Test
    public void showOnAppStartAddCallsBackWhenTheAppOpenAdFailsToShow() {
        // The only activity is gone before the ad is ready, so showing it fails and the callback
        // must still run.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        idle(); // the ad loads, with no activity left to show it on
        BrokenGlassApplication application = (BrokenGlassApplication) RuntimeEnvironment.getApplication();
        boolean[] continued = {false};
        application.showOnAppStartAdd(() -> continued[0] = true);
        idle();
        assertTrue(continued[0]);
    }

    @Test
    public void appOpenAdShowsOnTheActivityInFrontAfterAnOlderOneIsDestroyed() {
        ActivityController<Activity> older = Robolectric.buildActivity(Activity.class).setup();
        Robolectric.buildActivity(Activity.class).setup();
        // Destroying the older activity must not leave the ad pointing at it; the newer one is
        // still in front.
        older.pause().stop().destroy();
        idle();
        BrokenGlassApplication application = (BrokenGlassApplication) RuntimeEnvironment.getApplication();
        boolean[] continued = {false};
        application.showOnAppStartAdd(() -> continued[0] = true);
        // runOneTask runs just the first queued task, the ad's show, leaving its dismissal queued
        // so the callback has not fired yet.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the ad is shown
        assertFalse(continued[0]); // and stays on screen
        idle();
        assertTrue(continued[0]);
    }
}
