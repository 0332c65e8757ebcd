/*
 * Admob side of the SDK, kept as a singleton. init starts the Google Mobile Ads SDK, reads the ad
 * unit id from R.raw.a_admob_params, reports success, and then fills a RewardedAdCache that sends
 * loaded ads to the AdLoadListener. showAd passes REWARDED requests to that cache and does nothing
 * for other formats. The same cache object is used for every init call.
 */
package com.ads.sdk.mediation.admob;

import android.app.Activity;
import android.util.Log;

import com.ads.sdk.config.AdConfig;
import com.ads.sdk.config.AdUnitParams;
import com.ads.sdk.listener.AdLoadListener;
import com.ads.sdk.listener.InitListener;
import com.ads.sdk.listener.RewardListener;
import com.ads.sdk.mediation.admob.rewarded.RewardedAdCache;
import com.ads.sdk.type.AdFormat;
import com.ads.sdk.util.ResourceUtil;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Properties;

public class AdController {

    private AdUnitParams params;
    private AdConfig config;
    private Activity activity;

    private static AdController instance;
    private RewardedAdCache rewardedCache = new RewardedAdCache();

    public static AdController getInstance() {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

    //初始化广告缓存
    private void initRewardedCache(AdLoadListener callback) {
        rewardedCache.init(activity, config,params, callback);
    }

    public void init(Activity activity, AdConfig config, final InitListener listener, AdLoadListener callback) {
        this.activity = activity;
        this.config = config;

        //谷歌广告的初始化
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        Properties properties;
        try {
            properties = ResourceUtil.loadProperties(activity, "R.raw.a_admob_params");
        } catch (Exception e) {
            Log.e("KuAd", "init:", e);
            // If this resource can't be read, the method returns without calling the listener, so
            // neither onSuccess nor onFail is reported.
            return;
        }
        params = new AdUnitParams(properties);

        // Success is reported before any ad loads. Loaded ads are reported later through the
        // callback.
        listener.onSuccess();

        this.initRewardedCache(callback);
    }

    public void showAd(RewardListener listener,AdFormat format) {

        switch (format) {
            case REWARDED:
                rewardedCache.show(listener);
                break;
        }

    }
}
