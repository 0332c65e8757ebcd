/*
 * Generic result callback: success with no data, or failure with an int code.
 */
package com.xxx.sdk.listener;

public interface ISDKListener {
    public void onSuccess();
    public void onFailed(int code);
}
