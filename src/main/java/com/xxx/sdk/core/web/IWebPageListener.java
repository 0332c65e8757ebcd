/*
 * Callback contract for page load start, finish and failure, with the error details.
 */
package com.xxx.sdk.core.web;

public interface IWebPageListener {
	public void onPageStarted();
	public void onPageFinished();
	public void onReceivedError(final int errorCode,
						final String description,
						final String failingUrl);
}
