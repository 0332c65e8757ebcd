/*
 * Performs one blocking HTTP GET with HttpURLConnection and returns the response body as a string,
 * or null on any failure. execute encodes params as a UTF-8 query with HttpUtils.format and
 * appends it to the URL. It applies HttpUtils' SSL setup for https addresses, then reads the body
 * through HttpUtils.parseHttpResponse only for status 200. Exceptions are printed, never thrown,
 * and an opened connection is disconnected in finally.
 */
package com.xxx.sdk.core.http.methods;

import com.xxx.sdk.core.http.utils.HttpUtils;
import com.xxx.sdk.core.log.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP GET请求
 */
public class HttpGet {

    /**
     * May be null; the single-argument constructor leaves it so.
     */
    private Map<String, String> params;
    private String url;


    /**
     * 创建HTTP get请求
     *
     * @param url
     *            请求路径
     */
    public HttpGet(String url) {
        this.url = url;
        this.params = null;
    }

    /**
     * 创建HTTP get请求
     *
     * @param url
     *            请求路径
     * @param params
     *               请求参数
     */
    public HttpGet(final String url, final Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    /**
     * 执行HTTP请求
     *
     * @return 返回请求内容
     */
    public String execute() {
        HttpURLConnection conn = null;
        String result = null;
        try {
            String query = HttpUtils.format(params, "UTF-8");
            String fullUrl = url;
            if (query != null) {
                if (url.contains("?")) {
                    if (!url.endsWith("&")) {
                        fullUrl = fullUrl + "&";
                    }
                    fullUrl = fullUrl + query;
                } else {
                    fullUrl = fullUrl + "?" + query;
                }
            }
            Log.d("HttpGet", "the fullUrl is " + fullUrl);
            if(fullUrl.startsWith("https")) {
                HttpUtils.appendDefaultSSLConfig();
            }
            conn = (HttpURLConnection) new URL(fullUrl).openConnection();
            // Both timeouts are in milliseconds, so connecting and each read give up after 5
            // seconds.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            // Getting the stream sends the request. For statuses of 400 and above
            // HttpURLConnection throws here, so those land in the catch, and the else branch below
            // only sees other non-200 codes.
            InputStream is = conn.getInputStream();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                result = HttpUtils.parseHttpResponse(is);
            } else {
                // Logs the URL without the appended query.
                Log.e("HttpGet", "get connection failed. code:" + conn.getResponseCode() +";url:" + url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d("HttpGet", "http get result:" + result);
        return result;
    }
}
