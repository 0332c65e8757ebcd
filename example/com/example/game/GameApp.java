package com.example.game;

import android.app.Application;

import com.xxx.sdk.XPlatform;

/** The example game's Application: the SDK is set up once per process. */
public class GameApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        XPlatform.getInstance().onApplicationCreate(this);
    }
}
