/*
 * Full-screen view that passes touch gestures and drawing on to a BaseBackground, by default a
 * CracksBackground sized to the display. Raw touches go through a GestureDetectorCompat, whose
 * single-tap-up and double-tap callbacks forward the event to the background's touch and
 * doubleTouch. Each onDraw advances the background one tick, draws it and invalidates, so drawing
 * repeats frame after frame. The host must forward onResume and onPause for the background to
 * follow the lifecycle.
 */
package com.jalbeza.lw.brokenglass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.core.view.GestureDetectorCompat;

import com.jalbeza.lw.brokenglass.Const;
import com.jalbeza.lw.brokenglass.animations.BaseBackground;
import com.jalbeza.lw.brokenglass.animations.CracksBackground;

public class CrackView extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, Const {
	BaseBackground baseBackground;
	private GestureDetectorCompat mDetector; 
	private int screenHeight, screenWidth; 
	
	public CrackView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public CrackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public CrackView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Sizes the background from the whole display's pixel metrics, not from this view's laid-out
	 * bounds; a 1080x2400 display gives CracksBackground width 1080 and height 2400 whatever size
	 * the view ends up with.
	 */
	private void init(Context context){
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		baseBackground = new CracksBackground(context, screenWidth, screenHeight);
		mDetector = new GestureDetectorCompat(this.getContext(), this);
		// Without this registration the double-tap callbacks below would never be called.
		mDetector.setOnDoubleTapListener(this);
	}

	public BaseBackground getBaseBackground() {
		return baseBackground;
	}
	
	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}
	
	public boolean onDoubleTap(MotionEvent event) {
		
		return false;
	}

	/**
	 * Called for the down, any moves and the up of the second tap, so doubleTouch can run several
	 * times for one double tap.
	 */
	public boolean onDoubleTapEvent(MotionEvent event) {
		Log.i("broken-glass", "onDoubleTapEvent");
		baseBackground.doubleTouch(event);
		return false;
	}

	public boolean onSingleTapConfirmed(MotionEvent event) {
		
		return false;
	}

	
	public boolean onDown(MotionEvent event) {
		
		return false;
	}

	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		return false;
	}

	
	public void onLongPress(MotionEvent event) {
		
	}

	
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	
	public void onShowPress(MotionEvent event) {
	  Log.i("broken-glass", "onShowPress");	  
	}

	
	/**
	 * Fires on the first finger lift even when a double tap follows, so a double tap also triggers
	 * touch once.
	 */
	public boolean onSingleTapUp(MotionEvent event) {
		baseBackground.touch(event);
		return false;
	}

	
	/**
	 * Always returning true claims the gesture, which keeps the move and up events arriving after
	 * the down; the detector's own result is ignored.
	 */
	public boolean onTouchEvent(MotionEvent event) {
	  mDetector.onTouchEvent(event);
	  return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// tick comes before draw so each frame shows the advanced state; invalidate then schedules
		// another onDraw right away, giving a continuous redraw loop.
		baseBackground.tick();
		baseBackground.draw(canvas);
		invalidate();
	}
	
	public void onResume(){
		baseBackground.onResume();
	}
	
	public void onPause(){
		baseBackground.onPause();
	}

	/**
	 * @param baseBackground the baseBackground to set
	 */
	public void setBaseBackground(BaseBackground baseBackground) {
		// Gestures and drawing switch to the new background from the next event or frame.
		this.baseBackground = baseBackground;
	}
	
	

}
