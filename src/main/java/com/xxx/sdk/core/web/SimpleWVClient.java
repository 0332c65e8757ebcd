/*
 * Forwards WebView page start, finish and error events to an optional IWebPageListener after
 * logging each one. For start and finish it passes no arguments, and for errors only the code,
 * description and URL, never the WebView. SSL certificate errors are logged and the load is
 * cancelled, and navigation to any URL is always left to the WebView.
 */
package com.xxx.sdk.core.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xxx.sdk.core.log.Log;

/**
 * 只添加了非常简单的监听，实际应用中可以根据工程项目设计添加需要的监听。
 *
 */
public class SimpleWVClient extends WebViewClient {
	private static final String TAG = "SimpleWVClient";

	/**
	 * May be null. Each forwarding callback checks it first, so the client still logs events when
	 * no listener is given.
	 */
	private IWebPageListener listener;

	public SimpleWVClient(final IWebPageListener listener) {
		this.listener = listener;
	}

	@Override
	public void onLoadResource(WebView view, String url) {		
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {	
		super.onPageFinished(view, url);
		Log.d(TAG, "----->onPageFinished");
		if (listener != null) {
			listener.onPageFinished();
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		Log.d(TAG, "----->onPageStarted:" + url);
		if (listener != null) {
			listener.onPageStarted();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {	
		super.onReceivedError(view, errorCode, description, failingUrl);
		Log.d(TAG, "----->onReceivedError." + errorCode + ";msg:" + description + ";url:" + failingUrl);
		if (listener != null) {
			listener.onReceivedError(errorCode, description, failingUrl);
		}
	}

	/**
	 * The listener is not notified here and the base method is not called, so the cancel below
	 * alone decides the outcome.
	 */
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		android.util.Log.e("web","页面加载ssl onReceivedSslError = " + error.toString());
		handler.cancel();// 证书校验失败时中止加载
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {		
		return false;// 由WebView自行加载本URL，如果替换成true，说明用自己的代码处理打开连接
	}

}
