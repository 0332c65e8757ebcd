/*
 * Callback that delivers an OnlineInfo on success, or a failure with no details.
 */
package com.xxx.sdk.listener;

import com.xxx.sdk.data.OnlineInfo;

public interface IOnlineResultListener {
    public void onSuccess(OnlineInfo info);
    public void onFailed();
}
