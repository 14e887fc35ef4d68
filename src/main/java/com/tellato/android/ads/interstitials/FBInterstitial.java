/*
 * Wraps one interstitial ad and one native ad from the Facebook ads SDK behind the shared show and
 * native-ad interfaces. This instance is the interstitial's normal listener, and its onAdLoaded
 * sets the available flag. Each show method clears that flag, then puts in a one-off listener that
 * runs the caller's callback when the ad ends. That listener hands control back to this instance,
 * so the next load can mark the ad available again. isAvailable starts a reload whenever nothing
 * is loaded. The native ad loads on the UI thread and is added to a layout at most once by render.
 */
package com.tellato.android.ads.interstitials;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tellato.android.ads.ActionAdListener;
import com.tellato.android.ads.CCLog;
import com.tellato.android.ads.EndAdListener;
import com.tellato.android.ads.nativeads.NativeAdContainer;
import com.tellato.android.ads.nativeads.NativeHeight;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;

import java.util.Collections;
import java.util.List;

public class FBInterstitial implements NativeAds, ShowInterstital, ShowInterstitalEnd, InterstitialAdListener {
    /**
     * Set only by onAdLoaded while this instance is the registered listener. Each show method
     * clears it before showing, so an ad that has been shown is not offered again.
     */
    boolean available = false;
    private InterstitialAd interstitialAd;
    /**
     * Set when the native ad loads, and cleared on a native error or after render adds the ad. As
     * a result, each loaded native ad is rendered at most once.
     */
    boolean availableNative = false;
    private NativeAd nativeAd;
    private String nativeAdId;
    private Activity activity;

    /**
     * The constructor registers this instance before the first load, so that load's onAdLoaded
     * sets available. The native ad load is only posted to the UI thread and has not started when
     * the constructor returns.
     */
    public FBInterstitial(Activity activity, InterstitialAd interstitialAd, String nativeAdId) {
        this.activity = activity;
        this.interstitialAd = interstitialAd;
        this.interstitialAd.setAdListener(this);
        this.nativeAdId = nativeAdId;
        refreshAd();

        initNativeAds(activity, nativeAdId);
        CCLog.i("FBInterstitial init");
    }

    /**
     * The nativeAd field is assigned inside the runnable, so it can still be null after
     * construction. render uses it only once availableNative is true, and that flag is set only
     * after this load succeeds.
     */
    private void initNativeAds(Activity activity, final String nativeAdId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeAd = new NativeAd(activity, nativeAdId);
                nativeAd.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        CCLog.i("FBNative native onError" + adError.getErrorMessage());
                        availableNative = false;
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        CCLog.i("FBNative native onAdLoaded");
                        availableNative = true;
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        CCLog.i("FBNative native onAdClicked");
                    }
                });
                nativeAd.loadAd();
            }
        });
    }

    @Override
    public boolean isAvailable() {
        // When nothing is loaded, this instance is attached again in case a one-off listener from
        // a show method is still in place, and a new load starts. The current flag is returned, so
        // a caller sees true only on a later call, after onAdLoaded has run.
        if (!available) {
            interstitialAd.setAdListener(this);
            refreshAd();
        }
        CCLog.i("FBInterstitial isAvailable: " + available);
        return available;
    }

    private void refreshAd() {
        // Exceptions from loadAd are logged and swallowed. A failed load just leaves available
        // false until the next isAvailable call tries again.
        try {
            interstitialAd.loadAd();
        } catch (Exception e) {
            CCLog.w("FBInterstitial loadAd failed");
        }
    }

    @Override
    public boolean show(Activity activity) {
        CCLog.i("FBInterstitial show");
        boolean result = false;
        if (isAvailable()) {
            // The flag is cleared before showing, so a later isAvailable call reloads instead of
            // offering the ad that is on screen.
            available = false;
            // While the ad is shown, this one-off listener replaces the instance. This instance's
            // onAdLoaded therefore does not run until dismissal hands the listener back.
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Hands control back to this instance before reloading, so the next
                    // onAdLoaded sets available again.
                    interstitialAd.setAdListener(FBInterstitial.this);
                    refreshAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });
            // result becomes true only if show returns without throwing. A throw leaves result
            // false, with available already cleared.
            try {
                interstitialAd.show();
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    @Override
    public boolean showWithAction(Activity activity, final ActionAdListener actionAdListener) {
        boolean result = false;
        CCLog.i("FBInterstitial showWithAction");
        if (isAvailable()) {
            available = false;
            // Whichever of dismissal, error or click comes first hands the listener back to this
            // instance. Any later events from the same ad then reach this instance's handlers, so
            // the action runs once per shown ad.
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    startActionWithClearListeners(actionAdListener);
                    refreshAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    startActionWithClearListeners(actionAdListener);
                    refreshAd();
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {
                    startActionWithClearListeners(actionAdListener);
                    refreshAd();
                }
            });
            try {
                interstitialAd.show();
                result = true;
            } catch (Exception e) {
                // If show throws, the action still runs at once so the caller's flow goes on. No
                // reload is started on this path.
                startActionWithClearListeners(actionAdListener);
            }
        }
        return result;
    }

    /**
     * This instance is restored before the action is called, so the next onAdLoaded marks the
     * interstitial available again.
     */
    private void startActionWithClearListeners(ActionAdListener actionAdListener) {
        interstitialAd.setAdListener(this);
        actionAdListener.startAction();
    }

    @Override
    public boolean showEnd(Activity activity, final EndAdListener clickInterface) {
        boolean result = false;
        // Unlike show and showWithAction, this method calls onClick even when no ad is loaded, so
        // the end flow continues either way. The return value only says whether an ad was shown.
        if (isAvailable()) {
            available = false;
            // The first of dismissal, error or click hands the listener back and calls onClick.
            // None of these handlers starts a reload; the next isAvailable call does, because
            // available is false.
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    interstitialAd.setAdListener(FBInterstitial.this);
                    clickInterface.onClick();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    interstitialAd.setAdListener(FBInterstitial.this);
                    clickInterface.onClick();
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {
                    interstitialAd.setAdListener(FBInterstitial.this);
                    clickInterface.onClick();
                }
            });
            available = false;
            try {
                interstitialAd.show();
                result = true;
            } catch (Exception e) {
                CCLog.e("FBInterstitial showEnd failed");
            }
        } else {
            clickInterface.onClick();
        }
        return result;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {
        CCLog.i("FBInterstitial onError: " + adError.getErrorMessage());
    }

    /**
     * This runs only while this instance is the registered listener, which is why every one-off
     * listener hands control back.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        available = true;
        CCLog.i("FBInterstitial onAdLoaded");
        CCLog.i("FBInterstitial onAdLoaded: " + ad.toString());
    }

    @Override
    public void onAdClicked(Ad ad) {
        CCLog.i("FBInterstitial onAdClicked");
    }

    // Native
    @Override
    public List<NativeAdContainer> getNativeAds() {
        // An empty list is returned whether or not a native ad is loaded. A loaded ad is reached
        // only through render.
        CCLog.i("FBNative getNativeAds is available: " + availableNative);
        return Collections.emptyList();
    }

    @Override
    public void render(Context context, LinearLayout layoutAd, NativeHeight nativeHeight) {
        CCLog.i("FBNative render");
        // HEIGHT_120 is the fallback for any NativeHeight value that the switch does not match.
        NativeAdView.Type type = NativeAdView.Type.HEIGHT_120;
        switch (nativeHeight) {
        case HEIGHT_100:
            type = NativeAdView.Type.HEIGHT_100;
            break;
        case HEIGHT_120:
            type = NativeAdView.Type.HEIGHT_120;
            break;
        case HEIGHT_300:
            type = NativeAdView.Type.HEIGHT_300;
            break;
        case HEIGHT_400:
            type = NativeAdView.Type.HEIGHT_400;
            break;
        }
        // Renders only a loaded native ad, and marks it used afterwards; otherwise layoutAd is
        // left unchanged.
        if (availableNative) {
            View view = NativeAdView.render(context, nativeAd, type);
            layoutAd.addView(view);
            availableNative = false;
        }
    }
}
