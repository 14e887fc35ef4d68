/*
 * Abstract base for an animated screen background that a host drives through a fixed cycle:
 * construct it with a screen size, call tick() to advance timing, draw(Canvas) to render, and
 * forward touch events to it. It holds the screen rectangle, a text paint, timing counters and a
 * BaseBackgroundPrefs object. onResume refills that object from the default shared preferences and
 * then calls the subclass's updatePrefs(), so subclasses read their settings only through the
 * prefs object.
 */
package com.jalbeza.lw.brokenglass.animations;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;

import com.jalbeza.lw.brokenglass.Const;

import java.util.Calendar;

public abstract class BaseBackground implements Const
{
	protected String curentEffect;
	
	BaseBackgroundPrefs baseBackgroundPrefs = new BaseBackgroundPrefs();
	
	protected Paint paintText; // Paint which will be used to draw text
	Rect screen; // Rectangle of whole screen

	// Variables
	
	protected int screenWidth;
	protected int screenHeight;
	
	/**
	 * Sum of every tickTime since construction, in milliseconds.
	 */
	protected long elapsedTime = 0; // Total elapsed time
	protected long tickTime = 0; // Time beetween two ticks
	/**
	 * Set at construction, so the first tick() measures the time since this object was created.
	 */
	protected long lastTick = Calendar.getInstance().getTimeInMillis(); // Last
																		// registered
																		// time
																		// of
																		// last
																		// tick
	
	// Context
	protected Context context;

	protected boolean randomBack = false;

	@Override public String toString()
	{
		return this.getClass().getSimpleName() + " FPS: " + FPS + " x: " + screenWidth + " y: " + screenHeight;
	}
	
	// abstract method
	
	public abstract void draw(Canvas canvas);

	/**
	 * Takes only the context and screen size from the other instance; prefs, flags, FPS and timing
	 * start fresh.
	 */
	protected BaseBackground(BaseBackground another)
	{
		this(another.getContext(), another.getScreenWidth(), another.getScreenHeight());
	}
	
	public BaseBackgroundPrefs getBaseBackgroundPrefs()
	{
		return baseBackgroundPrefs;
	}
	
	public Context getContext()
	{
		return context;
	}
	
	public String getCurentEffect()
	{
		return curentEffect;
	}
	
	public int getFPS()
	{
		return FPS;
	}

	public Rect getScreen()
	{
		return screen;
	}
	
	public int getScreenHeight()
	{
		return screenHeight;
	}
	
	public int getScreenWidth()
	{
		return screenWidth;
	}
	
	public abstract void init();

	public boolean isRandomBack()
	{
		return randomBack;
	}

	public boolean isWallpaper()
	{
		return wallpaper;
	}
	
	protected BaseBackground(Context context, int screenWidth, int screenHeight)
	{
		// Context
		this.context = context;

		// Variables
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;

		// Covers the whole screen from the origin; CracksBackground scales its gallery bitmap into
		// this rectangle.
		screen = new Rect(0, 0, screenWidth, screenHeight);

		paintText = new Paint(); // Creates text paint and antialiases it for
									// better
									// quality
		paintText.setAntiAlias(true);
		// Alpha 128 makes the text half transparent.
		paintText.setColor(Color.argb(128, 128, 255, 255)); // Sets a color
															// with some
															// transparency

		paintText.setStrokeJoin(Paint.Join.ROUND); // Sets the paint as rounded
		paintText.setStrokeWidth(10f); // Sets stroke width to 10
		
	}
	
	public abstract void clean();
	
	public abstract  void doubleTouch(MotionEvent motionEvent);
	
	/**
	 * Read by CracksBackground.updatePrefs to choose between the wallpaper and normal settings, so
	 * it has to be set before that call.
	 */
	protected boolean wallpaper = false;
	
	protected int FPS = 20;
	
	public void onPause()
	{
	}

	/**
	 * Order matters: the prefs object is refilled from storage first, and only then does
	 * updatePrefs copy it into the subclass's working fields.
	 */
	public void onResume()
	{
		Log.i("PREFS", "--------- resume");
		Context context = getContext();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		PrefsTools.updatePrefs(getBaseBackgroundPrefs(), prefs);
		updatePrefs();
	}

	public void setBaseBackgroundPrefs(BaseBackgroundPrefs baseBackgroundPrefs)
	{
		this.baseBackgroundPrefs = baseBackgroundPrefs;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}
	
	public void setCurentEffect(String curentEffect)
	{
		this.curentEffect = curentEffect;
	}
	
	public void setFPS(int fPS)
	{
		FPS = fPS;
	}

	public void setRandomBack(boolean randomBack)
	{
		this.randomBack = randomBack;
	}

	public void setScreen(Rect screen)
	{
		this.screen = screen;
	}
	
	public void setWallpaper(boolean wallpaper)
	{
		this.wallpaper = wallpaper;
	}

	/**
	 * Example: with lastTick at 1000 and the clock at 1050, tickTime becomes 50 and elapsedTime
	 * grows by 50.
	 */
	public void tick()
	{
		long currentTime = Calendar.getInstance().getTimeInMillis();
		tickTime = currentTime - lastTick;
		elapsedTime += tickTime;
		lastTick = currentTime;
	}

	public abstract void touch(MotionEvent motionEvent);

	public abstract void updatePrefs();
}
