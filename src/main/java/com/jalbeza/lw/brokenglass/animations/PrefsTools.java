/*
 * Builds the background from stored settings and copies shared-preference values into a
 * BaseBackgroundPrefs object, using the "pref..." keys below with their fallback defaults.
 */
package com.jalbeza.lw.brokenglass.animations;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalbeza.lw.brokenglass.Const;

public class PrefsTools implements Const
{

	/**
	 * Returns background constructed with right settings from preferences
	 */
	public static BaseBackground getConviguredBaseBackground(Context context, int screenWidth, int screenHeight, boolean wallpaper)
	{
		BaseBackground baseBackground = new CracksBackground(context, screenWidth, screenHeight);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		BaseBackgroundPrefs baseBackgroundPrefs = baseBackground.getBaseBackgroundPrefs();
		updatePrefs(baseBackgroundPrefs, prefs);
		baseBackground.setWallpaper(wallpaper);
		baseBackground.setBaseBackgroundPrefs(baseBackgroundPrefs);
		baseBackground.updatePrefs();
		
		return baseBackground;
	}

	/**
	 * Volumes and sizes are stored as ints and widened where the setters take doubles; any key
	 * missing from storage takes the default given here.
	 */
	public static void updatePrefs(BaseBackgroundPrefs baseBackgroundPrefs, SharedPreferences prefs)
	{
		baseBackgroundPrefs.setSound(prefs.getBoolean("prefSound", true));
		baseBackgroundPrefs.setCrackVolume(prefs.getInt("prefVolume", 100));
		baseBackgroundPrefs.setBackgroundColor(prefs.getString("prefBackgroundColor", "#000000"));
		baseBackgroundPrefs.setCrackAbove(prefs.getBoolean("prefCrackAbove", false));
		baseBackgroundPrefs.setCrackSize(prefs.getInt("prefCrackSize", 100));
		baseBackgroundPrefs.setCrackType(prefs.getString("prefCrackType", "4"));
		baseBackgroundPrefs.setCloseCracks(prefs.getBoolean("prefCloseCracks", false));
		baseBackgroundPrefs.setBackgroundColor(prefs.getString("prefBackgroundColor", "#000000"));
		baseBackgroundPrefs.setGallery(prefs.getString("prefGallery", "13.jpg"));
		baseBackgroundPrefs.setCreateOwn(prefs.getBoolean("prefCreateOwn", false));
		
		baseBackgroundPrefs.setCrackSizeWallpaper(prefs.getInt("prefCrackSizeWallpaper", 100));
		baseBackgroundPrefs.setSoundWallpaper(prefs.getBoolean("prefSoundWallpaper", true));
		baseBackgroundPrefs.setCrackVolumeWallpaper(prefs.getInt("prefVolumeWallpaper", 100));
		baseBackgroundPrefs.setCrackTypeWallpaper(prefs.getString("prefCrackTypeWallpaper", "4"));
	}
}
