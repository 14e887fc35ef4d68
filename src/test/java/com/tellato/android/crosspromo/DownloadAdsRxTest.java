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
import com.squareup.picasso.PicassoProvider;
import com.tellato.android.cm_libs.R;
import com.tellato.android.crosspromo.server.CrossPromoServer;
import com.tellato.gallery_library.helpers.Preferences;
import com.tellato.gallery_library.service.ServiceGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadAdsRxTest {

    public static class SettingsActivity extends PreferenceActivity {
    }

    private CrossPromoServer server;
    private SettingsActivity activity;
    private PreferenceCategory category;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.jalbeza.lw.brokenglass.com.squareup.picasso");
        server = CrossPromoServer.start(0);
        System.setProperty(ServiceGenerator.SERVER_PROPERTY, server.getUrl());
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen(activity);
        activity.setPreferenceScreen(screen);
        category = new PreferenceCategory(activity);
        screen.addPreference(category);
    }

    @After
    public void tearDown() {
        System.clearProperty(ServiceGenerator.SERVER_PROPERTY);
        server.stop();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private long checkTime(AdLocations location) {
        return Preferences.getLong(activity, location.getValue(), 0, "cross-promo-check-time");
    }

    @Test
    public void serverAdsFillTheListAndLoadsWithinTwoHoursComeFromTheCache() throws Exception {
        ListView list = new ListView(activity);
        new DownloadAdsRx(list, activity, AdLocations.launcher);
        waitFor(() -> checkTime(AdLocations.launcher) > 0);
        assertEquals(2, server.getAdRequestCount()); // meta, then the list
        assertEquals(2, list.getAdapter().getCount());
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.textViewAdTitle);
        assertEquals("Bubble Pop (from server)", title.getText().toString());

        ListView again = new ListView(activity);
        new DownloadAdsRx(again, activity, AdLocations.launcher);
        assertEquals(2, again.getAdapter().getCount());
        assertEquals("Puzzle Time (from server)", ((LinkedAd) again.getAdapter().getItem(1)).getTitle());
        assertEquals(2, server.getAdRequestCount());

        // Two hours later only the meta is asked for: unchanged on the server, so the cache shows
        Preferences.putLong(activity, AdLocations.launcher.getValue(), System.currentTimeMillis() - 3 * 3600 * 1000L, "cross-promo-check-time");
        ListView later = new ListView(activity);
        new DownloadAdsRx(later, activity, AdLocations.launcher);
        waitFor(() -> later.getAdapter() != null);
        assertEquals(3, server.getAdRequestCount());
        assertEquals(101, ((LinkedAd) later.getAdapter().getItem(0)).getId().intValue());
    }

    @Test
    public void withoutServerTheBundledAdsFillTheCategory() throws Exception {
        server.stop();
        new DownloadAdsRx(category, activity, AdLocations.launcher);
        waitFor(() -> category.getPreferenceCount() > 0);
        String[] titles = activity.getResources().getStringArray(R.array.adsTitles);
        assertEquals(titles.length, category.getPreferenceCount());
        assertEquals(titles[0], category.getPreference(0).getTitle().toString());
        assertEquals(0, checkTime(AdLocations.launcher)); // the next start tries the server again
    }

    @Test
    public void tappingAnAdRowOpensItsLinkAndTheServerRecordsTheClick() throws Exception {
        new DownloadAdsRx(category, activity, AdLocations.launcher);
        waitFor(() -> category.getPreferenceCount() == 2);
        Preference ad = category.getPreference(1);
        ListView listView = activity.getListView();
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter adapter = listView.getAdapter();
        int position = 0;
        while (adapter.getItem(position) != ad) position++;
        listView.performItemClick(adapter.getView(position, null, listView), position, adapter.getItemId(position));

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.server.puzzle", opened.getDataString());
        waitFor(() -> server.getClickEvents().size() == 1);
        assertTrue(server.getClickEvents().get(0).contains("\"adId\":102"));
    }
}
