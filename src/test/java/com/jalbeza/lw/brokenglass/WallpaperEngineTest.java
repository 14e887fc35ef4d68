package com.jalbeza.lw.brokenglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperEngineTest {

    /** The system's surface, here a bitmap the engine draws its frames on. */
    static class BitmapSurfaceHolder implements SurfaceHolder {
        final Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        int frames;
        public Canvas lockCanvas() { return new Canvas(bitmap); }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public void unlockCanvasAndPost(Canvas canvas) { frames++; }
        public void addCallback(Callback callback) { }
        public void removeCallback(Callback callback) { }
        public boolean isCreating() { return false; }
        public void setType(int type) { }
        public void setFixedSize(int width, int height) { }
        public void setSizeFromLayout() { }
        public void setFormat(int format) { }
        public void setKeepScreenOn(boolean screenOn) { }
        public Rect getSurfaceFrame() { return new Rect(0, 0, 360, 640); }
        public Surface getSurface() { return null; }
    }

    static WallpaperService.Engine showWallpaper(BitmapSurfaceHolder holder) {
        WallpaperService service = Robolectric.setupService(BrokenGlassWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 360, 640);
        engine.onVisibilityChanged(true);
        return engine;
    }

    @Test
    public void engineDrawsTheChosenGalleryPictureFrameByFrame() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefGallery", "14.jpg").commit();
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder();
        showWallpaper(holder);

        int pixel = holder.bitmap.getPixel(180, 320);
        assertTrue(Color.red(pixel) > 150 && Color.green(pixel) < 60);
        int frames = holder.frames;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(holder.frames > frames);
    }

    @Test
    public void createOwnDrawsTheColourAndATapAddsACrack() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prefCreateOwn", true)
                .putString("prefBackgroundColor", "#2E7D32").putBoolean("prefSoundWallpaper", false).commit();
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder();
        WallpaperService.Engine engine = showWallpaper(holder);
        assertEquals(Color.parseColor("#2E7D32"), holder.bitmap.getPixel(100, 100));

        long now = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotEquals(Color.parseColor("#2E7D32"), holder.bitmap.getPixel(100, 100));
        assertEquals(Color.parseColor("#2E7D32"), holder.bitmap.getPixel(300, 600));
    }
}
