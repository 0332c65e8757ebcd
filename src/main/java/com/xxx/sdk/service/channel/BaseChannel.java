/*
 * Contract for a third-party login channel: init prepares it, getToken starts login from an
 * activity, and onActivityResult passes results back.
 */
package com.xxx.sdk.service.channel;

import android.app.Activity;
import android.content.Intent;

import com.xxx.sdk.listener.IChannelLoginListener;

/**
 * 第三方登录渠道，由ChannelManager按ChannelType中的类名创建
 */
public interface BaseChannel {
    public void init();

    public void getToken(Activity activity, IChannelLoginListener loginListener);

    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
