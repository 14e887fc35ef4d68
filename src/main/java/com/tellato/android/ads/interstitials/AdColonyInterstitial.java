/*
 * Wraps one zone's interstitial behind ShowInterstital and ShowInterstitalEnd. The constructor
 * builds a listener whose onRequestFilled stores the delivered ad and sets available, then calls
 * refreshInterstitial, which clears available and passes the zone id and that listener to b.a. The
 * show methods act only when an ad is stored and available is set: they call a() on the stored ad
 * and refresh right away so a new ad can fill. The showEnd and showWithAction variants first pass
 * the ad a second h whose onClosed runs the caller's callback and refreshes once more if nothing
 * has filled. isAvailable simply reports the shared available flag.
 */
package com.tellato.android.ads.interstitials;

import android.app.Activity;

import com.adcolony.sdk.b;
import com.adcolony.sdk.c;
import com.adcolony.sdk.g;
import com.adcolony.sdk.h;
import com.adcolony.sdk.u;
import com.tellato.android.ads.ActionAdListener;
import com.tellato.android.ads.CCLog;
import com.tellato.android.ads.EndAdListener;

public class AdColonyInterstitial implements ShowInterstital, ShowInterstitalEnd {

    private final String adColonyZoneId;
    private final String adColonyAdrewardsZoneId;
    /**
     * Holds the last ad given to onRequestFilled; it is kept after showing, so the available flag,
     * not this null check, decides whether it is shown again.
     */
    private g adColonyInterstitial;
    private com.adcolony.sdk.g adColonyAdReward;
    private h adColonyInterstitialRewardListener;
    /**
     * Set only by the constructor's fill listener and cleared by each refresh, so isAvailable
     * reads false from a request until its fill arrives.
     */
    boolean available = false;
    boolean availableAdrewards = false;
    private h adColonyInterstitialListener;

    public AdColonyInterstitial(String adColonyZoneId, String adColonyAdrewardsZoneId) {
        this.adColonyZoneId = adColonyZoneId;
        this.adColonyAdrewardsZoneId = adColonyAdrewardsZoneId;
        CCLog.i("AdColonyInterstitial init");
        CCLog.i("AdColony interstiial id: " + adColonyZoneId);

        adColonyInterstitialListener = new h() {
            @Override
            public void onRequestNotFilled(com.adcolony.sdk.u zone) {
                // Ad request was not filled
                super.onRequestNotFilled(zone);
                CCLog.i("AdColonyInterstitial not received, zone: " + zone.a());
            }

            @Override
            public void onRequestFilled(com.adcolony.sdk.g ad) {
                CCLog.i("AdColonyInterstitial received");
                adColonyInterstitial = ad;
                available = true;
            }
        };

        refreshInterstitial(adColonyZoneId);
    }

    private void refreshAdrewards(String adColonyAdrewardsZoneId) {
        c mAdOptions = new c().a(true).b(true);
        availableAdrewards = false;
        b.a(adColonyAdrewardsZoneId, adColonyInterstitialRewardListener, mAdOptions);
    }

    private void refreshInterstitial(String adColonyZoneId) {
        // Cleared before calling b.a so callers see no ad until the listener's onRequestFilled
        // reports a fill for this request.
        available = false;
        b.a(adColonyZoneId, adColonyInterstitialListener);
    }


    @Override
    public boolean isAvailable() {
        CCLog.i("AdColonyInterstitial available:" + available);
        return this.available;
    }

    /**
     * Show ad.
     */
    @Override
    public boolean show(Activity activity) {
        CCLog.i("AdColonyInterstitial show interstitial");
        // Needs both a stored ad and the flag; the method returns true whether or not anything was
        // shown.
        if (available && adColonyInterstitial != null) {
            adColonyInterstitial.a();

            refreshInterstitial(adColonyZoneId);
        }

        return true;
    }


    /**
     * Shows interstitial with event handler. Button or any other action will be fired on ad closed event
     */
    @Override
    public boolean showEnd(final Activity activity, final EndAdListener clickInterface) {
        boolean result = false;
        CCLog.i("AdColonyInterstitial showEnd: " + available);
        // Cleared before a() so a second call while this ad is up finds nothing to show.
        if (available && adColonyInterstitial != null) {
            available = false;
            // This listener's onRequestFilled is empty, so fills reported to it leave available
            // unchanged; only the constructor's listener sets it.
            adColonyInterstitial.a(new h() {
                @Override
                public void onClosed(com.adcolony.sdk.g ad) {
                    super.onClosed(ad);
                    if (clickInterface != null) {
                        clickInterface.onClick();
                    }

                    // A second refresh after close, only if the one right after showing has not
                    // already filled.
                    if (!available) {
                        refreshInterstitial(adColonyZoneId);
                    }
                }

                @Override
                public void onRequestFilled(com.adcolony.sdk.g ad) {
                }
            });

            adColonyInterstitial.a();

            // Requests the next ad while this one is on screen; if it fills before close, the
            // onClosed check skips a second request.
            refreshInterstitial(adColonyZoneId);
            result = true;
        }
        return result;
    }

    @Override
    public boolean showWithAction(final Activity activity, final ActionAdListener actionAdListener) {
        boolean result = false;
        CCLog.i("AdColonyInterstitial showWithAction: " + available);
        // Same sequence as showEnd, except onClosed calls startAction on the listener instead of
        // onClick.
        if (available && adColonyInterstitial != null) {
            available = false;
            adColonyInterstitial.a(new h() {
                @Override
                public void onClosed(com.adcolony.sdk.g ad) {
                    super.onClosed(ad);
                    if (actionAdListener != null) {
                        actionAdListener.startAction();
                    }

                    // Refreshes again on close unless the request made right after showing has
                    // already filled.
                    if (!available) {
                        refreshInterstitial(adColonyZoneId);
                    }
                }

                @Override
                public void onRequestFilled(com.adcolony.sdk.g ad) {
                }
            });

            adColonyInterstitial.a();

            refreshInterstitial(adColonyZoneId);
            result = true;
        }
        return result;
    }
}
