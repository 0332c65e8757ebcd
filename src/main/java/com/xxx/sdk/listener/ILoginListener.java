/*
 * Login result callback. On success it carries the token and its lifetime in seconds.
 */
package com.xxx.sdk.listener;

public interface ILoginListener {
    public void onSuccess(String id, String name, String token, long tokenInvalidTimeSecs);
    public void onFailed(int code, String msg);
}
