/*
 * Shows a web page on a portrait screen with a title bar, taking the page title and address from
 * the launching Intent's "title" and "url" extras. onCreate sets the layout, then builds the
 * WebView, which starts loading the page, and then wires the title bar. Page loading drives
 * SdkManager's progress indicator, and JavaScript alerts become tips. Page scripts can copy text
 * to the clipboard through an object named platform.
 */
package com.xxx.sdk.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.core.web.IJsAlertListener;
import com.xxx.sdk.core.web.IWebPageListener;
import com.xxx.sdk.core.web.SimpleWCClient;
import com.xxx.sdk.core.web.SimpleWVClient;
import com.xxx.sdk.core.web.SimpleWVDownloadListener;
import com.xxx.sdk.service.SdkManager;

public class GiftCenterActivity extends Activity {
	/**
	 * Set in initWebView; the back button's click handler reads it to step through page history.
	 */
	private WebView webview;
	/**
	 * Both are read from the Intent in onCreate before use, and stay null if the extra is missing.
	 */
	private String url;
	private String title;

	private void finishPage() {
		this.finish();
	}

	private void initTitle() {
		ResourceUtils.getView(this, "R.id.x_u_titlebar")
				.setVisibility(View.VISIBLE);
		((TextView) ResourceUtils.getView(this, "R.id.x_u_title"))
				.setText(title);
		LinearLayout back = (LinearLayout) ResourceUtils.getView(this,
				"R.id.x_u_back");
		LinearLayout backgame = (LinearLayout) ResourceUtils.getView(this,
				"R.id.x_u_backgame");
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back steps back one page while history exists and closes the screen only when no
				// history is left; backgame always closes it.
				if (webview.canGoBack()) {
					webview.goBack();
				} else {
					finishPage();
				}
			}
		});
		backgame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishPage();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// Views are looked up by resource name strings through ResourceUtils rather than by
		// generated ids.
		webview = (WebView) ResourceUtils.getView(GiftCenterActivity.this,
				"R.id.x_u_webaccount");
		WebSettings webSettings = webview.getSettings();
		// JavaScript must be on for the platform object to be callable. LOAD_NO_CACHE makes each
		// load fetch from the network, and DOM storage stays off.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(false);

		// Only the method marked @JavascriptInterface, copyToClipboard, is exposed to page scripts
		// as platform.copyToClipboard(text).
		webview.addJavascriptInterface(new JsCallInterface(), "platform");
		SimpleWVClient client = new SimpleWVClient(new IWebPageListener() {

			// No handling is done here for a failed load.
			@Override
			public void onReceivedError(int errorCode, String description,
                                        String failingUrl) {

			}

			@Override
			public void onPageStarted() {
				SdkManager.getInstance().showProgress(GiftCenterActivity.this,false);
			}

			@Override
			public void onPageFinished() {
				SdkManager.getInstance().hideProgress();
			}
		});
		webview.setWebViewClient(client);

		SimpleWCClient chromeClient = new SimpleWCClient(
				new IJsAlertListener(){

					@Override
					public void onJsAlert(String message, JsResult result) {
						ResourceUtils.showTipStr(GiftCenterActivity.this, message);
						// Confirming right after the tip is shown completes the page's alert call,
						// so its script does not wait on a dialog.
						result.confirm();
					}

				});
		webview.setWebChromeClient(chromeClient);
		webview.setDownloadListener(new SimpleWVDownloadListener(
				GiftCenterActivity.this));
		webview.loadUrl(url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getResourceID(this,
				"R.layout.x_usercenter_webview"));
		// The screen is held in portrait, following the sensor between upright and upside-down.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		Intent intent = this.getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		Log.d("XSDK", "user center title:" + title + ";url:" + url);
		// initWebView runs first, so the webview field that the back button uses is set before the
		// title bar is wired.
		initWebView();
		initTitle();
	}

	public class JsCallInterface {
		@JavascriptInterface
		public void copyToClipboard(String text) {
			// The copied text is written to the log before it is placed on the clipboard and a
			// confirmation toast is shown.
			Log.d("XSDK", "copyToClipboard:" + text);
			GUtils.copyToClipboard(GiftCenterActivity.this, text);
			Toast.makeText(
					GiftCenterActivity.this,
					ResourceUtils.getString(GiftCenterActivity.this,
							"R.string.x_copy_success"), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the progress indicator so that one shown by onPageStarted does not outlive the
		// screen if the page never finished loading.
		SdkManager.getInstance().hideProgress();
	}
}
