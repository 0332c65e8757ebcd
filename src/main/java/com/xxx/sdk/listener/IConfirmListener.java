/*
 * Callback for a two-way choice: onConfirm when accepted, onCancel when declined.
 */
package com.xxx.sdk.listener;

public interface IConfirmListener {
    public void onConfirm();
    public void onCancel();
}
