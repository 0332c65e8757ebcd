/*
 * A lazily created singleton owns one single-thread executor and the AsyncHttpClient built on it.
 * init creates both only when no client exists. destroy shuts the executor down and clears both,
 * so the next init or post builds fresh ones. post converts parameter values to strings, takes the
 * client under the lock, and calls it outside the lock.
 */
package com.xxx.sdk.core.http;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK的HTTP入口。请求在一个后台线程上依次执行(AsyncHttpClient)。
 * 没有调用init时，第一次请求会创建客户端。
 */
public class HttpClient {

    /**
     * Created and read only inside the synchronized getInstance, so concurrent first calls share
     * one instance.
     */
    private static HttpClient instance;

    /**
     * Non-null exactly while client is, since init and destroy set or clear the two together.
     */
    private ExecutorService executor;
    private IHttpClient client;

    private HttpClient() {
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public synchronized void init() {
        if (client == null) {
            executor = Executors.newSingleThreadExecutor();
            client = new AsyncHttpClient(executor);
        }
    }

    public synchronized void destroy() {
        if (executor != null) {
            // shutdown still runs requests already queued but accepts no new ones. Clearing client
            // afterwards makes isWaiting report false.
            executor.shutdown();
        }
        executor = null;
        client = null;
    }

    public synchronized boolean isWaiting() {
        // Returns false when no client exists, for example before the first post or after destroy.
        return client != null && client.isWaiting();
    }

    /**
     * 以表单(UTF-8)形式post参数，值用String.valueOf转为字符串，null值不发送。
     */
    public void post(String url, Map<String, ?> params, IHttpClientListener listener) {
        Map<String, String> form = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    // Example: {"amount": 600, "note": null} becomes {"amount": "600"}.
                    form.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        IHttpClient httpClient;
        // init and the read share one lock, so a concurrent destroy cannot clear client between
        // them. The local copy is then used outside the lock.
        synchronized (this) {
            init();
            httpClient = client;
        }
        httpClient.post(url, form, listener);
    }
}
