/*
 * Opens the cross-promo screen and waits for its list to get an adapter. It checks the row count
 * and the first title, taps the second row and checks the store link it opened, then checks that
 * the close button finishes the activity.
 */
package com.jalbeza.lw.brokenglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrosspromoActivityTest {

    @Rule
    public final SettingsScreens screens = new SettingsScreens();

    @Test
    public void showsTheServersAdsOpensATappedOneAndCloses() throws Exception {
        CrosspromoActivity activity = Robolectric.buildActivity(CrosspromoActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listViewFreeApps);
        // The adapter arrives after setup returns, so the test polls for it; reading the count at
        // once would hit a null adapter.
        SettingsScreens.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // A null convertView makes getView inflate a fresh row, which the test reads without
        // attaching it to the list.
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.textViewAdTitle);
        assertEquals("Puzzle Time (from server)", title.getText().toString());

        // performItemClick calls the list's item listener for position 1. Robolectric records the
        // started intent instead of launching it, and getNextStartedActivity reads it back.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.server.bubbles", opened.getDataString());

        activity.findViewById(R.id.buttonCloseAds).performClick();
        assertTrue(activity.isFinishing());
    }
}
