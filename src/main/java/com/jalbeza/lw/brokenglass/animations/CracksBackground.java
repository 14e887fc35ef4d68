/*
 * Draws either a fixed gallery image or a canvas of user-made cracks, depending on the createOwn
 * setting. A touch adds a StaticShape at the touch point, tells the existing static shapes about
 * the collision and plays a random crack sound; a double touch removes the first crack under the
 * finger. tick() advances every crack's physics by the elapsed time and drops expired WrongShape
 * objects. updatePrefs copies settings from BaseBackgroundPrefs into the working fields, and
 * onPause/onResume release and recreate the SoundPool.
 */
package com.jalbeza.lw.brokenglass.animations;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;

import com.tellato.android.common.tools.BitmapTools;
import com.jalbeza.lw.brokenglass.R;
import com.jalbeza.lw.brokenglass.animations.game.AnimatedObject;
import com.jalbeza.lw.brokenglass.animations.game.StaticShape;
import com.jalbeza.lw.brokenglass.animations.game.WrongShape;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CracksBackground extends BaseBackground {

	/**
	 * Field initialisers run after super() returns, so paint already exists here. The hard-coded
	 * values below are overwritten by the updatePrefs call at the end, which reads the prefs
	 * object's initial values.
	 */
	public CracksBackground(Context context, int screenWidth, int screenHeight) {
		super(context,screenWidth, screenHeight);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);

        backgroundColor = Color.parseColor("#0000ff");
		Log.i("PREFS", "backgroundColor = Color.parseColor(#0000ff)");

		soundOn = true;
		cracksAbove = true;
		volume = 1;
		factor = 1;
		type = "4";
		backgroundFile = "13.jpg";

		soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 100);

		// Runs while wallpaper is still false and the prefs are untouched, so it loads the default
		// gallery asset. PrefsTools calls updatePrefs again once the real settings and the flag
		// are set.
		updatePrefs();
	}
	
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private SoundPool soundPool = null;
	private boolean soundLoaded;
	Random random = new Random();
	int lastSoundId = -1;



	/**
	 * Drawn in insertion order, so later cracks paint over earlier ones.
	 */
	List<AnimatedObject> cracks = new ArrayList<AnimatedObject>();
	int backgroundColor;
	Bitmap bitmapFromGallery;
	Rect bitmapRect;

	boolean soundOn;
	boolean cracksAbove;
	double volume;
	double factor;
	String type;
	String backgroundFile;

	boolean createOwn;

	public void clean()
	{
		cracks.clear();
		Log.i("clean","clean");
	}

	public void init()
	{
	}

	public void doubleTouch(MotionEvent motionEvent)
	{
		if(!createOwn)
			return;
		
		final Point p = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
		for (AnimatedObject animatedObject : cracks)
		{
			if(animatedObject.getFrame().contains(p.x, p.y))
			{
				// Breaking right after remove is required; carrying on with the for-each loop
				// would throw ConcurrentModificationException.
				cracks.remove(animatedObject);
				break;
			}
		}
	}

	public void updatePrefs()
	{
		screen = new Rect(0, 0, screenWidth, screenHeight);
		paint.setColor(Color.parseColor(baseBackgroundPrefs.getBackgroundColor()));
		backgroundColor = Color.parseColor(baseBackgroundPrefs.getBackgroundColor());
		cracksAbove = baseBackgroundPrefs.isCrackAbove();
		// Worked example: a size of 50 gives 0.2 + 0.8 * 50 / 100 = 0.6, and a volume of 50 gives
		// 0.5. A size of 0 still gives 0.2, so cracks never shrink to nothing.
		if (wallpaper)
		{
			factor = 0.2 + 0.8 * baseBackgroundPrefs.getCrackSizeWallpaper() / 100;
			volume = baseBackgroundPrefs.getCrackVolumeWallpaper() / 100;
			soundOn = baseBackgroundPrefs.isSoundWallpaper();
			type = baseBackgroundPrefs.getCrackTypeWallpaper();
		}
		else
		{
			factor = 0.2 + 0.8 * baseBackgroundPrefs.getCrackSize() / 100;
			volume = baseBackgroundPrefs.getCrackVolume() / 100;
			soundOn = baseBackgroundPrefs.isSound();
			type = baseBackgroundPrefs.getCrackType();
		}
		

		backgroundFile = baseBackgroundPrefs.getGallery();
		createOwn = baseBackgroundPrefs.isCreateOwn();
		// The bitmap is loaded only in gallery mode; draw checks it for null before use.
		if (!createOwn)
		{
			bitmapFromGallery = BitmapTools.getBitmapFromAsset(context, backgroundFile);
			bitmapRect = new Rect(0, 0, bitmapFromGallery.getWidth(), bitmapFromGallery.getHeight());
		}
		// Clears once and stores false, so the next preference reload does not clear again.
		if (baseBackgroundPrefs.isCloseCracks())
		{
			cracks.clear();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs.edit().putBoolean("prefCloseCracks", false).commit();
		}
	}

	/**
	 * Loading is asynchronous, so playback happens in the load-complete listener. The listener
	 * plays the shared soundId field and then releases that pool from a background thread after
	 * two seconds.
	 */
	private void playSound(int soundResourceId) {
		if (!soundOn) return;

		Log.d("broken-glass", "playSound: " + soundResourceId);
		try {

			// A new sound pool is created for every sound played.
			if (soundPool == null) {
				soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 100);
			}
			// Remembered so getRandomCrackSound can avoid picking the same clip twice in a row.
			lastSoundId = soundResourceId;

			soundPool.unload(soundResourceId);
			soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
			soundId = soundPool.load(context, soundResourceId, 1);

			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

				@Override
				public void onLoadComplete(final SoundPool soundPool, int sampleId, int status) {
					soundPool.play(soundId, (float) volume, (float) volume, 1, 0, 1f);

					// Wait 2 sec. and release the sound pool.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(2000);
								soundPool.release();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
					}).start();

				}
			});



		} catch (Exception ex) {
			Log.e("broken-glass", "Failed to play sound", ex);
		}
	}

	int soundId;


	@Override
	public void onPause() {
		super.onPause();

		if (soundPool != null) {

			soundPool.release();
			soundPool = null;
		}
	}

	public void onResume() {
		super.onResume();

		if (soundPool == null) {
			soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 100);
		}
	}

	public void touch(MotionEvent motionEvent)
	{
		if (!createOwn) return;

		Point p = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
		// The new shape takes the factor and type set by updatePrefs; only StaticShape instances
		// are told about its frame.
		StaticShape staticShape = new StaticShape(getContext(), null, p, screenWidth, screenHeight, factor, type);
		Log.d("broken-glass", "Created with factor: " + factor);

		for (AnimatedObject animatedObject : cracks)
		{
			if (animatedObject instanceof StaticShape)
				animatedObject.collision(staticShape.getFrame());
		}
		cracks.add(staticShape);

		playSound(getRandomCrackSound());
		Log.d("broken-glass", "Total cracks: " + cracks.size());
	}
	
	public void draw(Canvas canvas)
	{
		if (canvas == null)
			return;
		
		// Gallery mode: the bitmap's full area is scaled into the screen rectangle, and no cracks
		// are drawn.
		if(!createOwn)
		{
			if (bitmapFromGallery != null)
				canvas.drawBitmap(bitmapFromGallery, bitmapRect, screen, paint);
			return;
		}
		
		// Outside wallpaper mode, cracks-above clears the canvas to transparent so whatever lies
		// underneath shows through; otherwise the canvas is filled with the chosen colour.
		if (cracksAbove && !wallpaper)
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		else
			canvas.drawColor(backgroundColor);

		for (AnimatedObject animatedObject : cracks)
			animatedObject.draw(canvas);
	}
	
	
	/**
	 * Picks one of three clips; if the pick equals lastSoundId it recurses and draws again, which
	 * ends quickly since two of the three clips differ.
	 */
	public int getRandomCrackSound() {
		int choice = random.nextInt(3) % 3;
		int soundResourceId;
		switch (choice) {
		case 0:
			soundResourceId = R.raw.dzwiek2;
			break;
		case 1:
			soundResourceId = R.raw.dzwiek4;
			break;
		case 2:
			soundResourceId = R.raw.dzwiek3;
			break;
		default:
			soundResourceId = R.raw.dzwiek2;
		}

		// Don't allow to play the same sound
		if (lastSoundId == soundResourceId) {
			return getRandomCrackSound();
		}

		return soundResourceId;
	}
	
	/**
	 * Needs a live soundPool, which is null between onPause and onResume; playSingleSound plays
	 * only after the listener has set soundLoaded.
	 */
	public void loadSound(int soundResourceId) {
		if (!soundOn) return;

		Log.d("broken-glass", "playSound: " + soundResourceId);
		try {
			soundId = soundPool.load(context, soundResourceId, 1);

			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

				@Override
				public void onLoadComplete(final SoundPool soundPool, int sampleId, int status) {
					soundLoaded = true;



				}
			});



		} catch (Exception ex) {
			Log.e("broken-glass", "Failed to play sound", ex);
		}
	}

	public void playSingleSound() {
		if (soundLoaded) {
			soundPool.play(soundId, (float) volume, (float) volume, 1, 0, 1f);
		}
	}

	public void tick()
	{
		super.tick();
		for (AnimatedObject animatedObject : cracks)
			animatedObject.updatePhyscis(tickTime);

		// remove animation objects if needed
		Iterables.removeIf(cracks, new Predicate<AnimatedObject>() {
			public boolean apply(AnimatedObject o) {
				return o instanceof WrongShape && o.lifeTime > 150;
			}
		});
	}
}
