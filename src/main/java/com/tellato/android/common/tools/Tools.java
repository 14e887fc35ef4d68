package com.tellato.android.common.tools;

import android.graphics.BitmapFactory;

/**
 * Small helpers shared by the bitmap code.
 */
public class Tools {

    /**
     * Largest power of two that keeps both sides of the decoded image at or above the requested
     * size, e.g. 4000x3000 for 1000x700 gives 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // options must already hold outWidth and outHeight. For 4000x3000 and 1000x700: 2000/1 and
        // 1500/1 pass, 2000/2 and 1500/2 pass, 1500/4 = 375 stops, giving 4.
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        // A zero or negative requested side leaves the result at 1.
        while (reqWidth > 0 && reqHeight > 0
                && halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Width and height of an image.
     */
    public static class Dimension {
        public int width;
        public int height;

        public Dimension(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
