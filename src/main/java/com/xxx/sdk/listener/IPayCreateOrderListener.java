/*
 * Order-creation callback: order id and pay data on success, nothing on failure.
 */
package com.xxx.sdk.listener;

public interface IPayCreateOrderListener {
    public void onSuccess(String sdkOrderId, String payData);
    public void onFailed();
}
