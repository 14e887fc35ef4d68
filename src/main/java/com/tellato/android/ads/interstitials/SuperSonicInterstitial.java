/*
 * Tracks whether three mediation formats are ready (interstitial, offerwall and rewarded video)
 * using SDK callbacks, and shows them through the static mediation agent in AdsWrapper. A show
 * method stores the caller's callback in a field. fireTheAction runs and clears that callback when
 * the shown format closes or fails to show. All flags start false and only these callback methods
 * set them, so nothing can be shown until the SDK reports init or load success here.
 */
package com.tellato.android.ads.interstitials;

import android.app.Activity;

import com.tellato.android.ads.ActionAdListener;
import com.tellato.android.ads.AdsWrapper;
import com.tellato.android.ads.CCLog;
import com.tellato.android.ads.EndAdListener;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;

public class SuperSonicInterstitial implements ShowInterstital, ShowInterstitalEnd, InterstitialListener,
        OfferwallListener, RewardedVideoListener {
    boolean available = false;
    boolean availableVideo = false;
    boolean availableOfferwall = false;
    String userId;
    String supersonicAppKey;

    /**
     * These callbacks wait for the next close or show failure. Each is cleared after it runs, so
     * it fires only once.
     */
    ActionAdListener actionAdListener = null;
    EndAdListener clickInterface = null;
    Activity activity = null;

    public SuperSonicInterstitial(Activity activity, String userId, String supersonicAppKey) {
        this.userId = userId;
        this.supersonicAppKey = supersonicAppKey;

        this.activity = activity;
        CCLog.i("SuperSonicInterstitial init interstitial");
    }

    @Override
    public boolean isAvailable() {
        // Available if any of the three formats is ready; show and showEnd need the interstitial
        // itself, while showWithAction shows whichever format is ready.
        return available || availableOfferwall || availableVideo;
    }

    @Override
    public boolean show(Activity activity) {
        if (available) {
            // Any pending action is cleared, so closing this interstitial does not run an action
            // left by an earlier caller.
            actionAdListener = null;
            AdsWrapper.mMediationAgent.showInterstitial();

            // The flag is cleared right after the call. onInterstitialClose loads the next
            // interstitial.
            available = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean showEnd(Activity activity, final EndAdListener clickInterface) {
        CCLog.i("SuperSonicInterstitial show end: " + isAvailable());
        // Only the interstitial counts here, unlike isAvailable. When it is not ready, the
        // callback is not run and false is returned.
        if (available) {
            this.clickInterface = clickInterface;
            AdsWrapper.mMediationAgent.showInterstitial();

            available = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean showWithAction(Activity activity, ActionAdListener actionAdListener) {
        boolean result = false;
        if (isAvailable()) {
            this.actionAdListener = actionAdListener;
            if (available) {
                // Formats are tried in this order: interstitial, then offerwall, then rewarded
                // video.
                AdsWrapper.mMediationAgent.showInterstitial();
            } else if (availableOfferwall) {
                AdsWrapper.mMediationAgent.showOfferwall();
            } else if (availableVideo) {
                AdsWrapper.mMediationAgent.showRewardedVideo();
            }
            // Only the interstitial flag is cleared here; the video flag follows
            // onVideoAvailabilityChanged, and the offerwall can be shown again.
            available = false;
            result = true;
        } else {
            // With no format ready, the action runs at once so the caller's flow continues without
            // an ad.
            actionAdListener.startAction();
        }
        return result;
    }

    /**
     * The action runs before onClick. Both are set to null afterwards, so a later close or failure
     * event finds nothing pending and does nothing.
     */
    private void fireTheAction() {
        if (actionAdListener != null) {
            actionAdListener.startAction();
            actionAdListener = null;
        }
        if (clickInterface != null) {
            clickInterface.onClick();
            clickInterface = null;
        }
    }

    @Override
    public void onInterstitialInitSuccess() {
        // The first interstitial load starts only after init succeeds; later loads follow each
        // close.
        AdsWrapper.mMediationAgent.loadInterstitial();
    }

    @Override
    public void onInterstitialInitFailed(SupersonicError se) {
    }

    @Override
    public void onInterstitialReady() {
        available = true;
    }

    @Override
    public void onInterstitialLoadFailed(SupersonicError se) {
        available = false;
    }

    @Override
    public void onInterstitialOpen() {
    }

    @Override
    public void onInterstitialClose() {
        fireTheAction();
        // The reload starts after the callbacks have run, so the next onInterstitialReady sets
        // available again.
        AdsWrapper.mMediationAgent.loadInterstitial();
    }

    @Override
    public void onInterstitialShowSuccess() {
    }

    @Override
    public void onInterstitialShowFailed(SupersonicError error) {
        // A failed show still runs the pending callbacks so the caller is not left waiting. No new
        // load starts on this path.
        fireTheAction();
    }

    @Override
    public void onInterstitialClick() {
    }

    @Override
    public void onRewardedVideoInitSuccess() {
        // Init success is taken as availability until onVideoAvailabilityChanged updates this
        // flag.
        availableVideo = true;
    }

    @Override
    public void onRewardedVideoInitFail(SupersonicError supersonicError) {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Closing the video runs the pending callbacks, the same way an interstitial close does.
        fireTheAction();
    }

    @Override
    public void onVideoAvailabilityChanged(boolean videoAvailable) {
        availableVideo = videoAvailable;
    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoEnd() {

    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {

    }

    @Override
    public void onRewardedVideoShowFail(SupersonicError supersonicError) {
        fireTheAction();
    }

    @Override
    public void onOfferwallInitSuccess() {
        // Nothing here ever clears this flag, so once init succeeds the offerwall remains a choice
        // for showWithAction.
        availableOfferwall = true;
    }

    @Override
    public void onOfferwallInitFail(SupersonicError supersonicError) {}

    @Override
    public void onOfferwallOpened() {

    }

    @Override
    public void onOfferwallShowFail(SupersonicError supersonicError) {
        fireTheAction();
    }

    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        return false;
    }

    @Override
    public void onGetOfferwallCreditsFail(SupersonicError supersonicError) {

    }

    @Override
    public void onOfferwallClosed() {
        // Closing the offerwall runs whatever callback was stored when it was shown.
        fireTheAction();
    }
}
