/*
 * Payment result callback: an order info string on success, an int code on failure.
 */
package com.xxx.sdk.listener;

public interface ISDKPayListener {
    public void onSuccess(String orderInfo);
    public void onFailed(int code);
}
