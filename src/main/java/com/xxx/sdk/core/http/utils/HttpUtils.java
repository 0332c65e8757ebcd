/*
 * Static helpers for the HTTP layer. They encode form and query strings, read a whole response
 * body, and install a default TLS socket factory for HttpsURLConnection once per process.
 */
package com.xxx.sdk.core.http.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * HTTP工具
 */
public class HttpUtils {

    /**
     * Set only after appendDefaultSSLConfig has installed the factory, and read and written only
     * inside that synchronized method.
     */
    private static boolean sslConfigured;

    /**
     * 把参数编码为 k1=v1&k2=v2 形式(null值跳过)。没有可以追加的参数时返回null。
     */
    public static String format(Map<String, String> params, String charset)
            throws UnsupportedEncodingException {
        if (params == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Pairs with a null key or value are dropped entirely, so {"a":"1","b":null} encodes
            // to "a=1".
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // URLEncoder turns a space into '+' and '&' into %26, so values cannot break the pair
            // separators; for example "x y&z" becomes x+y%26z.
            sb.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), charset));
        }
        // Returning null rather than an empty string tells callers there is nothing to append.
        return sb.length() == 0 ? null : sb.toString();
    }

    /**
     * 读取全部响应内容(UTF-8)并关闭流
     */
    public static String parseHttpResponse(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // All bytes are collected before decoding, so a multi-byte UTF-8 character split
            // across two reads still decodes correctly.
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            is.close();
        }
    }

    /**
     * https请求使用系统默认的TLS配置(系统信任的证书、默认主机名校验)，只设置一次
     */
    public static synchronized void appendDefaultSSLConfig() throws Exception {
        if (sslConfigured) {
            return;
        }
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source select the platform defaults.
        context.init(null, null, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        // If an exception is thrown before this line, the flag stays false and the next call tries
        // again.
        sslConfigured = true;
    }
}
