/*
 * Computes the Euclidean distance between two points; (0,0) to (3,4) gives 5.
 */
package com.jalbeza.lw.brokenglass.animations.utils;

import android.graphics.PointF;

public class GraphicUtils {
    public static double distanse(PointF p1, PointF p2) {
        return Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }
}
