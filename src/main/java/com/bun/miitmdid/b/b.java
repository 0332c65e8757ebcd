/*
 * Holds a context, three string maps and a method string that starts as "GET". Its chainable
 * setters, its factory and its helpers are all declared native, so none of their logic is in Java.
 * The private constructor means instances are obtained through the static native a(Context).
 */
package com.bun.miitmdid.b;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 通用HttpRequest
 */


public class b {

    private String a = null;

    private Context b = null;

    private a c = null;

    private Object d = null;

    /**
     * The maps e, f and g start empty. Only native methods use them.
     */
    private Map<String, String> e = new HashMap();

    private Map<String, String> f = new HashMap();

    private Map<String, String> g = new HashMap();

    private String h = "GET";

    private AsyncTask i;

    private static boolean j;


    private b(Context context) {
        // The constructor stores the context and nothing else.
        b = context;
    }

    public static native b a(@NonNull Context context);

    static native String access$3600(b request);

    static native b_2 access$3700(b request);

    static native b_2 access$3800(b request);

    static native a access$3900(b request);


    native
    public b a(Map<String, String> map);

    native
    public b a(@NonNull String str, @NonNull String str2);

    native
    public b a(@NonNull String url);

    native
    public b a(Object obj);


    native
    public b a(a listener);

    native
    public b a();

    private native b_2 c();

    private native b_2 d();

    native
    private void a(HttpURLConnection httpURLConnection);

    private native String b();

    private static native void b(@NonNull String baseUrl);


    /**
     * Listener with one method that takes an exception, an int and a string.
     */
    public interface a {
        void a(Exception exc, int i, String str);
    }

    /**
     * Empty inner class, used as the return type of c, d and two static accessors.
     */
    private class b_2 {
    }
}
