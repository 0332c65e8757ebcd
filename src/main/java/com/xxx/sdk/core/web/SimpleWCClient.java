/*
 * Sends page JavaScript alerts to an IJsAlertListener instead of the WebView's dialog.
 */
package com.xxx.sdk.core.web;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 把页面的js alert交给IJsAlertListener处理，不显示系统对话框。
 */
public class SimpleWCClient extends WebChromeClient {

	private IJsAlertListener listener;

	public SimpleWCClient(IJsAlertListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// With no listener, the WebView's default alert handling applies.
		if (listener == null) {
			return super.onJsAlert(view, url, message, result);
		}
		listener.onJsAlert(message, result);
		// Returning true tells the WebView the alert was handled, so the listener must answer the
		// JsResult.
		return true;
	}
}
