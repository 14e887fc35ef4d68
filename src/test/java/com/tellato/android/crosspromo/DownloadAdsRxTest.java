/*
 * Robolectric tests of the cross-promo ad loader against a local CrossPromoServer supplied by the
 * SettingsScreens rule. setUp hosts an empty preference category in a PreferenceActivity; each
 * test then constructs DownloadAdsRx with a ListView, that category or a listener, and waits for
 * background work with SettingsScreens.waitFor. The per-location check time in Preferences acts as
 * the cache marker: it becomes non-zero after a server fetch, stays 0 when the server is down, and
 * a test back-dates it to force a fresh check.
 */
package com.tellato.android.crosspromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbeza.crosspromo.dto.LinkedAd;
import com.jalbeza.lw.brokenglass.SettingsScreens;
import com.tellato.android.cm_libs.R;
import com.tellato.android.crosspromo.server.CrossPromoServer;
import com.tellato.gallery_library.helpers.Preferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadAdsRxTest {

    /**
     * A bare PreferenceActivity, only there to host a preference screen and its list view.
     */
    public static class SettingsActivity extends PreferenceActivity {
    }

    /**
     * The rule gives each test the server instance whose request count and click events the
     * assertions read.
     */
    @Rule
    public final SettingsScreens screens = new SettingsScreens();

    private CrossPromoServer server;
    private SettingsActivity activity;
    private PreferenceCategory category;

    @Before
    public void setUp() throws Exception {
        server = screens.server();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The category is attached to the activity's own screen, so its ad rows appear in
        // getListView, which the click test taps.
        PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen(activity);
        activity.setPreferenceScreen(screen);
        category = new PreferenceCategory(activity);
        screen.addPreference(category);
    }

    /**
     * Time of the last server check for a location, or 0 when none was stored.
     */
    private long checkTime(AdLocations location) {
        return Preferences.getLong(activity, location.getValue(), 0, "cross-promo-check-time");
    }

    @Test
    public void serverAdsFillTheListAndLoadsWithinTwoHoursComeFromTheCache() throws Exception {
        ListView list = new ListView(activity);
        new DownloadAdsRx(list, activity, AdLocations.launcher);
        // The check time being written is the sign that the fetch finished.
        SettingsScreens.waitFor(() -> checkTime(AdLocations.launcher) > 0);
        assertEquals(2, server.getAdRequestCount()); // meta, then the list
        assertEquals(2, list.getAdapter().getCount());
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.textViewAdTitle);
        assertEquals("Bubble Pop (from server)", title.getText().toString());

        ListView again = new ListView(activity);
        // Within two hours the second loader fills its adapter from the cache straight away, with
        // no wait and no new request.
        new DownloadAdsRx(again, activity, AdLocations.launcher);
        assertEquals(2, again.getAdapter().getCount());
        assertEquals("Puzzle Time (from server)", ((LinkedAd) again.getAdapter().getItem(1)).getTitle());
        List<LinkedAd> told = new ArrayList<>();
        new DownloadAdsRx(activity, AdLocations.launcher, told::addAll);
        assertEquals(2, told.size()); // a listener alone is told the cached ads
        assertEquals(2, server.getAdRequestCount());

        // Two hours later only the meta is asked for: unchanged on the server, so the cache shows
        Preferences.putLong(activity, AdLocations.launcher.getValue(), System.currentTimeMillis() - 3 * 3600 * 1000L, "cross-promo-check-time");
        // Back-dating by 3 * 3600 * 1000 = 10,800,000 ms passes the two-hour limit, so one more
        // request brings the count to 3, while the first item is still the cached id 101.
        ListView later = new ListView(activity);
        new DownloadAdsRx(later, activity, AdLocations.launcher);
        SettingsScreens.waitFor(() -> later.getAdapter() != null);
        assertEquals(3, server.getAdRequestCount());
        assertEquals(101, ((LinkedAd) later.getAdapter().getItem(0)).getId().intValue());
    }

    @Test
    public void withoutServerTheBundledAdsFillTheCategory() throws Exception {
        // With the server stopped the load fails and the ads bundled in resources fill the
        // category instead.
        server.stop();
        new DownloadAdsRx(category, activity, AdLocations.launcher);
        SettingsScreens.waitFor(() -> category.getPreferenceCount() > 0);
        String[] titles = activity.getResources().getStringArray(R.array.adsTitles);
        // One preference per bundled title.
        assertEquals(titles.length, category.getPreferenceCount());
        assertEquals(titles[0], category.getPreference(0).getTitle().toString());
        assertEquals(0, checkTime(AdLocations.launcher)); // the next start tries the server again
    }

    @Test
    public void tappingAnAdRowOpensItsLinkAndTheServerRecordsTheClick() throws Exception {
        new DownloadAdsRx(category, activity, AdLocations.launcher);
        SettingsScreens.waitFor(() -> category.getPreferenceCount() == 2);
        Preference ad = category.getPreference(1);
        ListView listView = activity.getListView();
        // Draining the looper lets the list view's adapter pick up the preferences just added.
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter adapter = listView.getAdapter();
        int position = 0;
        while (adapter.getItem(position) != ad) position++;
        listView.performItemClick(adapter.getView(position, null, listView), position, adapter.getItemId(position));

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.server.puzzle", opened.getDataString());
        // The click is reported in the background, so the test waits for the server to record it.
        SettingsScreens.waitFor(() -> server.getClickEvents().size() == 1);
        // The clicked row is the second server ad, id 102, and the recorded request body names it.
        assertTrue(server.getClickEvents().get(0).contains("\"adId\":102"));
    }
}
