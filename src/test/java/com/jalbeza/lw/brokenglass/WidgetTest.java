/*
 * Checks the home-screen widget's way into CracsActivity and that a tap there draws a crack. The
 * tap and render helpers drive and read a view here, and WallpaperEngineTest reuses
 * isCrackOfType2.
 */
package com.jalbeza.lw.brokenglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalbeza.lw.brokenglass.widget.BrokenGlassWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

    /** A single tap (down then up) at x, y, as a finger gives it. */
    static void tap(View view, float x, float y) {
        // Both events share the same down time, and the up comes 50 ms later, short enough to
        // count as a tap rather than a long press.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static Bitmap render(View view) {
        // The view must already be laid out: a width or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Crack type 2 draws one of the shapes 5.png to 8.png, whose centres have these colours. */
    static boolean isCrackOfType2(int pixel) {
        // A pixel matches if it is fully opaque and each channel is within 5 of one of the four
        // colours. For example, 0xFF66B4F5 matches 0xFF64B5F6, since its channels differ by 2, 1
        // and 1. Semi-transparent edge pixels never match.
        for (int colour : new int[] {0xFFCE93D8, 0xFF9FA8DA, 0xFF64B5F6, 0xFF26C6DA}) {
            if (Color.alpha(pixel) == 255 && Math.abs(Color.red(pixel) - Color.red(colour)) < 6
                    && Math.abs(Color.green(pixel) - Color.green(colour)) < 6
                    && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 6) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void widgetButtonOpensCracsActivityWhereTapsCrack() {
        Application app = RuntimeEnvironment.getApplication();
        // createWidget runs the provider with the widget layout; clicking the widget's button is
        // expected to start CracsActivity, which is then read back from the application.
        int widgetId = shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(BrokenGlassWidgetProvider.class, R.layout.appwidget);
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId)
                .findViewById(R.id.imageButtonWidget).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CracsActivity.class.getName(), started.getComponent().getClassName());
        CracsActivity activity = Robolectric.buildActivity(CracsActivity.class, started).setup().get();
        View crackView = activity.findViewById(android.R.id.content);
        // Before the tap nothing is drawn at the point.
        assertEquals(Color.TRANSPARENT, render(crackView).getPixel(100, 150));

        // tap goes through dispatchTouchEvent, so the view's normal touch handling gets the
        // events.
        tap(crackView, 100, 150);
        assertNotEquals(Color.TRANSPARENT, render(crackView).getPixel(100, 150));
    }
}
