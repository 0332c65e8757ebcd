/*
 * Static wrapper whose only state is the debug flag. Only d checks that flag, and every message
 * goes through String.valueOf, so a null message logs as "null".
 */
package com.xxx.sdk.core.log;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * SDK日志，包装android.util.Log。
 * init之后，debug日志只在应用可调试(debuggable)时输出；警告和错误总是输出。
 */
public class Log {

    private static final String DEFAULT_TAG = "XSDK";

    /**
     * Starts true, so d logs before init runs. init sets it from the application's FLAG_DEBUGGABLE
     * bit, and destroy returns it to true.
     */
    private static boolean debug = true;

    public static void init(Application application) {
        debug = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void destroy() {
        debug = true;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }

    public static void e(Throwable tr) {
        // Uses the default tag. A throwable with no message logs the text "null" together with its
        // stack trace.
        android.util.Log.e(DEFAULT_TAG, String.valueOf(tr.getMessage()), tr);
    }
}
