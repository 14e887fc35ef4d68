/*
 * Robolectric tests with native graphics that draw the wallpaper's background into real bitmaps
 * and check pixel colours. The first builds the create-own mode from default preferences and
 * checks that taps leave cracks where they land and that a double tap removes the crack under it.
 * The second checks that each of the twelve crack images stands out from every background colour
 * the settings offer.
 */
package com.jalbeza.lw.brokenglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.jalbeza.lw.brokenglass.animations.BaseBackground;
import com.jalbeza.lw.brokenglass.animations.PrefsTools;
import com.tellato.android.common.tools.BitmapTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrackDrawingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Down time and event time are both now, and meta state is 0; only ACTION_DOWN is built, so
     * the background gets no matching UP event.
     */
    static MotionEvent tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    private BaseBackground createOwnBackground() {
        // commit finishes the write before returning, so the values are stored before PrefsTools
        // reads them. The colour is black because the pixel checks below compare against
        // Color.BLACK.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("prefCreateOwn", true).putBoolean("prefSound", false)
                .putString("prefBackgroundColor", "#000000").commit();
        return PrefsTools.getConviguredBaseBackground(context, 720, 1280, false);
    }

    @Test
    public void tapsInCreateOwnModeDrawCracksAndDoubleTapRemovesOne() {
        BaseBackground background = createOwnBackground();
        background.touch(tap(150, 200));
        background.touch(tap(550, 1000));

        // Same size as the configured background (720 by 1280), so tap coordinates map one-to-one
        // to bitmap pixels.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        background.draw(new Canvas(bitmap));
        assertNotEquals(Color.BLACK, bitmap.getPixel(150, 200));
        assertNotEquals(Color.BLACK, bitmap.getPixel(550, 1000));
        // The centre was not tapped, so it must still show the black background; this shows that
        // cracks stay where they were tapped.
        assertEquals(Color.BLACK, bitmap.getPixel(360, 640));

        background.doubleTouch(tap(150, 200));
        // Painting the bitmap white first means the black check at (150, 200) passes only if draw
        // repainted the background there and no crack remained.
        bitmap.eraseColor(Color.WHITE);
        background.draw(new Canvas(bitmap));
        assertEquals(Color.BLACK, bitmap.getPixel(150, 200));
        assertNotEquals(Color.BLACK, bitmap.getPixel(550, 1000));
    }

    @Test
    public void everyCrackShapeChangesThePixelsItCoversOnEveryOfferedBackground() {
        // Each value must be a form Color.parseColor accepts, such as "#RRGGBB", or parseColor
        // throws.
        for (String value : context.getResources().getStringArray(R.array.background_color_values)) {
            int background = Color.parseColor(value);
            // Shapes 1 to 12 are the asset files "1.png" to "12.png".
            for (int shape = 1; shape <= 12; shape++) {
                Bitmap bitmap = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(background);
                // The image is drawn at the origin with no paint, so its pixel at (80, 80) must be
                // crack, not transparency, for the check to mean anything.
                new Canvas(bitmap).drawBitmap(BitmapTools.getBitmapFromAsset(context, shape + ".png"), 0, 0, null);
                int pixel = bitmap.getPixel(80, 80);
                // far enough from the background to be seen, not a shade of it
                int distance = Math.abs(Color.red(pixel) - Color.red(background)) + Math.abs(Color.green(pixel) - Color.green(background))
                        + Math.abs(Color.blue(pixel) - Color.blue(background));
                // The distance is the sum of the channel differences, 0 to 765. A white crack
                // pixel on black scores 765; a pixel 30 levels brighter in each channel scores 90
                // and fails.
                assertTrue(shape + ".png on " + value, distance > 100);
            }
        }
    }
}
