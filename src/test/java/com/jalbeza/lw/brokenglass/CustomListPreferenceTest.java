package com.jalbeza.lw.brokenglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.jalbeza.lw.brokenglass.preferences.CustomListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CustomListPreferenceTest {

    public static class SettingsActivity extends PreferenceActivity {
    }


    @Test
    public void dialogShowsRowsWithIconsAndTheStoredEntryChecked() {
        PreferenceActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("crack_type", "2").commit();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.entryIcons, "@array/crack_types_icons")
                .addAttribute(android.R.attr.entries, "@array/crack_types_entries")
                .addAttribute(android.R.attr.entryValues, "@array/crack_types_values")
                .addAttribute(android.R.attr.key, "crack_type")
                .build();
        CustomListPreference preference = new CustomListPreference(activity, attrs);
        PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen(activity);
        activity.setPreferenceScreen(screen);
        screen.addPreference(preference);
        ReflectionHelpers.callInstanceMethod(preference, "onClick");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ListAdapter adapter = dialog.getListView().getAdapter();
        assertEquals(4, adapter.getCount());
        FrameLayout parent = new FrameLayout(activity);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, parent);
            ImageView icon = row.findViewById(R.id.listItemIcon);
            assertNotNull(icon.getDrawable());
            CheckedTextView title = row.findViewById(R.id.listItemTitle);
            assertEquals(activity.getResources().getStringArray(R.array.crack_types_entries)[i], title.getText().toString());
            if (i == 1) assertTrue(title.isChecked()); else assertFalse(title.isChecked());
        }
    }
}
