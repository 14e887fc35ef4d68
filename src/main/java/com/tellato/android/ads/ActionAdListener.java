package com.tellato.android.ads;

/**
 * Callback run once an interstitial is done, whether it was shown and dismissed, failed or was not
 * shown at all, so the caller's action always continues.
 */
public interface ActionAdListener {
    /**
     * The caller's next step goes here rather than after the show call.
     */
    void startAction();
}
