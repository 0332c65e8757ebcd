/*
 * Schedules a token refresh on GlobalTimer shortly before the token expires. On success it stores
 * the new token in DataManager's current user and saved list, then schedules the next refresh from
 * the new lifetime. Only one refresh is pending at a time because all tasks share one timer key.
 */
package com.xxx.sdk.service;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.ILoginListener;
import com.xxx.sdk.utils.GlobalTimer;

/**
 * 登录后在token过期前刷新token，并更新当前用户和本地保存的token
 */
public class TokenRefresher {

    /**
     * The single shared key means a new addRefreshTask always replaces the pending refresh, even
     * one for another uid.
     */
    private static final String TKEY_REFRESH = "token_refresh";

    /**
     * 提前刷新的秒数
     */
    private static final long REFRESH_AHEAD_SECS = 60;

    public static void addRefreshTask(final String uid, final String token, long expireSecs) {
        // The refresh runs REFRESH_AHEAD_SECS before expiry and at least 1 second from now.
        // Example: expireSecs 7200 gives a delay of 7140; expireSecs 30 gives max(1, -30) = 1.
        int delay = (int) Math.max(1, expireSecs - REFRESH_AHEAD_SECS);
        // The pending refresh is cancelled before the new one is queued under the same key.
        GlobalTimer.getInstance().remove(TKEY_REFRESH);
        GlobalTimer.getInstance().delayRun(TKEY_REFRESH, delay, new GlobalTimer.TTimerRunnable() {
            @Override
            public void onLeftTimeChanged(GlobalTimer.TDelayTask task) {
            }

            @Override
            public void run() {
                refresh(uid, token);
            }
        });
    }

    /**
     * 当前登录用户为uid时返回它，否则返回null
     */
    private static SimpleUser loggedIn(String uid) {
        SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
        return user != null && user.getId().equals(uid) ? user : null;
    }

    private static void refresh(final String uid, String token) {
        if (loggedIn(uid) == null) {
            return; // that user logged out: the saved token stays the one of the next login
        }
        // The uid check is repeated in the callback, since the user may log out or switch while
        // the request is running.
        LoginManager.getInstance().refreshToken(uid, token, new ILoginListener() {
            @Override
            public void onSuccess(String id, String name, String newToken, long expireSecs) {
                SimpleUser user = loggedIn(uid);
                if (user == null) {
                    return;
                }
                // The in-memory user and the saved list both get newToken. The saved entry moves
                // to the front of the list, marked selected.
                DataManager.getInstance().setCurrLoginedUser(uid, user.getTypeName(), user.getUsername(),
                        user.getPassword(), newToken);
                DataManager.getInstance().addLoginedUser(SdkManager.getInstance().getContext(), uid,
                        user.getTypeName(), user.getUsername(), user.getPassword(), newToken, true);
                addRefreshTask(uid, newToken, expireSecs);
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failed refresh schedules no retry, so refreshing stops until addRefreshTask is
                // called again.
                Log.e("XSDK", "refresh token failed. code:" + code + ";msg:" + msg);
            }
        });
    }
}
