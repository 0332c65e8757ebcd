// Stand-in for AdMob's RewardedAdLoadCallback: told whether a rewarded ad loaded.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    /** errorCode: see RewardedAd. */
    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
