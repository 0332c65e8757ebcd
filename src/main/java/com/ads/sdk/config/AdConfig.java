/*
 * Reads the SDK settings from a Properties set once, at construction: the debug flag, the number
 * of rewarded ad slots to cache, and the failure count that stops a slot from reloading on its
 * own.
 */
package com.ads.sdk.config;

import com.ads.sdk.AdController;

import java.util.Properties;

public class AdConfig {

    private String debug;

    //缓存数量
    private int cacheNumber;

    //加载失败次数达到此值时重新加载广告
    private int cacheFailReloadTimes;

    private AdController controller;

    public AdConfig(AdController controller,Properties properties) {
        debug = properties.getProperty("IS_DEBUG");
        // Integer.parseInt throws NumberFormatException here if CACHE_NUMBER or
        // CACHE_FAIL_RELOAD_TIMES is absent or not a number.
        cacheNumber = Integer.parseInt(properties.getProperty("CACHE_NUMBER"));
        cacheFailReloadTimes = Integer.parseInt(properties.getProperty("CACHE_FAIL_RELOAD_TIMES"));
        this.controller=controller;
    }

    public boolean isDebug(){
        // The match is case-sensitive, so only the exact value "true" turns debug on.
        return this.debug.equals("true");
    }

    public int getCacheNumber() {
        return cacheNumber;
    }

    public int getCacheFailReloadTimes() {
        return cacheFailReloadTimes;
    }
}
