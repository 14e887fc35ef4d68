/*
 * Stores the crack type "2" and opens the settings, then taps the crack-type preference and reads
 * its dialog's list. Each row must show an icon and the title of its entry, and only the stored
 * choice may be checked.
 */
package com.jalbeza.lw.brokenglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomListPreferenceTest {

    @Rule
    public final SettingsScreens screens = new SettingsScreens();

    @Test
    public void dialogShowsRowsWithIconsAndTheStoredEntryChecked() {
        // Committed before the activity is built, so the preference reads "2" when it is bound.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prank_cracks_types", "2").commit();
        BrokenGlassPreferenceActivity activity = Robolectric.buildActivity(BrokenGlassPreferenceActivity.class).setup().get();
        SettingsScreens.click(activity, "prank_cracks_types");

        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter adapter = rows.getAdapter();
        String[] entries = activity.getResources().getStringArray(R.array.crack_types_entries);
        // One row per entry of crack_types_entries.
        assertEquals(entries.length, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, rows);
            // A non-null drawable shows that this row's icon was set.
            assertNotNull(((ImageView) row.findViewById(R.id.listItemIcon)).getDrawable());
            CheckedTextView title = row.findViewById(R.id.listItemTitle);
            assertEquals(entries[i], title.getText().toString());
            // The stored value "2" is expected to be checked at index 1, so the values array must
            // list "1", "2" and so on in the order of the entries.
            assertEquals(i == 1, title.isChecked());
        }
    }
}
