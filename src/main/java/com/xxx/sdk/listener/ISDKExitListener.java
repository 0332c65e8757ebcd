/*
 * Callback for the exit prompt: onExit when the player confirms, onCancel when they stay.
 */
package com.xxx.sdk.listener;

public interface ISDKExitListener {
    public void onExit();
    public void onCancel();
}
