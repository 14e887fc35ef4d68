/*
 * Live wallpaper that draws a configured background in a self-rescheduling frame loop on the main
 * looper. Each surface change builds a fresh background for the new size from the stored settings
 * and draws at once. drawFrame then posts itself every 1000/FPS ms while the wallpaper is visible,
 * and hiding, surface loss or destruction cancel the pending frame. Taps reach the background
 * through a GestureDetector only once it exists.
 */
package com.jalbeza.lw.brokenglass;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.jalbeza.lw.brokenglass.animations.BaseBackground;
import com.jalbeza.lw.brokenglass.animations.PrefsTools;

/**
 * The live wallpaper: draws the background configured in the wallpaper settings frame by frame
 * (the chosen gallery picture, or with "create own" a colour where taps add cracks).
 */
public class BrokenGlassWallpaperService extends WallpaperService implements Const {

	@Override
	public Engine onCreateEngine() {
		return new BrokenGlassEngine();
	}

	class BrokenGlassEngine extends Engine {
		/**
		 * Main-looper handler, so frames, touches and lifecycle callbacks all run on one thread
		 * and share the fields below without locking.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				drawFrame();
			}
		};
		private BaseBackground baseBackground;
		private SurfaceHolder surfaceHolder;
		private GestureDetector gestureDetector;
		private boolean visible;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			// A single tap cracks; every event of a double tap goes to doubleTouch, as in CrackView.
			gestureDetector = new GestureDetector(BrokenGlassWallpaperService.this, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent event) {
					baseBackground.touch(event);
					return false;
				}

				@Override
				public boolean onDoubleTapEvent(MotionEvent event) {
					baseBackground.doubleTouch(event);
					return false;
				}
			});
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			surfaceHolder = holder;
			// Rebuilt on every size change, so a rotation or changed settings take effect at the
			// new size; the previous background is dropped.
			baseBackground = PrefsTools.getConviguredBaseBackground(BrokenGlassWallpaperService.this, width, height, true);
			drawFrame();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// Stored even when no background exists yet, so the first drawFrame from
			// onSurfaceChanged knows whether to schedule the next frame.
			this.visible = visible;
			if (baseBackground == null) {
				return;
			}
			if (visible) {
				baseBackground.onResume();
				drawFrame();
			} else {
				baseBackground.onPause();
				handler.removeCallbacks(drawRunner);
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// Touches can come before the first surface change; the gesture callbacks call
			// baseBackground, so they are skipped until it is built.
			if (baseBackground != null) {
				gestureDetector.onTouchEvent(event);
			}
			super.onTouchEvent(event);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			visible = false;
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			handler.removeCallbacks(drawRunner);
			if (baseBackground != null) {
				baseBackground.onPause();
			}
		}

		/**
		 * One frame: tick then draw, and the next frame is asked for while the wallpaper shows.
		 */
		private void drawFrame() {
			Canvas canvas = null;
			try {
				// lockCanvas can return null while the surface is not ready; then this frame is
				// skipped, but the next one is still scheduled below.
				canvas = surfaceHolder.lockCanvas();
				if (canvas != null) {
					baseBackground.tick();
					baseBackground.draw(canvas);
				}
			} finally {
				if (canvas != null) {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
			// Dropping any pending run first keeps a single frame loop when drawFrame is also
			// called from onSurfaceChanged or onVisibilityChanged. Example: at 25 FPS the next
			// frame comes 1000 / 25 = 40 ms later.
			handler.removeCallbacks(drawRunner);
			if (visible) {
				handler.postDelayed(drawRunner, 1000 / baseBackground.getFPS());
			}
		}
	}
}
