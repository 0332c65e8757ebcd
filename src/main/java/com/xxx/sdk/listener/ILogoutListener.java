/*
 * Callback with one notification that the user has logged out.
 */
package com.xxx.sdk.listener;

public interface ILogoutListener {
    public void onLogout();
}
