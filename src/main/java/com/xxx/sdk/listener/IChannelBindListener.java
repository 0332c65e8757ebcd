/*
 * Callback for the result of binding a channel account, with code and message on failure.
 */
package com.xxx.sdk.listener;

public interface IChannelBindListener {
    public void onSuccess();
    public void onFailed(int code, String msg);
}
