package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the Google Mobile Ads SDK's RewardItem (an ad service, not rebuilt here): the reward
 * a watched rewarded ad grants.
 */
public interface RewardItem {
    int getAmount();

    String getType();
}
