package com.tellato.android.ads;

/**
 * Result of showing a rewarded ad: the reward the user earned, or that no ad could be shown.
 */
public interface ActionAdRewardListener {
    /**
     * Type and amount are passed as the ad network reports them.
     */
    void startActionSuccess(String rewardType, int rewardAmount);

    void startActionFailed();
}
