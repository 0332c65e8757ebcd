/*
 * Real-name check result: whether the user is verified and their age, or a failure with no
 * details.
 */
package com.xxx.sdk.listener;

public interface ISDKRealNameListener {
    public void onSuccess(boolean realNameAuth, int age);
    public void onFailed();
}
