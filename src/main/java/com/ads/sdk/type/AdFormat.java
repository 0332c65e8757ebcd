package com.ads.sdk.type;

/**
 * 广告格式，区别于AdNetwork
 */
public enum  AdFormat {
    /**
     * mediation.admob.AdController.showAd acts only on REWARDED. DEFAUL does nothing there.
     */
    DEFAUL,
    REWARDED
}
