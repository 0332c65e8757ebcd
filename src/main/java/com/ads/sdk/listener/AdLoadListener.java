/*
 * Callback that names the ad network whose ad has just finished loading.
 */
package com.ads.sdk.listener;

import com.ads.sdk.type.AdNetwork;

/**
 * 广告加载回调
 */
public interface AdLoadListener {

    void onAdLoaded(AdNetwork network);

}
