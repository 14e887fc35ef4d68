/*
 * Wraps AppLovin's interstitial dialog and its incentivized (rewarded) interstitial. Both are
 * created in initialize, which the constructor and onResume both call, so each call replaces the
 * previous objects. Interstitial readiness is read again from adDialog on every isAvailable call.
 * The class itself is the rewarded preload listener, whose callbacks update availableAdrewards. In
 * a rewarded show, playback end records whether the video was fully watched, the reward listener
 * records verification, and adHidden reports success only when both are set, then preloads again.
 */
package com.tellato.android.ads.interstitials;

import android.app.Activity;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.tellato.android.ads.ActionAdListener;
import com.tellato.android.ads.ActionAdRewardListener;
import com.tellato.android.ads.CCLog;
import com.tellato.android.ads.EndAdListener;

import java.util.Map;

/**
 * Class implements functionality to show AppLovin interstitials
 */
public class ApplovinInterstitial implements AppLovinAdLoadListener, ShowAdReward, ShowInterstital, ShowInterstitalEnd {

    /**
     * Replaced on each initialize; the display listener is swapped per show call.
     */
    private AppLovinInterstitialAdDialog adDialog;
    /**
     * Replaced on each initialize; preloaded with this class as the load listener.
     */
    private AppLovinIncentivizedInterstitial myIncent;
    /**
     * Checks if interstitial is ready
     */
    boolean available = false;

    /**
     * Checks if ad rewards is ready to play
     */
    boolean availableAdrewards = false;

    /**
     * Set when AppLovin has verified the reward
     */
    boolean isRewardVeryfied = false;

    /**
     * Holds the fullyWatched value from the latest playback end; it is reset at the start of each
     * rewarded show.
     */
    boolean isRewardSuccess;

    public ApplovinInterstitial(Activity activity) {
        initialize(activity);
    }

    public void onResume(Activity activity){
        initialize(activity);
    }

    private void initialize(Activity activity) {

        CCLog.i("ApplovinInterstitial init");
        adDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(activity), activity);

        myIncent = AppLovinIncentivizedInterstitial.create(activity);

        // Passing this routes the preload result to adReceived and failedToReceiveAd at the bottom
        // of the class.
        myIncent.preload(this);

        // The flag this listener sets is overwritten by isAvailable, which asks adDialog directly.
        adDialog.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                available = true;
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                CCLog.i("ApplovinInterstitial failedToReceiveAd: " + errorCode);
                available = false;
            }
        });
    }

    /**
     * Checks if interstitial is available
     *
     * @return true if interstitial is available
     */
    @Override
    public boolean isAvailable() {
        // The SDK's readiness replaces the flag on every call, so calling this also refreshes
        // available for the methods that read the field.
        available = adDialog.isAdReadyToDisplay();
        CCLog.i("ApplovinInterstitial available:" + available);
        return available;
    }

    /**
     * Checks if rewarded video is available
     *
     * @return true if rewarded video is available
     */
    @Override
    public boolean isAvailableAdrewards() {
        availableAdrewards = myIncent.isAdReadyToDisplay();
        return availableAdrewards;
    }

    /**
     * Call this method to show interstitial
     *
     * @param activity
     * @return true, Applovin interstitial allways
     */
    @Override
    public boolean show(Activity activity) {
        CCLog.i("ApplovinInterstitial show interstitial");
        // The display listener is cleared first, so a callback attached by an earlier showEnd or
        // showWithAction does not run when this ad is hidden.
        if (isAvailable()) {
            adDialog.setAdDisplayListener(null);
            adDialog.show();
        }
        return true;
    }

    @Override
    public boolean showEnd(Activity activity, final EndAdListener clickInterface) {
        // The isAvailable call inside this log line refreshes available, and the check below reads
        // that value; without it the flag could be stale.
        CCLog.i("ApplovinInterstitial showEnd: " + isAvailable());
        boolean result = false;
        if (available) {
            adDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    CCLog.i("ApplovinInterstitial adDisplayed: " + appLovinAd.getType().getLabel());
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    CCLog.i("ApplovinInterstitial adHidden: " + appLovinAd.getType().getLabel());
                    clickInterface.onClick();
                }
            });
            adDialog.show();
            // Cleared after show; the next isAvailable call recomputes it from the SDK.
            available = false;
            result = true;
        }
        return result;
    }

    /**
     * Call this method when you will show interstitial ad
     *
     * @param activity          activity
     * @param actionAdListener callback action
     * @return true when shows interstitial, false otherwise
     */
    @Override
    public boolean showWithAction(Activity activity, final ActionAdListener actionAdListener) {
        CCLog.i("ApplovinInterstitial showWithAction: " + isAvailable());
        // Every branch runs startAction: when the ad is hidden, right after dismissing an ad that
        // is already showing, or at once when no ad is ready.
        if (isAvailable()) {
            if (!adDialog.isShowing()) {
                adDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd appLovinAd) {
                        CCLog.i("ApplovinInterstitial adDisplayed: " + appLovinAd.getType().getLabel());
                    }

                    @Override
                    public void adHidden(AppLovinAd appLovinAd) {
                        CCLog.i("ApplovinInterstitial adHidden: " + appLovinAd.getType().getLabel());
                        actionAdListener.startAction();
                    }


                });
                adDialog.show();
                return true;
            } else {
                CCLog.i("ApplovinInterstitial AdDialog is showing, trying to dismiss");
                adDialog.dismiss();
                actionAdListener.startAction();
            }
        } else {
            CCLog.i("ApplovinInterstitial not available");
            actionAdListener.startAction();
        }
        // Reached only when no new ad was shown.
        return false;
    }

    /**
     * Shows rewarded video to user if it is ready. When the video is hidden, the callback is told
     * whether the reward was earned
     *
     * @param activity       user's activity
     * @param actionAdRewardListener callback is called when the video is hidden
     * @return always false
     */
    @Override
    public boolean showAdRewardWithAction(Activity activity, final ActionAdRewardListener actionAdRewardListener) {
        CCLog.i("ApplovinInterstitial adReward show: " + availableAdrewards);

        // Reset on each call, so the outcome of an earlier video cannot leak into this one.
        isRewardSuccess = false;
        isRewardVeryfied = false;

        // Asks myIncent directly rather than availableAdrewards; when it is not ready, nothing is
        // shown and the listener is never called.
        if (myIncent.isAdReadyToDisplay()) {
            myIncent.show(activity, new AppLovinAdRewardListener() {
                @Override
                public void userRewardVerified(AppLovinAd ad, Map response) {
                    CCLog.i("ApplovinInterstitial adReward: userRewardVerified " + response.toString());
                    isRewardVeryfied = true;
                }

                // Over quota, rejection, failed validation and a declined view are only logged and
                // leave isRewardVeryfied false, so adHidden reports failure.
                @Override
                public void userOverQuota(AppLovinAd ad, Map response) {
                    CCLog.i("ApplovinInterstitial adReward: userOverQuota " + response.toString());
                }

                @Override
                public void userRewardRejected(AppLovinAd ad, Map response) {
                    CCLog.i("ApplovinInterstitial adReward: userRewardRejected " + response.toString());
                }

                @Override
                public void validationRequestFailed(AppLovinAd ad, int responseCode) {
                    CCLog.i("ApplovinInterstitial adReward: validationRequestFailed " + responseCode);
                }

                @Override
                public void userDeclinedToViewAd(AppLovinAd ad) {
                    CCLog.i("ApplovinInterstitial adReward: userRewardRejected");
                }
            }, new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(AppLovinAd ad) {
                    CCLog.i("ApplovinInterstitial adReward: playback begin");
                }

                @Override
                public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                    CCLog.i("ApplovinInterstitial adReward: playback end: " + percentViewed + " " + fullyWatched);
                    // Only the watch result is kept here; verification may still arrive later and
                    // is checked in adHidden.
                    isRewardSuccess = fullyWatched;
                }
            }, new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    CCLog.i("ApplovinInterstitial adReward: adDisplayed");
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    CCLog.i("ApplovinInterstitial adReward: adHidden");
                    // adHidden reports the outcome, since it follows playback end: the reward
                    // counts only if verified and fully watched; then the next rewarded video is
                    // preloaded.
                    if (isRewardSuccess && isRewardVeryfied) {
                        actionAdRewardListener.startActionSuccess("applovin", 1);
                    } else {
                        actionAdRewardListener.startActionFailed();
                    }
                    myIncent.preload(ApplovinInterstitial.this);
                }
            });
        }

        // Returns false even when the video was shown; the outcome reaches the caller only through
        // the listener.
        return false;
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        CCLog.i("ApplovinInterstitial adReceived rewards: " + appLovinAd.getType().getLabel());
        availableAdrewards = true;
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        availableAdrewards = false;
        CCLog.i("ApplovinInterstitial failedToReceiveAd rewards: " + errorCode);
    }
}
