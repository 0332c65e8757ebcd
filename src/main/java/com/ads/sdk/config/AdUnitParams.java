/*
 * Holds the rewarded ad unit id from the REWARDED_AD_UNIT_ID property, which is null when that key
 * is absent.
 */
package com.ads.sdk.config;

import java.util.Properties;

public class AdUnitParams {

    private String adUnitId;

    public AdUnitParams(Properties properties) {
        adUnitId = properties.getProperty("REWARDED_AD_UNIT_ID");
    }

    public String getAdUnitId() {
        return adUnitId;
    }

}
