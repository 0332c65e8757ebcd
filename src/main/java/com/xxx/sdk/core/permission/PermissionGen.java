/*
 * A builder captures the activity, request code and permission list. request checks which
 * permissions are still missing, then either calls the success-annotated method at once or asks
 * the system for only the missing ones. The system's answer comes back through the static
 * onRequestPermissionsResult, which picks the success or fail annotation from the grant results.
 * Both paths end in invoke, which walks the activity's class hierarchy by reflection to find and
 * call a matching no-argument method.
 */
package com.xxx.sdk.core.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.xxx.sdk.core.log.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求运行时权限，结果通过activity中标注了@PermissionSuccess/@PermissionFail的方法返回。
 * 用法：PermissionGen.with(activity).addRequestCode(code).permissions(...).request()，
 * 并在activity的onRequestPermissionsResult中调用PermissionGen.onRequestPermissionsResult。
 */
public class PermissionGen {

    private final Activity activity;
    private int requestCode;
    /**
     * Defaults to an empty array, so calling request without permissions(...) finds nothing denied
     * and goes straight to the success method.
     */
    private String[] permissions = new String[0];

    private PermissionGen(Activity activity) {
        this.activity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    /**
     * Left at 0 if never set. It must equal an annotation's requestCode for that method to be
     * called.
     */
    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * 权限都已授予时直接调用成功方法，否则向系统请求未授予的权限
     */
    public void request() {
        List<String> denied = deniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            invoke(activity, PermissionSuccess.class, requestCode);
        } else {
            // Only missing permissions are requested. If CAMERA is held and READ_PHONE_STATE is
            // not, asking for both requests READ_PHONE_STATE alone. denied can be non-empty only
            // on Android 6 and later, where this call exists.
            activity.requestPermissions(denied.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        // A null or empty grantResults counts as failure and selects the fail method.
        invoke(activity, allGranted(grantResults) ? PermissionSuccess.class : PermissionFail.class, requestCode);
    }

    /**
     * 还未授予的权限(Android 6以下都视为已授予)
     */
    public static List<String> deniedPermissions(Activity activity, String... permissions) {
        List<String> denied = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p : permissions) {
                if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(p);
                }
            }
        }
        return denied;
    }

    public static boolean allGranted(int[] grantResults) {
        // Starts false for null or empty input, so only a non-empty array whose every entry is
        // PERMISSION_GRANTED yields true.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        return granted;
    }

    private static void invoke(Activity activity, Class<? extends Annotation> type, int requestCode) {
        // Starts at the runtime class and stops before android.app.Activity, so annotated methods
        // in the game's classes and their parents are found and framework classes are not scanned.
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Annotation annotation = m.getAnnotation(type);
                // A method with the annotation but a different requestCode is skipped. The cast
                // picks the requestCode accessor of whichever annotation type was asked for.
                if (annotation == null || requestCode != (annotation instanceof PermissionSuccess
                        ? ((PermissionSuccess) annotation).requestCode() : ((PermissionFail) annotation).requestCode())) {
                    continue;
                }
                try {
                    // setAccessible lets private annotated methods be called. invoke passes no
                    // arguments, so a method that declares parameters throws here and the error is
                    // only logged.
                    m.setAccessible(true);
                    m.invoke(activity);
                } catch (Exception e) {
                    Log.e("XSDK", "call permission method " + m.getName() + " failed", e);
                }
                // Returns after the first matching method, even if its call failed, so at most one
                // method runs per result, and subclass methods come before those of parent
                // classes.
                return;
            }
        }
    }
}
