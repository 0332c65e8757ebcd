/*
 * Declares the callback that gets a page's JavaScript alert and the JsResult it must answer.
 */
package com.xxx.sdk.core.web;

import android.webkit.JsResult;

/**
 * 页面js alert回调。实现方必须调用result.confirm()或cancel()。
 */
public interface IJsAlertListener {

	void onJsAlert(String message, JsResult result);
}
