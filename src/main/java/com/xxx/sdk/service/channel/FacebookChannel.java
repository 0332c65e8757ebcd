/*
 * Logs the player in through the Facebook login SDK and hands the resulting access token string to
 * the SDK's channel listener. init() must run first: it creates the callback manager and registers
 * one login callback that forwards success, cancel and error to whichever listener the latest
 * getToken() stored. getToken() then starts a fresh login, and the host activity's results come
 * back through onActivityResult, which feeds them into the callback manager.
 */
package com.xxx.sdk.service.channel;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.xxx.sdk.constants.ActivityRequestCode;
import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.listener.IChannelLoginListener;
import com.xxx.sdk.service.SdkManager;

import java.util.Arrays;

public class FacebookChannel implements BaseChannel {
    /**
     * Created in init(); onActivityResult passes every non-Google result through it, so it stays
     * null until init() has run.
     */
    private CallbackManager mCallbackManager;
    private IChannelLoginListener loginListener;

    @Override
    public void getToken(Activity activity, IChannelLoginListener loginListener) {
        this.loginListener = loginListener;
        // Logging out first clears the current session, so each call starts a new login instead of
        // reusing the previous account.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
    }

    @Override
    public void init() {
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("XSDK", "facebook:onSuccess:");
                        loginListener.onSuccess(loginResult.getAccessToken().getToken());
                    }

                    @Override
                    public void onCancel() {
                        // A cancel reports the same failure code as an error, so the listener
                        // cannot tell the two apart.
                        loginListener.onFailed(StateCode.LoginStateCode.CHANNEL_LOGIN_FAIL);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d("XSDK", "facebook:onError", error);
                        loginListener.onFailed(StateCode.LoginStateCode.CHANNEL_LOGIN_FAIL);
                    }
                });
        AppEventsLogger.activateApp(SdkManager.getInstance().getApplication());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results carrying the Google login request code belong to the other channel and are not
        // passed to the callback manager.
        if (requestCode == ActivityRequestCode.GOOGLE_LOGIN.getCode()) {
            return;
        }

        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
