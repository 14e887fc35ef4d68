/*
 * Shows the custom-background wallpaper settings and copies each change into the default
 * SharedPreferences under a separate key. onCreate inflates the preference XML and attaches one
 * change listener to each preference. It also seeds the sound checkbox and the volume and size
 * defaults from stored values, and labels the two list preferences from stored strings. The type
 * and color listeners store the raw value and then call setLabelForCutomListPreferenece to turn it
 * back into its display entry for the summary. A cross-promo loader fills the recommended-apps
 * category, and a banner loads only when mIsPremium is false.
 */
package com.jalbeza.lw.brokenglass;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tellato.android.crosspromo.AdLocations;
import com.tellato.android.crosspromo.DownloadAdsRx;
import com.jalbeza.lw.brokenglass.helpers.Analytics;
import com.jalbeza.lw.brokenglass.preferences.CustomListPreference;
import com.jalbeza.lw.brokenglass.preferences.IconLinkPreferenceGreen;

/**
 * Preference activity for the custom background wallpaper: crack type, background color,
 * sound, volume and crack size.
 */
public class BrokenGlassCustomBackgroundActivity extends BasePreferenceActivity
			implements Const {


	private final static String LOG_TAG = "broken-glass";
	private CheckBoxPreference soundPreference;
	private Preference colorPreference;
	private Preference typePreference;
	private Preference volumePreference;
	private Preference sizePreference;
	private IconLinkPreferenceGreen otherApps;
	RelativeLayout bannerContainer;
	private PreferenceCategory createOwnPreference;

	/**
	 * Leaving the screen shows a hint toast and records the custom wallpaper type with Analytics.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Toast.makeText(BrokenGlassCustomBackgroundActivity.this, "Tap to create cracks!", Toast.LENGTH_LONG).show();
		Analytics.logWallpaperType(BrokenGlassCustomBackgroundActivity.this, Analytics.Wallapaper_Custom);
		finish();
	}

	/**
	 * Stores the chosen crack type under "prefCrackTypeWallpaper" and then relabels the summary.
	 * Returning true accepts the change, so the preference keeps its own value as well.
	 */
	private OnPreferenceChangeListener typePreferenceListener = new OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Log.d(LOG_TAG, "New Value Type: " + newValue);
			// commit writes synchronously, so the new value is stored before the summary changes
			// and the listener returns.
			PreferenceManager.getDefaultSharedPreferences(BrokenGlassCustomBackgroundActivity.this).edit().putString("prefCrackTypeWallpaper", newValue.toString()).commit();
			setLabelForCutomListPreferenece(preference, newValue);
			return true;
		}
	};

	/**
	 * Same pattern as the type listener, but the key is "prefBackgroundColor".
	 */
	private OnPreferenceChangeListener colorPreferenceListener = new OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Log.d(LOG_TAG, "New Value Color: " + newValue);
			PreferenceManager.getDefaultSharedPreferences(BrokenGlassCustomBackgroundActivity.this).edit().putString("prefBackgroundColor", newValue.toString()).commit();
			setLabelForCutomListPreferenece(preference, newValue);
			return true;
		}
	};

	/**
	 * Stores the value only when it is a Boolean. Any other type is not written, but returning
	 * true still accepts the change.
	 */
	private OnPreferenceChangeListener soundPreferenceListener = new OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Log.d("PREFS", "New Value Sound: " + newValue);
			if (newValue instanceof Boolean) {
				boolean enabled = (Boolean) newValue;
				PreferenceManager.getDefaultSharedPreferences(BrokenGlassCustomBackgroundActivity.this).edit().putBoolean("prefSoundWallpaper", enabled).commit();
			}
			return true;
		}
	};

	/**
	 * Stores the volume only when the value is an Integer. For example, 60 is saved as int 60
	 * under "prefVolumeWallpaper". Other types are skipped, but the change is still accepted.
	 */
	private OnPreferenceChangeListener volumePreferenceListener = new OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Log.d("PREFS", "New Value volume: " + newValue);
			if (newValue instanceof Integer) {
				int volume = (Integer) newValue;
				PreferenceManager.getDefaultSharedPreferences(BrokenGlassCustomBackgroundActivity.this).edit().putInt("prefVolumeWallpaper", volume).commit();
			}
			return true;
		}
	};


	/**
	 * Same as the volume listener, with the crack size kept under "prefCrackSizeWallpaper".
	 */
	private OnPreferenceChangeListener sizePreferenceListener = new OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Log.d("PREFS", "New Value crackSize: " + newValue);
			if (newValue instanceof Integer) {
				int size = (Integer) newValue;
				PreferenceManager.getDefaultSharedPreferences(BrokenGlassCustomBackgroundActivity.this).edit().putInt("prefCrackSizeWallpaper", size).commit();
			}
			return true;
		}
	};


	/**
	 * Maps a stored value to its display title by walking entries and entryValues in parallel and
	 * taking the first match. With values {"1","4"} and titles {"Small","Big"}, the value "4"
	 * matches at i=1 and the summary becomes "Big". If nothing matches, the summary stays empty.
	 * The cast throws for any preference that is not a CustomListPreference, and the loop assumes
	 * values has at least as many items as titles.
	 */
	private void setLabelForCutomListPreferenece(Preference preference, Object newValue) {
		CustomListPreference customListPref = (CustomListPreference) preference;
		CharSequence[] values = customListPref.getEntryValues();
		CharSequence[] titles = customListPref.getEntries();
		String title = "";
		for (int i = 0; i < titles.length; i++) {
			CharSequence t = titles[i];
			CharSequence v = values[i];
			Log.i(LOG_TAG, "Setting: " + t + " val: " + v);
			// The values are compared as strings without regard to case, so "#ffffff" matches an
			// entry value of "#FFFFFF".
			if(v.toString().equalsIgnoreCase(newValue.toString())) {
				title = t.toString();
				break;
			}
		}
		preference.setSummary(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The preferences must be inflated before any findPreference call below, or those lookups
		// return null.
		addPreferencesFromResource(R.xml.custom_background_settings);
		// This layout supplies the bannerContainer view that is looked up next.
		setContentView(R.layout.lists_preferences);
		setTheme(R.style.PreferenceScreen);
		bannerContainer = findViewById(R.id.bannerContainer);
		PreferenceCategory recommendedApps = (PreferenceCategory)getPreferenceScreen().findPreference("recommendedApps");
		
		otherApps = (IconLinkPreferenceGreen) getPreferenceScreen().findPreference("other_apps");
		otherApps.setUrl(getString(R.string.url_more_other_apps));
		otherApps.setLabel(getString(R.string.button_view_my_other_apps));
		
		soundPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("sound_wallpaper");
		soundPreference.setOnPreferenceChangeListener(soundPreferenceListener);
		// Sound is shown as on when nothing has been stored yet.
		soundPreference.setChecked(prefs.getBoolean("prefSoundWallpaper", true));

		volumePreference = getPreferenceScreen().findPreference("volume_wallpaper");
		volumePreference.setOnPreferenceChangeListener(volumePreferenceListener);
		// Gives the stored volume as the preference's default value, or 100 when none is stored.
		// Size below follows the same rule.
		volumePreference.setDefaultValue(prefs.getInt("prefVolumeWallpaper", 100));
		
		sizePreference = getPreferenceScreen().findPreference("size_of_cracks_wallpaper");
		sizePreference.setOnPreferenceChangeListener(sizePreferenceListener);
		sizePreference.setDefaultValue(prefs.getInt("prefCrackSizeWallpaper", 100));
		
		typePreference = getPreferenceScreen().findPreference("cracks_types_wallpaper");
		typePreference.setOnPreferenceChangeListener(typePreferenceListener);

		colorPreference = getPreferenceScreen().findPreference("background_color");
		colorPreference.setOnPreferenceChangeListener(colorPreferenceListener);
		
		createOwnPreference = (PreferenceCategory) getPreferenceScreen().findPreference("create_own");

		// Sets the summaries from the stored values, using "4" and "#000000" when nothing is
		// stored. Both go through the same entry lookup as the listeners.
		setLabelForCutomListPreferenece(typePreference, prefs.getString("prefCrackTypeWallpaper", "4"));
		setLabelForCutomListPreferenece(colorPreference, prefs.getString("prefBackgroundColor", "#000000"));
		
		// Built only for what its constructor does with the recommended-apps category; no
		// reference is kept.
		new DownloadAdsRx(recommendedApps, this, AdLocations.launcher);	
		Log.i(LOG_TAG, "Init ad network...");
		// Only free users load a banner. For premium users the container is left as it is.
		if (!mIsPremium) {
			loadBanner(bannerContainer);
		}
		 
		Log.i(LOG_TAG, "End init ad network.... Premium versin: " + mIsPremium);

	}
	
}
