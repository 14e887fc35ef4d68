package com.google.android.gms.ads.internal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.util.function.Consumer;

/**
 * Part of the Google Mobile Ads stand-in (an ad service, not rebuilt here): what the interstitial,
 * rewarded and app-open stand-ins share. A load with an ad unit ID succeeds on the main looper; a
 * shown ad reports shown and impression, runs what happens while it is on screen (the reward),
 * then reports dismissed, each step on the main looper. An ad is shown once; a second show, or a
 * show without an activity, reports a show failure.
 */
public abstract class FullScreenAdStandIn {

    private static final String DOMAIN = "com.google.android.gms.ads";
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final int ERROR_CODE_AD_REUSED = 1;
    private static final int ERROR_CODE_APP_NOT_FOREGROUND = 3;

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    protected static void load(String adUnitId, Runnable onLoaded, Consumer<LoadAdError> onFailed) {
        post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                onFailed.accept(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID", DOMAIN));
            } else {
                onLoaded.run();
            }
        });
    }

    protected void show(Activity activity, Runnable whileShown) {
        post(() -> {
            if (shown || activity == null) {
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdFailedToShowFullScreenContent(shown
                            ? new AdError(ERROR_CODE_AD_REUSED, "The ad has already been shown.", DOMAIN)
                            : new AdError(ERROR_CODE_APP_NOT_FOREGROUND, "No activity to show the ad on.", DOMAIN));
                }
                return;
            }
            shown = true;
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdShowedFullScreenContent();
                fullScreenContentCallback.onAdImpression();
            }
            if (whileShown != null) {
                whileShown.run();
            }
            // Dismissed follows on its own in a later main-looper turn; in the SDK it waits for
            // the user to close the ad.
            post(() -> {
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdDismissedFullScreenContent();
                }
            });
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
