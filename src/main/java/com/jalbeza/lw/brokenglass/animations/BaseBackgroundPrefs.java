/*
 * Plain holder of the user's settings. It keeps one set of fields for normal use and a parallel
 * set with the Wallpaper suffix, which CracksBackground reads when its wallpaper flag is set.
 * PrefsTools.updatePrefs fills it from shared preferences, and the initial values here apply only
 * until then. Some of them differ from the defaults PrefsTools passes: the crack type is empty
 * here but "4" there.
 */
package com.jalbeza.lw.brokenglass.animations;

public class BaseBackgroundPrefs
{
	/**
	 * Handed to Color.parseColor, so it must be a string that method accepts or updatePrefs
	 * throws.
	 */
	private String backgroundColor = "#000000";
	private boolean crackAbove = false;
	private boolean sound = true;
	private String crackType = "";
	private String crackPrankType = "";
	/**
	 * CracksBackground maps this to a scale factor of 0.2 + 0.8 * size / 100.
	 */
	private int crackSize = 100;
	/**
	 * Divided by 100 in CracksBackground to get the SoundPool volume, so 100 means full volume.
	 */
	private double crackVolume = 100;
	private int crackSizeWallpaper = 100;
	private String crackTypeWallpaper = "";
	private boolean soundWallpaper = true;
	private double crackVolumeWallpaper = 100;
	/**
	 * Asset file name, loaded as the background image when createOwn is false.
	 */
	private String gallery = "13.jpg";
	/**
	 * When true the user makes cracks by touch; when false a static gallery image is shown
	 * instead.
	 */
	private boolean createOwn = false;
	/**
	 * One-shot request: CracksBackground clears its cracks and writes the stored flag back to
	 * false.
	 */
	private boolean closeCracks = false;
	public String getBackgroundColor()
	{
		return backgroundColor;
	}
	public String getCrackPrankType()
	{
		return crackPrankType;
	}
	public int getCrackSize()
	{
		return crackSize;
	}
	public int getCrackSizeWallpaper()
	{
		return crackSizeWallpaper;
	}
	public String getCrackType()
	{
		return crackType;
	}
	public String getCrackTypeWallpaper()
	{
		return crackTypeWallpaper;
	}
	public double getCrackVolume()
	{
		return crackVolume;
	}
	public double getCrackVolumeWallpaper()
	{
		return crackVolumeWallpaper;
	}
	public String getGallery()
	{
		return gallery;
	}
	public boolean isCloseCracks()
	{
		return closeCracks;
	}
	public boolean isCrackAbove()
	{
		return crackAbove;
	}
	public boolean isCreateOwn()
	{
		return createOwn;
	}
	public boolean isSound()
	{
		return sound;
	}
	public boolean isSoundWallpaper()
	{
		return soundWallpaper;
	}
	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}
	public void setCloseCracks(boolean closeCracks)
	{
		this.closeCracks = closeCracks;
	}
	public void setCrackAbove(boolean crackAbove)
	{
		this.crackAbove = crackAbove;
	}
	public void setCrackPrankType(String crackPrankType)
	{
		this.crackPrankType = crackPrankType;
	}
	public void setCrackSize(int crackSize)
	{
		this.crackSize = crackSize;
	}
	public void setCrackSizeWallpaper(int crackSizeWallpaper)
	{
		this.crackSizeWallpaper = crackSizeWallpaper;
	}
	public void setCrackType(String crackType)
	{
		this.crackType = crackType;
	}
	public void setCrackTypeWallpaper(String crackTypeWallpaper)
	{
		this.crackTypeWallpaper = crackTypeWallpaper;
	}
	public void setCrackVolume(double crackVolume)
	{
		this.crackVolume = crackVolume;
	}
	public void setCrackVolumeWallpaper(double crackVolumeWallpaper)
	{
		this.crackVolumeWallpaper = crackVolumeWallpaper;
	}
	public void setCreateOwn(boolean createOwn)
	{
		this.createOwn = createOwn;
	}
	public void setGallery(String gallery)
	{
		this.gallery = gallery;
	}
	public void setSound(boolean sound)
	{
		this.sound = sound;
	}
	public void setSoundWallpaper(boolean soundWallpaper)
	{
		this.soundWallpaper = soundWallpaper;
	}
}
