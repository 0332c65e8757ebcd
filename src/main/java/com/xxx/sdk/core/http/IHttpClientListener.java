package com.xxx.sdk.core.http;

/**
 * HTTP请求结果回调。在执行请求的线程上调用。
 */
public interface IHttpClientListener {

    /**
     * 请求成功(状态200)，s为响应内容
     */
    void onSuccess(String s);

    /**
     * 网络错误或状态不是200
     */
    void onFail();
}
