package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK's AdSize (an ad service, not rebuilt here): a banner size
 * in dp. The anchored adaptive size takes the given width and the standard banner's height to
 * width ratio (50 to 320), kept between 50 and 90 dp.
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        int height = Math.max(50, Math.min(90, Math.round(width * 50f / 320f)));
        return new AdSize(width, height);
    }

    /**
     * These getters are package-private here; they are public in the SDK.
     */
    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
