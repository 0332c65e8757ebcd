/*
 * Package queries built on one private lookup that returns null for a package that is not
 * installed, plus an asset copy and an ImageView alpha setter. The version getters turn a missing
 * package into 0 or the empty string, so they never return null.
 */
package com.xxx.sdk.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * apk相关工具
 */
public class ApkHelper {

    /**
     * 没有安装时返回0
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 没有安装时返回""
     */
    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static boolean isApkInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /**
     * 把assets下的文件复制到 dir/assetName，成功返回true
     */
    public static boolean copyApkFromAssets(Context context, String assetName, String dir) {
        File outDir = new File(dir);
        // A missing directory is created along with any parents. If creation fails, the method
        // returns false before opening the asset.
        if (!outDir.exists() && !outDir.mkdirs()) {
            return false;
        }
        // The target file takes the asset's name, so an existing file at dir/assetName is
        // overwritten. try-with-resources closes both streams on every path.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(new File(outDir, assetName))) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setImageAlpha(ImageView view, int alpha) {
        view.setImageAlpha(alpha);
    }

    /**
     * Flag 0 asks for basic package info only. NameNotFoundException is the not-installed case and
     * becomes null.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
