package com.tellato.android.ads.homewatcher;

/**
 * Told by HomeWatcher when the user leaves through the Home key (onHomePressed) or the
 * recent-apps key, formerly a long press on Home (onHomeLongPressed).
 */
public interface OnHomePressedListener {
    /**
     * Runs on the main thread, from HomeWatcher's receiver.
     */
    void onHomePressed();

    void onHomeLongPressed();
}
