/*
 * Lets the user pick a gallery wallpaper or switch to building a custom one, recording the choice
 * in the default SharedPreferences. Picking a gallery entry stores "prefGallery" and clears
 * "prefCrackAbove". Tapping "create own" sets "prefCreateOwn" and hands over to
 * BrokenGlassCustomBackgroundActivity. onCreate resets "prefCreateOwn" to false each time, so it
 * is true only from that tap until this screen opens again. Ads follow the same premium rule as
 * the other settings screens.
 */
package com.jalbeza.lw.brokenglass;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tellato.android.crosspromo.AdLocations;
import com.tellato.android.crosspromo.DownloadAdsRx;
import com.jalbeza.lw.brokenglass.helpers.Analytics;
import com.jalbeza.lw.brokenglass.preferences.CustomListPreference;
import com.jalbeza.lw.brokenglass.preferences.IconLinkPreferenceGreen;

/**
 * Preference activity that lets the user choose the Broken Glass wallpaper (gallery or custom background).
 */
public class BrokenGlassWallpaperPreferenceActivity extends BasePreferenceActivity
			implements Const {


	private final static String LOG_TAG = "broken-glass";
	private CustomListPreference galleryPreference;
	private Preference createOwnPreference;
	private IconLinkPreferenceGreen otherApps;
	RelativeLayout bannerContainer;

	/**
	 * Leaving the screen records the background wallpaper type with Analytics.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Analytics.logWallpaperType(BrokenGlassWallpaperPreferenceActivity.this, Analytics.Wallapaper_Background);
		finish();
	}

	/**
	 * Uses two separate commits, so "prefGallery" is written before "prefCrackAbove" is set to
	 * false. The summary is relabeled afterwards.
	 */
	private OnPreferenceChangeListener galleryPreferenceListener = new OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Log.d(LOG_TAG, "New Value Gallery: " + newValue);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BrokenGlassWallpaperPreferenceActivity.this);
			prefs.edit().putString("prefGallery", newValue.toString()).commit();
			prefs.edit().putBoolean("prefCrackAbove", false).commit();
			Log.d(LOG_TAG, "New Value Gallery2: " + newValue.toString());
			setLabelForCutomListPreferenece(preference, newValue);
			return true;
		}
	};


	/**
	 * Turns a stored value into its entry title by a first match that ignores case. It leaves an
	 * empty summary on no match and throws for any other preference type.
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
		// Clears the create-own flag on every open. Only the click listener below sets it back to
		// true.
		prefs.edit().putBoolean("prefCreateOwn", false).apply();
		addPreferencesFromResource(R.xml.wallpaper_settings);
		setContentView(R.layout.lists_preferences);
		setTheme(R.style.PreferenceScreen);
		bannerContainer = findViewById(R.id.bannerContainer);
		PreferenceCategory recommendedApps = (PreferenceCategory)getPreferenceScreen().findPreference("recommendedApps");

		otherApps = (IconLinkPreferenceGreen) getPreferenceScreen().findPreference("other_apps");
		otherApps.setUrl(getString(R.string.url_more_other_apps));
		otherApps.setLabel(getString(R.string.button_view_my_other_apps));

		createOwnPreference = getPreferenceScreen().findPreference("create_own");
		// Sets the flag, opens the custom-background screen and finishes this one, so Back there
		// does not return here. Returning false leaves the click to the preference's default
		// handling.
		createOwnPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				PreferenceManager.getDefaultSharedPreferences(BrokenGlassWallpaperPreferenceActivity.this).edit().putBoolean("prefCreateOwn", true).apply();
				Intent customBackgroundIntent = new Intent(BrokenGlassWallpaperPreferenceActivity.this, BrokenGlassCustomBackgroundActivity.class);
				startActivity(customBackgroundIntent);
				finish();
				return false;
			}
		});
		galleryPreference = (CustomListPreference) getPreferenceScreen().findPreference("gallery");
		galleryPreference.setOnPreferenceChangeListener(galleryPreferenceListener);
        // The summary comes from the preference's own current entry, not from "prefGallery".
        galleryPreference.setSummary(galleryPreference.getEntry());

		new DownloadAdsRx(recommendedApps, this, AdLocations.launcher);
		Log.i(LOG_TAG, "Init ad network...");
		if (!mIsPremium) {
			loadBanner(bannerContainer);
		} else {
			bannerContainer.setVisibility(View.GONE);
		}
		Log.i(LOG_TAG, "End init ad network.... Premium versin: " + mIsPremium);
		// This hint appears on every creation, so it shows again after a rotation or any
		// reopening.
		Toast.makeText(BrokenGlassWallpaperPreferenceActivity.this, "Change wallpaper settings and click back to see changes!", Toast.LENGTH_LONG).show();
	}
}
