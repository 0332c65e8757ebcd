/*
 * Requests runtime permissions and answers an IRequestResultListener per requestCode. Permissions
 * already granted give an immediate onSuccess. Otherwise the listener is stored until the activity
 * forwards onRequestPermissionsResult, which answers it once and drops it.
 */
package com.xxx.sdk.utils;

import android.app.Activity;

import com.xxx.sdk.core.permission.PermissionGen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运行时权限请求，结果按requestCode回调给IRequestResultListener。
 * 游戏需在activity的onRequestPermissionsResult中转给XPlatform.onRequestPermissionsResult。
 */
public class GlobalRequestFactory {

    private static GlobalRequestFactory instance;

    /**
     * Keyed by requestCode. A second request with the same code replaces the first listener, which
     * is then never answered.
     */
    private final Map<Integer, IRequestResultListener> listeners = new HashMap<>();

    public interface IRequestResultListener {
        void onSuccess(int requestCode);

        void onFailed();
    }

    private GlobalRequestFactory() {
    }

    public static synchronized GlobalRequestFactory getInstance() {
        if (instance == null) {
            instance = new GlobalRequestFactory();
        }
        return instance;
    }

    /**
     * 权限都已授予时立即回调onSuccess，否则向系统请求未授予的权限
     */
    public void requestPermission(Activity activity, int requestCode,
                                  IRequestResultListener listener, String... permissions) {
        // When nothing is denied, onSuccess runs synchronously on the caller's thread before this
        // method returns.
        List<String> denied = PermissionGen.deniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            listener.onSuccess(requestCode);
            return;
        }
        synchronized (listeners) {
            listeners.put(requestCode, listener);
        }
        // Only the permissions still denied are requested, so grantResults covers just that
        // subset.
        activity.requestPermissions(denied.toArray(new String[0]), requestCode);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        IRequestResultListener listener;
        synchronized (listeners) {
            // Removing the listener means it is answered at most once. A code with no stored
            // listener is ignored.
            listener = listeners.remove(requestCode);
        }
        if (listener == null) {
            return;
        }
        if (PermissionGen.allGranted(grantResults)) {
            listener.onSuccess(requestCode);
        } else {
            listener.onFailed();
        }
    }
}
