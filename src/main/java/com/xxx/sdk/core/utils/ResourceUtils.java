/*
 * Looks up Android resources from strings shaped like "R.type.name", using getIdentifier because
 * there is no R class. The lookup yields views, strings, raw properties files and toast text.
 * runOnUIThread posts work to the main looper.
 */
package com.xxx.sdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 按 "R.类型.名称" 形式的字符串查找资源(没有R类，用getIdentifier)
 */
public class ResourceUtils {

    private static final String STRING_PREFIX = "R.string.";

    /**
     * "R.type.name" 的资源id，找不到时为0
     */
    public static int getResourceID(Context context, String name) {
        if (name == null) {
            return 0;
        }
        // The split limit of 3 keeps later dots in the name: "R.drawable.a.b" gives type
        // "drawable" and name "a.b". "R.string" splits into only two parts, so it returns 0.
        String[] parts = name.split("\\.", 3);
        if (parts.length != 3) {
            return 0;
        }
        // getIdentifier returns 0 when no resource of that type and name exists in the app
        // package.
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    public static String getString(Context context, String name) {
        // An unknown name resolves to id 0, and getString then throws Resources.NotFoundException
        // instead of returning null.
        return context.getResources().getString(getResourceID(context, name));
    }

    public static View getView(Activity activity, String name) {
        return activity.findViewById(getResourceID(activity, name));
    }

    public static View getViewByWindow(Window window, String name) {
        return window.findViewById(getResourceID(window.getContext(), name));
    }

    public static View getViewByParent(View parent, String name) {
        return parent.findViewById(getResourceID(parent.getContext(), name));
    }

    /**
     * 读取raw下的properties文件，资源不存在时抛出异常
     */
    public static Properties getProperties(Context context, String name) throws IOException {
        Properties properties = new Properties();
        // An unknown name gives id 0, so openRawResource throws here.
        InputStream is = context.getResources().openRawResource(getResourceID(context, name));
        try {
            properties.load(is);
        } finally {
            // The stream is closed even when load throws, and the IOException still reaches the
            // caller.
            is.close();
        }
        return properties;
    }

    /**
     * msg是字符串资源名("R.string.x")时显示该资源，否则直接显示msg
     */
    public static void showTip(Context context, String msg) {
        // Only text with the "R.string." prefix is looked up. If a prefixed name matches no
        // resource, the literal text "R.string.x" is shown.
        if (msg != null && msg.startsWith(STRING_PREFIX)) {
            int id = getResourceID(context, msg);
            if (id != 0) {
                showTipStr(context, context.getResources().getString(id));
                return;
            }
        }
        showTipStr(context, msg);
    }

    public static void showTipStr(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void runOnUIThread(Runnable runnable) {
        // A new main-looper Handler is made on each call. The runnable is always queued, even when
        // the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
