// Stand-in for AdMob's RewardedAd: a rewarded ad of one ad unit. With no ad network here, a
// load succeeds for any non-empty unit id (fails with ERROR_INVALID_REQUEST for an empty one),
// and showing it opens, rewards the watcher (1 "coins") and closes. An ad shows once: showing
// it again, or before it loaded, fails. All callbacks arrive on the main looper.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    /** Load error: the request was invalid (empty ad unit id). */
    private static final int ERROR_INVALID_REQUEST = 1;
    /** Show error: the ad was already shown. */
    private static final int ERROR_AD_REUSED = 1;
    /** Show error: the ad is not loaded yet. */
    private static final int ERROR_NOT_READY = 2;

    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean shown;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** True once loaded, until shown. */
    public boolean isLoaded() {
        return loaded && !shown;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    callback.onRewardedAdFailedToLoad(ERROR_INVALID_REQUEST);
                    return;
                }
                loaded = true;
                callback.onRewardedAdLoaded();
            }
        });
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        final int error = shown ? ERROR_AD_REUSED : (loaded ? 0 : ERROR_NOT_READY);
        shown = shown || loaded;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != 0) {
                    callback.onRewardedAdFailedToShow(error);
                    return;
                }
                callback.onRewardedAdOpened();
                callback.onUserEarnedReward(new RewardItem());
                callback.onRewardedAdClosed();
            }
        });
    }
}
