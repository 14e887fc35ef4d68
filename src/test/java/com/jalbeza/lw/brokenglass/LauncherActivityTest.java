/*
 * Each test starts the launcher through startLauncher, taps one control, runs the main looper so
 * posted work finishes, and then reads what Robolectric recorded: started intents, permission
 * requests, whether the activity is finishing, logged analytics events and stored preferences.
 * Values stored in one launch stay for the next launch in the same test, which is how the
 * cross-promo and premium tests get a second launcher that sees the earlier state. The rule's
 * server supplies the click count.
 */
package com.jalbeza.lw.brokenglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalbeza.lw.brokenglass.helpers.Analytics;
import com.jalbeza.lw.brokenglass.helpers.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


/**
 * Each control of the launcher screen, tapped as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Rule
    public final SettingsScreens screens = new SettingsScreens();

    /**
     * setup runs create, start and resume. The idle that follows runs the tasks posted to the main
     * thread during those steps, so the views are in their final state before any tap.
     */
    private static LauncherActivity startLauncher() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    @Test
    public void setWallpaperOpensTheLiveWallpaperPickerOnThisAppsWallpaper() {
        LauncherActivity launcher = startLauncher();
        launcher.findViewById(R.id.buttonSetWallpaper).performClick();
        // Runs anything the click posted to the main thread before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent picker = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        // The extra names this app's wallpaper service, so the picker opens on it.
        assertEquals(new ComponentName(launcher, BrokenGlassWallpaperService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void prankAsksForNotificationsAndOpensThePrankSettingsEvenWhenDenied() {
        Application app = RuntimeEnvironment.getApplication();
        // Notifications are reported as disabled before the launcher starts, the state in which
        // this test expects the permission request.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        LauncherActivity launcher = startLauncher();
        launcher.findViewById(R.id.buttonCrackedScreenPrank).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // The test answers the request itself with PERMISSION_DENIED, passing back the same
        // request code so the activity can match it to its request.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(BrokenGlassPreferenceActivity.class.getName(), next.getComponent().getClassName());
        // Even after a denial, the prank settings are opened and the launcher finishes.
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void recommendedAppsOpensTheCrossPromoScreen() {
        LauncherActivity launcher = startLauncher();
        launcher.findViewById(R.id.textViewRecommendedAppsHelper).performClick();
        // No idle here: the start is expected to be recorded during the click itself.
        assertEquals(CrosspromoActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void crossPromoRowOpensItsLinkAndTheServerRecordsTheClick() throws Exception {
        LauncherActivity first = startLauncher();
        // the ads manager downloads the launcher's ads in the background; the next start lists them
        SettingsScreens.waitFor(() -> first.getSharedPreferences("cross-promo-check-time", 0).getAll().size() > 0);
        LauncherActivity launcher = startLauncher();
        ViewGroup box = launcher.findViewById(R.id.list_view_box);
        // The indices follow the nesting of the ad container: box, then its first child, then that
        // child's first child holding the rows. Changing that layout breaks them.
        ViewGroup rows = (ViewGroup) ((ViewGroup) box.getChildAt(0)).getChildAt(0);
        assertEquals(3, rows.getChildCount()); // two ads and the line between them
        rows.getChildAt(0).performClick();

        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Only the store-link prefix is checked, not which app the first row promotes.
        assertTrue(opened.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
        // The click is reported after the tap returns, so the server's count is polled until it
        // reaches one instead of being read once.
        SettingsScreens.waitFor(() -> screens.server().getClickEvents().size() == 1);
    }

    @Test
    public void bannerShowsForNonPremiumAndHidesForPremium() {
        LauncherActivity launcher = startLauncher();
        ViewGroup banner = launcher.findViewById(R.id.bannerContainer);
        // For a user who has not paid, the banner container holds an AdView as its first child.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The flag is stored before the second launcher is created, so that launcher reads it at
        // start and adds no banner.
        Preferences.putBoolean(launcher, Preferences.Keys.Premium, true);
        LauncherActivity premium = startLauncher();
        ViewGroup premiumBanner = premium.findViewById(R.id.bannerContainer);
        assertEquals(0, premiumBanner.getChildCount());
        assertEquals(View.GONE, premiumBanner.getVisibility());
    }

    @Test
    public void removeAdsRunsThePurchaseFlowAndTheAppStaysUnpaidWithItsBanner() {
        LauncherActivity launcher = startLauncher();
        launcher.findViewById(R.id.buttonRemoveAds).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the stand-in store answers "user cancelled": the flow ends as a failed purchase
        Pair<String, Bundle> last = FirebaseAnalytics.getInstance(launcher).loggedEvents.get(
                FirebaseAnalytics.getInstance(launcher).loggedEvents.size() - 1);
        assertEquals(FirebaseAnalytics.Event.PURCHASE, last.first);
        assertEquals(Analytics.Purchase_Failed, last.second.getString(FirebaseAnalytics.Param.CONTENT_TYPE));
        assertFalse(Preferences.getBoolean(launcher, Preferences.Keys.Premium, false));
        // The stored flag and the activity's own field both stay false, the banner stays visible
        // and the test button stays hidden.
        assertFalse(launcher.isPremium);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.bannerContainer).getVisibility());
        assertEquals(View.GONE, launcher.findViewById(R.id.testButton).getVisibility());
    }
}
