package com.tellato.android.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.tellato.android.common.tools.CMLog;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Custom class to manage app open ad
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "AppOpenManager";
    private static final String TEST_AD_UNIT_ID = "ca-app-pub-3940256099942544/3419835294";
    private String adUnitId;
    private final Application myApplication;
    @Nullable
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Static, so the showing flag is shared by every AppOpenManager instance in the process and a
     * second manager will not show over an ad already on screen.
     */
    private static boolean isShowingAd = false;

    private Activity currentActivity;
    private long loadTime = 0L;


    /* constructor for initialize the ad unitId from the outside of class */
    public AppOpenManager(Application myApplication, String mAdUnitId) {
        this.myApplication = myApplication;
        // Registering here keeps currentActivity tracked from construction onward; an ad can only
        // be shown on an activity that was started or resumed after this point.
        this.myApplication.registerActivityLifecycleCallbacks(this);
        this.adUnitId = mAdUnitId;
        // Observes the whole process lifecycle, so onStart fires when the app comes to the
        // foreground, not per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /* builds the request used to load the open ad */
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Elapsed time since the last successful load; with loadTime still 0 this is the full
        // epoch time, so the check is false until an ad has loaded.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        // Example: for 4 hours the limit is 3600000 * 4 = 14400000 ms.
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public void fetchAd() {
        // Have unused ad, no need to fetch another.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    /**
                     * Called when an app open ad has loaded.
                     *
                     * @param ad the loaded app open ad.
                     */
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        AppOpenManager.this.appOpenAd = ad;
                        // Stamps the load time here so the four hour freshness window starts when
                        // the ad arrives, not when it was requested.
                        AppOpenManager.this.loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }

                };
        AdRequest request = getAdRequest();
        AppOpenAd.load(
                myApplication, adUnitId, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Check if ad exists and can be shown.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isAdAvailable() {
        // An ad older than four hours counts as unavailable even though the reference is kept, so
        // it will be replaced on the next fetch.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }



    //----------------------------------------ActivityLifecycleCallbacks
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Cleared only when the tracked activity itself is destroyed, so an older one going away
        // leaves the activity in front to show on.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }
    //ActivityLifecycleCallbacks----------------------------------------

    /**
     * LifecycleObserver methods
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        CMLog.d(LOG_TAG, "onStart");
    }

    /**
     * Shows the ad if one is not already showing.
     */
    @SuppressWarnings("WeakerAccess")
    public void showAdIfAvailable(final AppOpenAddListener appOpenAddListener) {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            CMLog.d(LOG_TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            AppOpenManager.this.appOpenAd = null;
                            AppOpenManager.isShowingAd = false;

                            fetchAd();
                            // Runs after the cached ad is cleared and a new fetch is started, so
                            // the caller continues only once the ad is gone.
                            appOpenAddListener.startAction();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // The ad that failed is dropped and replaced, and the caller continues.
                            AppOpenManager.this.appOpenAd = null;
                            fetchAd();
                            appOpenAddListener.startAction();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            AppOpenManager.isShowingAd = true;
                        }
                    };

            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // Uses the activity last started or resumed; the show call must come after the
            // callback is set so dismissal is reported.
            appOpenAd.show(currentActivity);

        } else {
            CMLog.d(LOG_TAG, "Can not show ad.");
            // Even when nothing is shown a load is started and the caller continues straight away,
            // so the listener always runs in this branch.
            fetchAd();
            appOpenAddListener.startAction();
        }
    }

}
