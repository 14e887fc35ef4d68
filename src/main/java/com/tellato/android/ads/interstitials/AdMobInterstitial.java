/*
 * Adapts a supplied InterstitialAd and a NativeExpressAdView to the ShowInterstital and NativeAds
 * interfaces. The constructor attaches a listener that reloads after each close and runs a pending
 * ActionAdListener once, on close or on load failure, then sets up the native express view and
 * starts the first interstitial load. Interstitial availability is read from
 * InterstitialAd.isLoaded, and each negative check starts a new load, so callers that poll also
 * drive retries. Native state lives in isAvailableNativeAdExpress: set when the view loads,
 * cleared on failure and after render places the view, after which getNativeAds requests a new ad.
 */
package com.tellato.android.ads.interstitials;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tellato.android.ads.ActionAdListener;
import com.tellato.android.ads.CCLog;
import com.tellato.android.ads.TestDevices;
import com.tellato.android.ads.nativeads.NativeAdContainer;
import com.tellato.android.ads.nativeads.NativeHeight;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.ArrayList;
import java.util.List;

public class AdMobInterstitial implements NativeAds, ShowInterstital {
    /**
     * Activity used to build the native view and read screen metrics, so it must have a window
     * when the constructor runs.
     */
    private Activity CONTEXT;
    private InterstitialAd interstitialAd;
    /**
     * Set only by showWithAction, then run and nulled in onAdClosed or onAdFailedToLoad, so each
     * show triggers its action at most once.
     */
    private ActionAdListener actionAdListener = null;
    private NativeExpressAdView nativeExpressAdView;
    private NativeAppInstallAd nativeAppInstallAd = null;
    private NativeContentAd nativeContentAd = null;
    private String admobAdRewardAdUnit = null;
    private String admobNativeAdUnit = null;
    private RewardedVideoAd rewardedVideoAd = null;

    /**
     * True only between a native load and the next failure or render; getNativeAds and render both
     * check it.
     */
    boolean isAvailableNativeAdExpress = false;

    public AdMobInterstitial(InterstitialAd interstitialAd, RewardedVideoAd rewardedVideoAd, Activity activity,
                             String admobNativeAdUnit, String admobAdRewardAdUnit) {
        this.interstitialAd = interstitialAd;
        CONTEXT = activity;
        this.admobAdRewardAdUnit = admobAdRewardAdUnit;
        this.admobNativeAdUnit = admobNativeAdUnit;
        this.rewardedVideoAd = rewardedVideoAd;
        CCLog.i("Initializing AdmobInterstitial native uid: " + admobNativeAdUnit);
        CCLog.i("Initializing AdmobInterstitial adreward uid: " + admobAdRewardAdUnit);

        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                CCLog.i("Admob intersitial closed");

                // Loading starts before the action runs, so the next interstitial is requested as
                // soon as this one closes.
                loadAdMob();
                if (actionAdListener != null) {
                    actionAdListener.startAction();
                    actionAdListener = null;
                }
            }

            @Override
            public void onAdLoaded() {
                CCLog.i("Admob intersitial loaded");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                CCLog.i("Admob intersitial opened");
            }


            @Override
            public void onAdFailedToLoad(int errorCode) {
                CCLog.i("Failed to load: " + String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode)));
                // A failed load still runs the pending action, so a caller waiting on startAction
                // proceeds even when no ad appears.
                if (actionAdListener != null) {
                    actionAdListener.startAction();
                    actionAdListener = null;
                }

            }
        });

        initNativeAdExpress();
        loadAdMob();
    }

    private void loadNativeAd() {
    }

    private void initNativeAdExpress() {
        nativeExpressAdView = new NativeExpressAdView(CONTEXT);
        nativeExpressAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nativeExpressAdView.setAdUnitId(admobNativeAdUnit);

        // Requests a fixed 320x150 ad whatever the screen width.
        nativeExpressAdView.setAdSize(new AdSize(320, 150));
        nativeExpressAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                CCLog.i("Admob native express closed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                CCLog.i("Failed to load native express ad: " + String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode)));
                isAvailableNativeAdExpress = false;
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                CCLog.i("Admob native express left app");
            }

            @Override
            public void onAdLoaded() {
                isAvailableNativeAdExpress = true;
                CCLog.i("Admob native express loaded 320x150");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                CCLog.i("Admob native express opened");

            }
        });

        reloadNativeAdExpress();
    }

    private void reloadNativeAdExpress() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        CONTEXT.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        CCLog.i("Screen width: " + width + "; min. width for admob express natives set to more than 480");

        // Narrow screens get no request: at 480 px wide nothing loads, the flag stays false and
        // getNativeAds returns an empty list; at 720 px a request is sent.
        if (width > 480) {
            AdRequest.Builder builder = new AdRequest.Builder();
            // Each listed device id is registered as a test device on the request.
            for (String deviceId : TestDevices.TEST_DEVICES) {
                builder.addTestDevice(deviceId);
            }

            final AdRequest adRequest = builder.build();

            nativeExpressAdView.loadAd(adRequest);

        }
    }

    private String getErrorReason(int errorCode) {
        String errorReason = "";
        // Codes not listed here produce an empty reason string in the log.
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }

    private void loadAdMob() {
        CCLog.i("Start loadin interstital...");
        AdRequest.Builder builder = new AdRequest.Builder();
        for (String deviceId : TestDevices.TEST_DEVICES) {
            builder.addTestDevice(deviceId);
        }

        final AdRequest adRequest = builder.build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean isAvailable() {
        // Checking also has a side effect: when nothing is loaded, a new load starts, so repeated
        // polls keep requesting until one succeeds.
        boolean available = this.interstitialAd.isLoaded();
        CCLog.i("AdMobInterstitial isAvailable: " + available);
        if (!available) {
            loadAdMob();
        }
        return available;
    }

    /**
     * Show ad.
     */
    @Override
    public boolean show(Activity activity) {
        // Shows without checking isLoaded and returns true either way.
        this.interstitialAd.show();
        return true;
    }

    @Override
    public boolean showWithAction(Activity activity, ActionAdListener actionAdListener) {
        CCLog.i("Admob intersitial showWithAction");
        boolean result = false;
        // The listener is stored only when an ad is loaded; otherwise the method returns false and
        // nothing is left pending.
        if (isAvailable()) {
            this.actionAdListener = actionAdListener;
            this.interstitialAd.show();
            result = true;
        }

        return result;
    }

    /**
     * Get list of native ad
     */
    @Override
    public List<NativeAdContainer> getNativeAds() {
        List<NativeAdContainer> nativeAds = new ArrayList<>();

        // The list holds at most the one express view; when it is not ready, a reload is started
        // and the list is returned empty.
        if (isAvailableNativeAdExpress) {
            nativeAds.add(new NativeAdContainer(nativeExpressAdView));
        } else {
            reloadNativeAdExpress();
        }

        CCLog.i("Admob native express count: " + nativeAds.size());

        return nativeAds;
    }

    /**
     * Render ad in place of container
     */
    @Override
    public void render(Context context, LinearLayout container, NativeHeight nativeHeight) {
        if (isAvailableNativeAdExpress) {
            // An Android view can have only one parent, so the view is detached from any earlier
            // container before being added here.
            if (nativeExpressAdView.getParent() != null) {
                ((ViewGroup) nativeExpressAdView.getParent()).removeView(nativeExpressAdView);
            }

            container.setGravity(Gravity.CENTER);
            container.addView(nativeExpressAdView);
            CCLog.i("Admob native express render 150");

            // Clearing the flag means the next getNativeAds call starts a reload instead of
            // offering the same view again.
            isAvailableNativeAdExpress = false;
        }
    }
}
