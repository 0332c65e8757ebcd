/*
 * Receives the stages of a rewarded ad: opened, reward earned, closed, or an error code.
 */
package com.ads.sdk.listener;

public interface RewardListener {

    void onReward();

    public void onError(int errorCode);

    public void onAdOpened();

    public void onAdClosed();
}
