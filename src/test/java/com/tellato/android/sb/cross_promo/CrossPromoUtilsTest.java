/*
 * Robolectric tests of the cross-promo dialog. setUp registers Picasso's provider, builds an
 * activity, and writes entries straight into Remote Config's active values, so the app list and a
 * minimum version exist without a fetch. Each test calls initCrossPromoDataSB to fetch the
 * promoted apps from the backend, drains the main looper, then opens the dialog with
 * showCrossPromoView and inspects the rows in crosspromoLayout. tearDown removes the two entries
 * so the next test starts without them.
 */
package com.tellato.android.sb.cross_promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.PicassoProvider;
import com.tellato.android.cm_libs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoUtilsTest {

    private Activity activity;
    private Map<String, String> config;

    @Before
    public void setUp() {
        // PicassoProvider is how Picasso gets its context, so it is registered by hand under the
        // app's authority before any row loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.jalbeza.lw.brokenglass.com.squareup.picasso");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As a published Remote Config that lists this app and the promoted app's minimum version
        config = ReflectionHelpers.getField(FirebaseRemoteConfig.getInstance(), "activeValues");
        config.put("cross_promo_apps", "com.example.other," + activity.getPackageName());
        // The key is the promoted package with dots as underscores plus "_min_ver"; its "7" comes
        // back as the link's "amv" parameter.
        config.put("com_example_sb_puzzle_min_ver", "7");
    }

    @After
    public void tearDown() {
        config.remove("cross_promo_apps");
        config.remove("com_example_sb_puzzle_min_ver");
    }

    /** An app of the cross-promo list that the backend's data does not list */
    public static class UnlistedApp extends Activity {
        @Override
        public String getPackageName() {
            return "com.example.other";
        }
    }

    /** Fetches this app's promoted apps from the backend, as the app does. */
    private void fetchApps() {
        CrossPromoUtils.initCrossPromoDataSB(activity);
        // The backend reply is delivered on the main looper, so it is drained before the dialog is
        // opened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LinearLayout showRows() {
        CrossPromoUtils.showCrossPromoView(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog just shown is the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(R.id.crosspromoLayout);
    }

    @Test
    public void fetchesAndShowsThePromotedAppsAndATapOpensTheDynamicLink() {
        fetchApps();
        LinearLayout rows = showRows();
        assertEquals(3, rows.getChildCount());
        // The dialog fits the screen and its thumbnails span most of it; Close reads on the dialog's background
        int screen = activity.getResources().getDisplayMetrics().widthPixels;
        assertTrue(ShadowDialog.getLatestDialog().getWindow().getDecorView().getWidth() <= screen);
        // On a 320 px wide screen the first thumbnail must be at least 320 * 3 / 4 = 240 px wide.
        assertTrue(rows.getChildAt(0).findViewById(R.id.thumbnail).getWidth() >= screen * 3 / 4);
        TextView close = ShadowDialog.getLatestDialog().findViewById(R.id.txtclose);
        int background = ((ColorDrawable) ((View) close.getParent()).getBackground()).getColor();
        // 4.5:1 is the WCAG AA contrast level for normal text.
        assertTrue(ColorUtils.calculateContrast(close.getCurrentTextColor(), background) >= 4.5);

        rows.getChildAt(0).performClick(); // highest listIndex first
        Uri link = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("promo-links.example", link.getHost());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.sb.puzzle&/null_crosspromo", link.getQueryParameter("link"));
        assertEquals("com.example.sb.puzzle", link.getQueryParameter("apn"));
        assertEquals("7", link.getQueryParameter("amv"));
        assertEquals(activity.getPackageName(), link.getQueryParameter("utm_campaign"));
        // Tapping a row also dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutAMinimumVersionATapStillOpensTheDynamicLink() {
        // Without the minimum version entry the link is still built and still names the promoted
        // package.
        config.remove("com_example_sb_puzzle_min_ver");
        fetchApps();
        showRows().getChildAt(0).performClick();
        Uri link = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("com.example.sb.puzzle", link.getQueryParameter("apn"));
    }

    @Test
    public void onceRewardedTapsGoStraightToThePlayStoreAndRewardedAppsAreChecked() {
        fetchApps();
        // This app is marked rewarded along with the bubbles app; only the promoted bubbles app,
        // row 2, shows the check, while row 0 stays invisible.
        CrossPromoUtils.setAppRewarded(activity, activity.getPackageName());
        CrossPromoUtils.setAppRewarded(activity, "com.example.sb.bubbles");
        LinearLayout rows = showRows();
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.checked).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.checked).getVisibility());

        // A rewarded app's row skips the dynamic link and opens the store page with a referrer
        // naming the SB source and this app as campaign.
        rows.getChildAt(2).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.sb.bubbles&referrer=utm_source%3DSB%26utm_campaign%3D"
                + activity.getPackageName(), opened.getDataString());
    }

    @Test
    public void anAppTheBackendDoesNotListStoresNothingAndTheViewSaysSo() {
        // Replaces the setUp activity with one whose package the backend does not know.
        activity = Robolectric.buildActivity(UnlistedApp.class).setup().get();
        fetchApps();
        // The backend's NOT_FOUND reply is only logged under the "CrossPromoSB" tag; nothing is
        // stored.
        assertTrue(ShadowLog.getLogsForTag("CrossPromoSB").stream().anyMatch(l -> l.msg.startsWith("mFunctions error: NOT_FOUND")));
        // With nothing stored, opening the view shows a toast instead of the dialog.
        CrossPromoUtils.showCrossPromoView(activity);
        assertEquals("No apps available, try later", ShadowToast.getTextOfLatestToast());
    }
}
