/*
 * SDK login result: uid, name and token on success, code and message on failure.
 */
package com.xxx.sdk.listener;

public interface ISDKLoginListener {
    public void onSuccess(String uid, String name, String token);
    public void onFailed(int code, String msg);
}
