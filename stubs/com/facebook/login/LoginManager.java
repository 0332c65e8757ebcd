// Stand-in for the Facebook SDK's LoginManager. A login starts the Facebook login screen's
// Intent (action "com.facebook.login.LOGIN", string-list extra "permissions") for result with
// request code 0xFACE (64206); no such screen exists here, so the result is whatever activity
// result the host then gets for that code, handed to the CallbackManager:
// RESULT_OK with a string extra "access_token" -> onSuccess, RESULT_CANCELED -> onCancel,
// anything else (or RESULT_OK without a token) -> onError. No session is kept.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final int LOGIN_REQUEST_CODE = 0xFACE;
    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        // No Facebook session is kept by this stand-in.
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.login.LOGIN");
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return;
                }
                String token = data == null ? null : data.getStringExtra("access_token");
                if (resultCode == Activity.RESULT_OK && token != null && !token.isEmpty()) {
                    callback.onSuccess(new LoginResult(new AccessToken(token)));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onError(new FacebookException("login result has no access token"));
                } else {
                    callback.onError(new FacebookException("login failed, result code " + resultCode));
                }
            }
        });
    }
}
