/*
 * Tests the two wallpaper settings screens as a user works them. Each test writes values to the
 * default SharedPreferences before the screen is built. It then checks the summaries the screen
 * shows and whether title and summary are readable. After that it taps rows, picks list entries or
 * nudges sliders through the SettingsScreens helpers and stepDown, and reads back the stored
 * values by their stored keys. Some of those keys differ from the rows' keys, for example
 * prefGallery for the gallery row.
 */
package com.jalbeza.lw.brokenglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceActivity;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {

    @Rule
    public final SettingsScreens screens = new SettingsScreens();

    /**
     * Robolectric gives each test a fresh application, so values written through this field do not
     * carry over into the next test.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Moves the slider of a SeekBarPreference one step down, as the arrow key does. */
    private static void stepDown(BrokenGlassCustomBackgroundActivity activity, String key) {
        // The slider is found by the platform's internal id "seekbar", which public android.R
        // lacks; the row is a view fresh from the adapter, not the one on screen.
        SeekBar seekBar = SettingsScreens.row(activity, key)
                .findViewById(Resources.getSystem().getIdentifier("seekbar", "id", "android"));
        // One DPAD_LEFT key-down moves the SeekBar by its key increment; the assertions expect 95
        // stored for both sliders after a single press.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
    }

    /** The row's title and summary read clearly (4.5:1) on the window the screen shows. */
    private static void assertReadable(PreferenceActivity activity, String key) {
        // The window colour is read from the decor view's background, which must be a
        // ColorDrawable or the cast throws.
        int window = ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor();
        View row = SettingsScreens.row(activity, key);
        for (int id : new int[] {android.R.id.title, android.R.id.summary}) {
            int text = ((TextView) row.findViewById(id)).getCurrentTextColor();
            // 4.5:1 is the WCAG AA minimum for normal text; calculateContrast throws if the window
            // colour is not fully opaque.
            assertTrue(ColorUtils.calculateContrast(text, window) >= 4.5);
        }
    }

    @Test
    public void wallpaperScreenShowsTheStoredPictureStoresAChoiceAndOpensCreateOwn() {
        // The gallery value 15.jpg should show as Green glass. prefCreateOwn is set to true so the
        // test can see the screen reset it to false when it opens.
        prefs.edit().putString("gallery", "15.jpg").putBoolean("prefCrackAbove", true).putBoolean("prefCreateOwn", true).commit();
        BrokenGlassWallpaperPreferenceActivity activity = Robolectric.buildActivity(BrokenGlassWallpaperPreferenceActivity.class).setup().get();
        assertEquals("Green glass", activity.findPreference("gallery").getSummary());
        assertReadable(activity, "gallery");
        assertFalse(prefs.getBoolean("prefCreateOwn", true));
        // A single child shows that the screen put one banner into its container when it opened.
        assertEquals(1, ((RelativeLayout) activity.findViewById(R.id.bannerContainer)).getChildCount());

        // Picking entry 1 should store 14.jpg under prefGallery, show Red glass and clear
        // prefCrackAbove.
        SettingsScreens.choose(activity, "gallery", 1);
        assertEquals("Red glass", activity.findPreference("gallery").getSummary());
        assertEquals("14.jpg", prefs.getString("prefGallery", null));
        assertFalse(prefs.getBoolean("prefCrackAbove", true));

        // The create_own row sets prefCreateOwn back to true, starts the custom-background screen
        // and finishes this one.
        SettingsScreens.click(activity, "create_own");
        assertTrue(prefs.getBoolean("prefCreateOwn", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrokenGlassCustomBackgroundActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void customBackgroundScreenShowsTheStoredValuesAndStoresEachChange() {
        // The stored crack type "3" should show as Cracks 3 and #C62828 as Red; sound is stored
        // false, so the checkbox should start unchecked.
        prefs.edit().putString("prefCrackTypeWallpaper", "3").putString("prefBackgroundColor", "#C62828")
                .putBoolean("prefSoundWallpaper", false).commit();
        BrokenGlassCustomBackgroundActivity activity = Robolectric.buildActivity(BrokenGlassCustomBackgroundActivity.class).setup().get();
        assertEquals("Cracks 3", activity.findPreference("cracks_types_wallpaper").getSummary());
        assertEquals("Red", activity.findPreference("background_color").getSummary());
        assertReadable(activity, "background_color");
        assertFalse(((CheckBoxPreference) activity.findPreference("sound_wallpaper")).isChecked());

        // Worked mapping: crack entry 0 gives Cracks 1, stored as "1"; colour entry 4 gives Blue,
        // stored as #1565C0; the click turns sound on, because it started off.
        SettingsScreens.choose(activity, "cracks_types_wallpaper", 0);
        SettingsScreens.choose(activity, "background_color", 4);
        SettingsScreens.click(activity, "sound_wallpaper");
        stepDown(activity, "volume_wallpaper");
        stepDown(activity, "size_of_cracks_wallpaper");

        assertEquals("Cracks 1", activity.findPreference("cracks_types_wallpaper").getSummary());
        assertEquals("Blue", activity.findPreference("background_color").getSummary());
        assertEquals("1", prefs.getString("prefCrackTypeWallpaper", null));
        assertEquals("#1565C0", prefs.getString("prefBackgroundColor", null));
        assertTrue(prefs.getBoolean("prefSoundWallpaper", false));
        assertEquals(95, prefs.getInt("prefVolumeWallpaper", 0));
        assertEquals(95, prefs.getInt("prefCrackSizeWallpaper", 0));
    }
}
