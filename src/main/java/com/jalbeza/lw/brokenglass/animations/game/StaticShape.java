/*
 * Places one randomly chosen shape image, loaded from numbered PNG assets, centred on a given
 * point and scaled to the screen, then draws it and reports hits against it. The constructor does
 * all the work: it picks the asset, then computes a destination rectangle at the full scaled size
 * and a smaller central rectangle used for collisions. The shape never moves, so its physics step
 * and copy redraw do nothing, and checkCollision always returns false.
 */
package com.jalbeza.lw.brokenglass.animations.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.Log;

import com.tellato.android.common.tools.BitmapTools;

import java.util.List;
import java.util.Random;

public class StaticShape extends AnimatedObject {

    public Paint paint;
    Bitmap bitmap;
    Rect bitmapDst;
    Rect bitmapSrc;
    Rect bitmapIntersect;

    public StaticShape(Context context, Paint paint, Point point, int width, int height, double scaleSettings, String shapeIndex) {
        this.screen = new Region(0, 0, width, height);
        this.paint = paint;
        // The random field is declared further down but Java runs field initializers before the
        // constructor body, so it is ready here; the same ordering means the 1f default for
        // screenFactor is overwritten below.
        int randomIndex = random.nextInt(1000);
        // Scales relative to a 720-pixel short side; a 1080x1920 screen with scale setting 1.0
        // gives 1080 / 720 = 1.5.
        screenFactor = (float) (Math.min(height, width) / 720f * scaleSettings);

        int n = 12;
        int start = 1;
        // Any shapeIndex other than "1", "2" or "3" keeps this pick over all twelve assets;
        // randomIndex 37 gives 37 % 12 + 1 = 2. A null shapeIndex throws NullPointerException at
        // the switch.
        int shapeIndexInt = randomIndex % n + start; // 1 to 12
        // Each group narrows the pick to a block of four; "2" with randomIndex 37 gives 37 % 4 + 5
        // = 6.
        switch (shapeIndex) {
            case "1":
                shapeIndexInt = randomIndex % 4 + start; // 1 to 4
                break;
            case "2":
                shapeIndexInt = randomIndex % 4 + (start + 4 ); // 5 to 8
                break;
            case "3":
                shapeIndexInt = randomIndex % 4 + (start + 4 * 2); // 9 to 12
                break;
        }

        // The asset name is just the number plus ".png", such as "6.png".
        bitmap = BitmapTools.getBitmapFromAsset(context, shapeIndexInt  + ".png");
        Point bitmapSize = new Point(bitmap.getWidth(), bitmap.getHeight());
        // Point holds ints, so the compound multiply truncates: 100 * 1.5 gives 150, but 101 * 1.5
        // gives 151.
        bitmapSize.x *= screenFactor;
        bitmapSize.y *= screenFactor;
        // Hits use only the central 60 percent of each dimension; a 150 by 150 scaled image gets a
        // 90 by 90 hit box.
        int interSectPercent = 60;
        int intersectWidth = (int) ((float)bitmapSize.x * (float)interSectPercent / 100);
        int intersectHeight = (int) ((float)bitmapSize.y * (float)interSectPercent / 100);
        Log.i("broken-glass", "=================== point: " + point.x + ", " + point.y);
        Log.i("broken-glass", "=================== bs: " + bitmapSize.x + ", " + bitmapSize.y);
        // Halving with integer division drops a pixel on odd sizes: a width of 151 spans point.x -
        // 75 to point.x + 75.
        bitmapDst = new Rect(
                point.x - bitmapSize.x / 2,
                point.y - bitmapSize.y / 2,
                point.x + bitmapSize.x / 2,
                point.y + bitmapSize.y / 2);

        bitmapIntersect = new Rect(
                point.x - intersectWidth / 2,
                point.y - intersectHeight / 2,
                point.x + intersectWidth / 2,
                point.y + intersectHeight / 2);

        // The source covers the whole unscaled bitmap, so drawBitmap stretches it into bitmapDst.
        bitmapSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Log.i("broken-glass", "=================== bitmapDst: " + bitmapDst.toShortString());
        Log.i("broken-glass", "=================== bitmapSrc: " + bitmapSrc.toShortString());
    }
    float screenFactor = 1f;

    public void updatePhyscis(long deltaTime) {

    }

    public void draw(Canvas canvas) {
        if(bitmap != null) {
            canvas.drawBitmap(bitmap, bitmapSrc, bitmapDst, paint);
        }
    }

    @Override
    public void redrawCopy(List<PointF> points) {

    }

    public boolean checkCollision(Rect rect) {
        return false;
    }

    Random random = new Random();


    /**
     * Tests against the reduced central rectangle rather than the drawn bounds, so overlap near
     * the image edges does not count.
     */
    public boolean collision(Rect rect) {
        return Rect.intersects(bitmapIntersect, rect);
    }

    @Override
    public Rect getFrame() {
        // Returns the field itself, not a copy, so a caller that changes it also moves where the
        // image is drawn.
        return bitmapDst;
    }
}
