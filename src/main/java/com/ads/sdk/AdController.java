package com.ads.sdk;

/**
 * 由接入广告SDK的游戏实现并传给AdSdk.init，SDK只保存它
 */
public interface AdController {
}
