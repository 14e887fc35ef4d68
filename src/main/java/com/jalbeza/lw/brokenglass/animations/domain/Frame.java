/*
 * Holds one bitmap together with an integer preparation time value.
 */
package com.jalbeza.lw.brokenglass.animations.domain;

import android.graphics.Bitmap;

public class Frame {
    public Bitmap bitmap;
    public int preparationTime;
}
