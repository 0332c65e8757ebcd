/*
 * Contract for the asynchronous client that HttpClient delegates to. It covers form posts, entity
 * posts and gets, each reporting through an IHttpClientListener, plus isWaiting, which
 * HttpClient.isWaiting passes through.
 */
package com.xxx.sdk.core.http;

import com.xxx.sdk.core.http.entity.IHttpEntity;

import java.util.Map;

/**
 * 异步HTTP客户端
 */
public interface IHttpClient {

    boolean isWaiting();

    void post(String url, IHttpClientListener listener);

    void post(String url, Map<String, String> params, IHttpClientListener listener);

    void post(String url, IHttpEntity entity, IHttpClientListener listener);

    void get(String url, IHttpClientListener listener);

    void get(String url, Map<String, String> params, IHttpClientListener listener);
}
