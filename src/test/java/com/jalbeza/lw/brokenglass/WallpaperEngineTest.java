/*
 * Checks the live wallpaper from the settings screens through to the drawn frame. First a settings
 * screen stores a choice through its own UI. Then showWallpaper creates
 * BrokenGlassWallpaperService and drives its engine through the lifecycle calls the system would
 * make. The engine draws into BitmapSurfaceHolder's bitmap, whose pixels and frame count the tests
 * read. The SettingsScreens rule sets up the image loader and a local cross-promo server before
 * each test and removes them afterwards.
 */
package com.jalbeza.lw.brokenglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperEngineTest {

    /** The system's surface, here a bitmap the engine draws its frames on. */
    static class BitmapSurfaceHolder implements SurfaceHolder {
        /**
         * 360 by 640 matches getSurfaceFrame and the size given to onSurfaceChanged, and every
         * pixel probe below lies inside these bounds.
         */
        final Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        int frames;
        /**
         * Each lock returns a new Canvas on the same bitmap, so each frame paints over the
         * previous one; the dirty rectangle is ignored and the engine always gets the whole
         * surface.
         */
        public Canvas lockCanvas() { return new Canvas(bitmap); }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        /**
         * frames counts posted frames, which is how a test sees that drawing goes on with no
         * input.
         */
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

    /**
     * The calls follow the system's order: create, surface created, size, then visible. Callers
     * read pixels straight afterwards, with no idle in between, so the first frame must be drawn
     * during these calls.
     */
    static WallpaperService.Engine showWallpaper(BitmapSurfaceHolder holder) {
        WallpaperService service = Robolectric.setupService(BrokenGlassWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 360, 640);
        engine.onVisibilityChanged(true);
        return engine;
    }

    @Rule
    public final SettingsScreens screens = new SettingsScreens();

    @Test
    public void engineDrawsTheGalleryPictureChosenInTheSettingsFrameByFrame() {
        BrokenGlassWallpaperPreferenceActivity settings = Robolectric.buildActivity(BrokenGlassWallpaperPreferenceActivity.class).setup().get();
        // Entry 1 is the one WallpaperSettingsTest shows being stored as 14.jpg with the summary
        // Red glass, which is why the centre pixel is expected to be strongly red and weakly
        // green.
        SettingsScreens.choose(settings, "gallery", 1);
        settings.onBackPressed();

        BitmapSurfaceHolder holder = new BitmapSurfaceHolder();
        showWallpaper(holder);
        int pixel = holder.bitmap.getPixel(180, 320);
        assertTrue(Color.red(pixel) > 150 && Color.green(pixel) < 60);
        int frames = holder.frames;
        // Advancing 200 ms runs the engine's posted redraws; a count higher than before shows that
        // frames keep coming without touches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(holder.frames > frames);
    }

    @Test
    public void afterCreateOwnEngineDrawsTheChosenColourAndATapAddsACrackOfTheChosenType() {
        BrokenGlassWallpaperPreferenceActivity settings = Robolectric.buildActivity(BrokenGlassWallpaperPreferenceActivity.class).setup().get();
        SettingsScreens.click(settings, "create_own");
        // The create_own row starts the custom-background screen, and that intent is used to build
        // it, as the launch itself would.
        Intent createOwn = shadowOf(settings).getNextStartedActivity();
        BrokenGlassCustomBackgroundActivity custom = Robolectric.buildActivity(BrokenGlassCustomBackgroundActivity.class, createOwn).setup().get();
        // Colour entry 3 is expected to paint #2E7D32, and crack entry 1 to give the type-2 cracks
        // the tap check below looks for.
        SettingsScreens.choose(custom, "background_color", 3);
        SettingsScreens.choose(custom, "cracks_types_wallpaper", 1);
        // The click toggles the sound checkbox; the final check needs this to leave sound off, so
        // it relies on sound having been on before.
        SettingsScreens.click(custom, "sound_wallpaper");
        custom.onBackPressed();

        BitmapSurfaceHolder holder = new BitmapSurfaceHolder();
        WallpaperService.Engine engine = showWallpaper(holder);
        int green = Color.parseColor("#2E7D32");
        // Before any touch, the point shows only the chosen background colour.
        assertEquals(green, holder.bitmap.getPixel(100, 100));

        long now = SystemClock.uptimeMillis();
        // The events go straight to the engine's onTouchEvent, as the system delivers them; a down
        // and an up 50 ms apart at the same point make a tap.
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(WidgetTest.isCrackOfType2(holder.bitmap.getPixel(100, 100)));
        // A far point keeps the plain background, so the crack is drawn only around the tap.
        assertEquals(green, holder.bitmap.getPixel(300, 600));
        // the sound was turned off on the settings screen: the tap played none
        Object background = ReflectionHelpers.getField(engine, "baseBackground");
        assertEquals(-1, (int) ReflectionHelpers.getField(background, "lastSoundId"));
    }
}
