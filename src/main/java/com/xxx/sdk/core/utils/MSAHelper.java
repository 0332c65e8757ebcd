/*
 * Reads the device identifiers oaid, vaid and aaid through the MSA IdSdk and hands them to an
 * IMSAListener. initInApplication runs IdSdk.init with the Application and only logs a warning
 * when it fails. getDeviceIds then asks for the ids and receives them in a callback.
 */
package com.xxx.sdk.core.utils;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.bun.miitmdid.IdSdk;
import com.xxx.sdk.core.log.Log;

/**
 * 通过MSA设备标识SDK获取oaid/vaid/aaid
 */
public class MSAHelper {

    private static MSAHelper instance;

    public interface IMSAListener {
        void onSuccess(String oaid, String vaid, String aaid);

        void onFailed(String msg);
    }

    private MSAHelper() {
    }

    public static synchronized MSAHelper getInstance() {
        if (instance == null) {
            instance = new MSAHelper();
        }
        return instance;
    }

    public void initInApplication(Application application) {
        if (!IdSdk.init(application)) {
            Log.w("XSDK", "msa sdk init failed");
        }
    }

    public void getDeviceIds(Activity activity, final IMSAListener listener) {
        int code = IdSdk.getIds(activity.getApplicationContext(), new IdSdk.IdListener() {
            @Override
            public void onIds(boolean supported, String oaid, String vaid, String aaid) {
                // A device that reports support but gives an empty oaid still counts as a failure.
                // vaid and aaid are passed on without any check.
                if (supported && !TextUtils.isEmpty(oaid)) {
                    listener.onSuccess(oaid, vaid, aaid);
                } else {
                    listener.onFailed("device ids not supported");
                }
            }
        });
        // A return code other than IdSdk.OK is reported through onFailed here, apart from the
        // onIds callback above.
        if (code != IdSdk.OK) {
            Log.d("XSDK", "get device ids failed. code:" + code);
            listener.onFailed("get device ids failed. code:" + code);
        }
    }
}
