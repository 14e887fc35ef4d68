/*
 * Drives Chartboost through its static API, always using the location "Home Screen". Each method
 * that calls setDelegate installs a new delegate for its own flow: the constructor's tracks
 * interstitial caching, show passes null, and showWithAction and showAdRewardWithAction install
 * delegates that report outcomes. isInterstitialReady changes only inside delegate callbacks and
 * right before an interstitial is shown, and isAvailable asks for caching again whenever it is
 * false. Rewarded readiness is asked of Chartboost on each call, and completion is tracked in
 * isAdRewardCompleted until the video closes.
 */
package com.tellato.android.ads.interstitials;

import android.app.Activity;

import com.tellato.android.ads.ActionAdListener;
import com.tellato.android.ads.ActionAdRewardListener;
import com.tellato.android.ads.CCLog;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class ChartBoostInterstitial implements  ShowAdReward, ShowInterstital {


    /**
     * Set by didCacheInterstitial in three delegates; cleared on load failure, in
     * shouldRequestInterstitial, and just before showInterstitial.
     */
    private boolean isInterstitialReady = false;
    /**
     * Reset at the start of each rewarded show; set only when Chartboost reports the video
     * completed.
     */
    private boolean isAdRewardCompleted;


    /**
     * Sets ChartBoostInterstitial
     */
    public ChartBoostInterstitial() {
        // Rewarded-video callbacks here only log; only the interstitial callbacks change state.
        Chartboost.setDelegate(new ChartboostDelegate() {
            @Override
            public void didCacheInterstitial(String location) {
                super.didCacheInterstitial(location);
                isInterstitialReady = true;
                CCLog.i("ChartBoostInterstitial didCacheInterstitial");
            }

            @Override
            public void didCacheRewardedVideo(String location) {
                super.didCacheRewardedVideo(location);
                CCLog.i("ChartBoostAdReward didCacheRewardedVideo");
            }

            @Override
            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                super.didFailToLoadInterstitial(location, error);
                CCLog.i("ChartBoostInterstitial didFailToLoadInterstitial: " + error.toString());
                isInterstitialReady = false;
            }

            @Override
            public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
                super.didFailToLoadRewardedVideo(location, error);
                CCLog.i("ChartBoostAdReward didFailToLoadRewardedVideo: " + error.toString());
            }
        });

        // Starts caching at once, so didCacheInterstitial can set the flag before the first
        // isAvailable call.
        Chartboost.cacheInterstitial("Home Screen");
    }

    /**
     * Checks if interstitial is ready
     *
     * @return true o false
     */
    @Override
    public boolean isAvailable() {
        CCLog.i("ChartBoostInterstitial isAvailable: " + isInterstitialReady);
        // When nothing is cached, this call returns false but asks for caching again, so a later
        // call can return true once didCacheInterstitial fires.
        if (!isInterstitialReady) {
            Chartboost.cacheInterstitial("Home Screen");
        }
        return isInterstitialReady;
    }

    /**
     * Checks if rewarded video is available
     *
     * @return true if rewarded video is available
     */
    @Override
    public boolean isAvailableAdrewards() {
        // Keeps no field; Chartboost is asked on every call.
        boolean hasRewardedVideo = Chartboost.hasRewardedVideo("Home Screen");
        CCLog.i("ChartBoostAdReward isAvailable: " + hasRewardedVideo);
        return hasRewardedVideo;
    }

    /**
     * Cal this method to show interstitial
     *
     * @param activity
     * @return true, Chartboost is inited anyway
     */
    @Override
    public boolean show(Activity activity) {
        CCLog.i("ChartBoostInterstitial show");
        // With the delegate set to null, none of this class's callbacks run for this ad, so the
        // flag is neither cleared nor set by it; the method returns true whether or not anything
        // was cached.
        Chartboost.setDelegate(null);
        Chartboost.showInterstitial("Home Screen");

        return true;
    }

    /**
     * Call this method when you will show interstitial ad
     *
     * @param activity          activity
     * @param actionAdListener callback action
     * @return true when shows interstitial, false otherwise
     */
    @Override
    public boolean showWithAction(final Activity activity, final ActionAdListener actionAdListener) {
        CCLog.i("ChartBoostInterstitial showWithAction");
        boolean result;
        // Besides checking, isAvailable asks for caching again when nothing is ready.
        if (isAvailable()) {
            CCLog.i("ChartBoostInterstitial available");

            // In this delegate, only closing runs the action; the other handlers log or keep
            // isInterstitialReady in step with caching.
            Chartboost.setDelegate(new ChartboostDelegate() {
                @Override
                public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
                    super.didFailToLoadInPlay(location, error);
                    CCLog.i("ChartBoostInterstitial didFailToLoadInPlay");
                }

                @Override
                public boolean shouldRequestInterstitial(String location) {
                    CCLog.i("ChartBoostInterstitial shouldRequestInterstitial");
                    isInterstitialReady = false;
                    return super.shouldRequestInterstitial(location);
                }

                @Override
                public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                    super.didFailToLoadInterstitial(location, error);
                    CCLog.i("ChartBoostInterstitial didFailToLoadInterstitial");
                    isInterstitialReady = false;
                }

                @Override
                public void didCacheInterstitial(String location) {
                    super.didCacheInterstitial(location);
                    isInterstitialReady = true;
                    CCLog.i("ChartBoostInterstitial didCacheInterstitial");
                }

                @Override
                public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
                    super.didFailToLoadMoreApps(location, error);
                    CCLog.i("ChartBoostInterstitial didFailToLoadMoreApps");
                }

                @Override
                public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
                    super.didFailToLoadRewardedVideo(location, error);
                    CCLog.i("ChartBoostInterstitial didFailToLoadRewardedVideo");
                }

                @Override
                public boolean shouldDisplayInterstitial(String location) {
                    CCLog.i("ChartBoostInterstitial shouldDisplayInterstitial");
                    return super.shouldDisplayInterstitial(location);
                }

                @Override
                public boolean shouldDisplayRewardedVideo(String location) {
                    CCLog.i("ChartBoostInterstitial shouldDisplayRewardedVideo");
                    return super.shouldDisplayRewardedVideo(location);
                }

                @Override
                public void willDisplayVideo(String location) {
                    super.willDisplayVideo(location);
                    CCLog.i("ChartBoostInterstitial willDisplayVideo");
                }

                @Override
                public void didCloseInterstitial(String location) {
                    super.didCloseInterstitial(location);
                    CCLog.i("ChartBoostInterstitial didCloseInterstitial");
                    // The next interstitial is requested before the action runs, so one may be
                    // cached by the next call.
                    Chartboost.cacheInterstitial("Home Screen");
                    actionAdListener.startAction();
                }

                @Override
                public void didClickInterstitial(String location) {
                    super.didClickInterstitial(location);
                    CCLog.i("ChartBoostInterstitial didClickInterstitial");
                }
            });
            // The flag is cleared just before showing on the UI thread, so isAvailable returns
            // false, and asks for caching, until a new didCacheInterstitial.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isInterstitialReady = false;
                    Chartboost.showInterstitial("Home Screen");
                }
            });

            // True means the show was queued for the UI thread, not that the ad has appeared.
            result = true;
        } else {
            // With nothing cached, the action runs at once and the delegate is left unchanged.
            actionAdListener.startAction();
            result = false;
            CCLog.i("ChartBoostInterstitial noCachedInterstitial");
        }

        return result;
    }

    /**
     * Sets the rewarded video callback and shows the video if one is cached. When the video
     * closes, the callback is told whether the video was completed
     *
     * @param activity       user's activity
     * @param actionAdRewardListener callback is called when the video closes
     * @return return true, if success called , false if video not ready
     */
    @Override
    public boolean showAdRewardWithAction(final Activity activity, final ActionAdRewardListener actionAdRewardListener) {
        isAdRewardCompleted = false;
        boolean result = false;
        CCLog.i("ChartBoostAdReward showWithAction");
        // When no rewarded video is cached, the delegate is left alone, the listener is not
        // called, and the result stays false.
        if (Chartboost.hasRewardedVideo("Home Screen")) {
            CCLog.i("ChartBoostAdReward available");

            // Installs the reward delegate, which also keeps tracking interstitial caching, then
            // shows the video.
            Chartboost.setDelegate(new ChartboostDelegate() {

                @Override
                public void didCacheInterstitial(String location) {
                    super.didCacheInterstitial(location);
                    isInterstitialReady = true;
                }

                @Override
                public void didCloseRewardedVideo(String location) {
                    super.didCloseRewardedVideo(location);
                    CCLog.i("ChartBoostAdReward didCloseRewardedVideo");
                    // Completion must arrive before close: a video watched to the end gives
                    // startActionSuccess("chartboost", 1), while one closed early gives
                    // startActionFailed.
                    if (isAdRewardCompleted) {
                        actionAdRewardListener.startActionSuccess("chartboost", 1);
                    } else {
                        actionAdRewardListener.startActionFailed();
                    }
                }

                @Override
                public void didCompleteRewardedVideo(String location, int reward) {
                    super.didCompleteRewardedVideo(location, reward);
                    CCLog.i("ChartBoostAdReward didCompleteRewardedVideo");
                    isAdRewardCompleted = true;
                }

                // Dismissal and clicks are only logged; the result is reported only when the video
                // closes.
                @Override
                public void didDismissRewardedVideo(String location) {
                    super.didDismissRewardedVideo(location);
                    CCLog.i("ChartBoostAdReward didDismissRewardedVideo");
                }

                @Override
                public void didClickRewardedVideo(String location) {
                    super.didClickRewardedVideo(location);
                    CCLog.i("ChartBoostAdReward didClickRewardedVideo");
                }
            });
            // Shown right away on the calling thread, unlike the interstitial in showWithAction,
            // which goes through runOnUiThread.
            Chartboost.showRewardedVideo("Home Screen");

            result = true;
        } else {
            CCLog.i("ChartBoostAdReward noCachedAdReward");
        }

        return result;
    }
}
