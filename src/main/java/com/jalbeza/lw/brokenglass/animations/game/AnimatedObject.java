/*
 * Defines the shared contract for game objects: a physics step driven by elapsed time, drawing
 * onto a canvas, two rectangle collision tests, a bounding frame, plus a screen region and an
 * accumulated lifetime starting at 0.
 */
package com.jalbeza.lw.brokenglass.animations.game;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;

import com.jalbeza.lw.brokenglass.Const;

import java.util.List;

public abstract class AnimatedObject implements Const {
    public Region screen;
    public long lifeTime = 0;
    public abstract void updatePhyscis(long deltaTime);

    public abstract void draw(Canvas canvas);
    public abstract void redrawCopy(List<PointF> points);

    public abstract boolean checkCollision(Rect rect);
    public abstract boolean collision(Rect rect);

    public abstract Rect getFrame();

}
