package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.internal.FullScreenAdStandIn;

/**
 * Stand-in for the Google Mobile Ads SDK's RewardedAd (an ad service, not rebuilt here): loads on
 * the main looper; when shown it reports shown, the earned reward, then dismissed. The reward is
 * the one AdMob's sample rewarded unit grants: 10 coins.
 */
public class RewardedAd extends FullScreenAdStandIn {

    private static final int REWARD_AMOUNT = 10;
    private static final String REWARD_TYPE = "coins";

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        load(adUnitId, () -> loadCallback.onAdLoaded(new RewardedAd()), loadCallback::onAdFailedToLoad);
    }

    public void show(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener) {
        show(activity, () -> onUserEarnedRewardListener.onUserEarnedReward(new RewardItem() {
            @Override
            public int getAmount() {
                return REWARD_AMOUNT;
            }

            @Override
            public String getType() {
                return REWARD_TYPE;
            }
        }));
    }
}
