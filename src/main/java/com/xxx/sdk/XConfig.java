/*
 * Immutable holder of the app id, app key and landscape flag. initFail treats a null or
 * zero-length id or key as invalid, while a string of only spaces passes.
 */
package com.xxx.sdk;

import android.text.TextUtils;

/**
 * 游戏接入参数，由游戏创建后传给XPlatform.init
 */
public class XConfig {
	private String appId;
	private String appKey;
	private boolean landscape;

	public XConfig(String appId, String appKey, boolean landscape) {
		this.appId = appId;
		this.appKey = appKey;
		this.landscape = landscape;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public boolean isLandscape() {
		return landscape;
	}

	/**
	 * 缺少appId或appKey时初始化失败
	 */
	public boolean initFail() {
		return TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey);
	}
}
