/*
 * Callback for a channel login: auth token on success, int code on failure.
 */
package com.xxx.sdk.listener;

public interface IChannelLoginListener {
    // 成功
    public void onSuccess(String authToken);
    // 失败
    public void onFailed(int code);
}
