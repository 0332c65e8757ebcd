/*
 * Static helpers for the SDK: request signing, device identifiers, network and metadata lookups,
 * input checks and small UI actions. The device id falls back from ANDROID_ID to a random id kept
 * through StoreUtils, so the value stays the same once saved. Several lookups turn failure into
 * "", null, false or 0 instead of throwing.
 */
package com.xxx.sdk.core.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * SDK通用工具
 */
public class GUtils {

    /**
     * StoreUtils key under which getTempUID keeps the generated id.
     */
    private static final String SKEY_TEMP_UID = "xsdk_temp_uid";

    /**
     * 签名：key升序，跳过"sign"和null值，拼成 k1=v1&k2=v2... 后直接接appKey，取UTF-8字节的MD5(小写十六进制)
     */
    public static String md5Sign(Map<String, ?> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts keys in natural String order, so the signature does not
        // depend on the caller's map type. A null key makes this copy throw.
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
            if ("sign".equals(entry.getKey()) || entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values are joined as plain text, without URL encoding.
            sb.append(entry.getKey()).append('=').append(String.valueOf(entry.getValue()));
        }
        // Example: {b=2, a=1, sign=x} with key K hashes the string "a=1&b=2K".
        sb.append(appKey);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return EncryptUtils.toHex(md.digest(sb.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void runInThread(Runnable runnable) {
        // Starts a new thread on every call, with no pooling or limit.
        new Thread(runnable).start();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 设备唯一id：ANDROID_ID，取不到时用本地保存的随机id(getTempUID)
     */
    public static String getUniDeviceID(Context context) {
        // A null or empty ANDROID_ID falls through to the stored random id.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        return getTempUID(context);
    }

    /**
     * 第一次调用时生成随机id并保存，之后一直返回同一个
     */
    public static String getTempUID(Context context) {
        String uid = StoreUtils.getString(context, SKEY_TEMP_UID);
        if (TextUtils.isEmpty(uid)) {
            // A UUID without hyphens is 32 hex characters. Once it is saved, later calls return
            // the same value until the stored entry is removed.
            uid = UUID.randomUUID().toString().replace("-", "");
            StoreUtils.putString(context, SKEY_TEMP_UID, uid);
        }
        return uid;
    }

    /**
     * wlan0的硬件地址，取不到时返回""
     */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 is read, in any letter case. If no such interface
                // exists the loop ends and "" is returned.
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02X gives two uppercase hex digits per byte, so six bytes read like
                    // 0A:1B:2C:3D:4E:5F.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 没有READ_PHONE_STATE权限或系统不给时返回""
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        // The permission is checked first, so without READ_PHONE_STATE the telephony service is
        // never queried.
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // Android 10起普通应用取不到，抛SecurityException
            return "";
        }
    }

    public static String getScreenDpi(Activity activity) {
        // Density in dots per inch as a string, for example "480".
        return String.valueOf(activity.getResources().getDisplayMetrics().densityDpi);
    }

    /**
     * application的meta-data值(数字也转为字符串)，没有时为null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.get returns the stored type, so an integer meta-data value of 5 comes back as
            // "5".
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 用户名只能由字母和数字组成(长度由调用方检查)
     */
    public static boolean isUserNameValid(String userName) {
        // matches needs the whole string to fit the pattern, so an empty string, or one holding
        // "_" or a space, is rejected.
        return userName != null && userName.matches("[A-Za-z0-9]+");
    }

    /**
     * 按18位身份证第7-14位的出生日期(yyyyMMdd)计算到今天的周岁，号码无效时返回0
     */
    public static int getAgeByIdCard(String idCard) {
        // Only the 18-character form is accepted. Any other length, or a date part that is not
        // numeric, gives 0.
        if (idCard == null || idCard.length() != 18) {
            return 0;
        }
        try {
            int year = Integer.parseInt(idCard.substring(6, 10));
            int month = Integer.parseInt(idCard.substring(10, 12));
            int day = Integer.parseInt(idCard.substring(12, 14));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - year;
            int nowMonth = now.get(Calendar.MONTH) + 1;
            // The year difference drops by one while this year's birthday has not come yet.
            // Someone born in June of year Y is 23 in May of Y+24 and 24 from their June birthday
            // on.
            if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
                age--;
            }
            // A birth date in the future gives a negative difference, which is clamped to 0.
            return Math.max(age, 0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void openBrowser(Activity activity, String url) {
        // ACTION_VIEW lets the system choose an app for the URL. startActivity throws
        // ActivityNotFoundException if no app can handle it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * 生成 javascript:method('a','b') 形式的url
     */
    public static String generateJsMethodUrl(String method, String... args) {
        StringBuilder sb = new StringBuilder("javascript:").append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            // Arguments are placed as given inside single quotes, so generateJsMethodUrl("f", "a",
            // "b") gives javascript:f('a','b'), and no arguments give javascript:f().
            sb.append('\'').append(args[i]).append('\'');
        }
        return sb.append(')').toString();
    }
}
