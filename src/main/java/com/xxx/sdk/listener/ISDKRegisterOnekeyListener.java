/*
 * One-key registration result: the new account, its credentials and the token lifetime in seconds,
 * or an int error code.
 */
package com.xxx.sdk.listener;

public interface ISDKRegisterOnekeyListener {
    public void onSuccess(String id, String name, String token, String loginName, String password,
                          long tokenInvalidTimeSecs);
    public void onFailed(int code);
}
