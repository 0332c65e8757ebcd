/*
 * Callback with one notification that the pay plugin is installed.
 */
package com.xxx.sdk.listener;

public interface IPayPluginInstalledListener {
    public void onInstalled();
}
