/*
 * Opens any download the page starts with an ACTION_VIEW intent on its URL, leaving it to whatever
 * app handles that link.
 */
package com.xxx.sdk.core.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.xxx.sdk.core.log.Log;

/**
 * 页面中的下载交给浏览器处理
 */
public class SimpleWVDownloadListener implements DownloadListener {

	private Activity activity;

	public SimpleWVDownloadListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		// A failure such as no app handling the URL is logged and swallowed, so the page keeps
		// running.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			Log.e("XSDK", "open download url failed:" + url, e);
		}
	}
}
