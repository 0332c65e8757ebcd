/*
 * Performs one blocking HTTP POST and returns the response body, or null on any failure. The body
 * comes from an IHttpEntity, given directly or built from a parameter map as a
 * UrlEncodedFormEntity; with no entity the request goes out with an empty body. execute configures
 * the connection and writes the entity. It then reads the body through HttpUtils.parseHttpResponse
 * only when the status is 200. Exceptions are printed, not thrown.
 */
package com.xxx.sdk.core.http.methods;

import com.xxx.sdk.core.http.entity.IHttpEntity;
import com.xxx.sdk.core.http.entity.UrlEncodedFormEntity;
import com.xxx.sdk.core.http.utils.HttpUtils;
import com.xxx.sdk.core.log.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP POST请求
 */
public class HttpPost {

    private IHttpEntity entity;
    private String url;

    /**
     * 创建HTTP post请求
     *
     * @param url
     * 请求路径
     */
    public HttpPost(String url) {
        this.url = url;
        this.entity = null;
    }

    /**
     * 创建HTTP post请求
     *
     * @param url 请求路径
     * @param entity
     *            请求内容
     */
    public HttpPost(final String url, final IHttpEntity entity) {
        this.url = url;
        this.entity = entity;
    }

    /**
     * 创建HTTP post请求
     *
     */
    public HttpPost(final String url, final Map<String, String> params) {
        super();
        this.url = url;
        if (params != null) {
            try {
                // If encoding the map throws, the error is only printed and entity stays null, so
                // the request still goes out with no body.
                entity = new UrlEncodedFormEntity(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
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
            if(url.startsWith("https")) {
                HttpUtils.appendDefaultSSLConfig();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            // Must be true before getOutputStream is called below, or writing the body fails.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // With no entity the header still says application/x-www-form-urlencoded; otherwise
            // the entity supplies its own type, the same default for a ByteArrayEntity built from
            // bytes alone.
            conn.setRequestProperty("Content-Type", entity == null ? "application/x-www-form-urlencoded" : entity.getContentType());
            Log.d("HttpPost", "post url:" + url);
            if (entity != null) {
                Log.d("HttpPost", "post params:" + entity.toString());
                // The body has to be written before getInputStream completes the request;
                // ByteArrayEntity.writeTo writes its byte range and flushes.
                entity.writeTo(conn.getOutputStream());
            }

            // Statuses of 400 or more throw here, so they end in the catch with a null result.
            InputStream is = conn.getInputStream();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                result = HttpUtils.parseHttpResponse(is);
            } else {
                Log.e("HttpPost", "post connection failed. code:" + conn.getResponseCode() + ";url:" + url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        Log.d("HttpPost", "http post result:" + result);
        return result;
    }
}
