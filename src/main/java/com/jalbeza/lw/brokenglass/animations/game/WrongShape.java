/*
 * Represents a region paired with a red five-pixel stroke paint, yet draws nothing and never
 * collides. It only adds elapsed time to its lifetime and reports the bounds of the region it was
 * given as its frame.
 */
package com.jalbeza.lw.brokenglass.animations.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;

import java.util.List;

public class WrongShape extends AnimatedObject {

    public Paint paint;
    Region bitmapRegion;

    public WrongShape(Region bitmapRegion) {
        this.bitmapRegion = bitmapRegion;
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
    }

    public void updatePhyscis(long deltaTime) {
        // Adds each step's elapsed time to the inherited lifeTime, which starts at 0.
        lifeTime += deltaTime;
    }

    public void draw(Canvas canvas) {

    }

    @Override
    public void redrawCopy(List<PointF> points) {

    }

    public boolean checkCollision(Rect rect) {
        return false;
    }


    public boolean collision(Rect rect) {
        return false;
    }

    @Override
    public Rect getFrame() {
        // The region is stored as passed, and bounds are computed on each call, so changes the
        // caller makes to that region show up here.
        return bitmapRegion.getBounds();
    }
}
