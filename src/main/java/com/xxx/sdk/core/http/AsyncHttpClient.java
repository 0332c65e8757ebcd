/*
 * Runs blocking HttpPost and HttpGet requests on a supplied ExecutorService and reports each
 * result to an IHttpClientListener. Every method follows the same path. It raises the shared
 * isWaiting flag and submits a task. The task runs the request on a worker thread, clears the
 * flag, then calls onSuccess with the body or onFail when the request returned null. Callbacks
 * therefore run on the executor's thread, not the caller's. One flag serves all requests, so with
 * several in flight it is cleared by whichever finishes first.
 */
package com.xxx.sdk.core.http;

import com.xxx.sdk.core.http.entity.IHttpEntity;
import com.xxx.sdk.core.http.methods.HttpGet;
import com.xxx.sdk.core.http.methods.HttpPost;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public class AsyncHttpClient implements IHttpClient {

    /**
     * Supplied by the caller and never shut down here; its thread count decides how many requests
     * run at once.
     */
    private ExecutorService executor;

    /**
     * Volatile so that a write from a worker thread is seen by isWaiting callers on other threads.
     */
    private volatile boolean isWaiting;

    public AsyncHttpClient(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public boolean isWaiting() {
        return isWaiting;
    }

    @Override
    public void post(final String url, final IHttpClientListener listener) {
        // Set before submitting, so isWaiting already reports true when post returns, even if the
        // task has not started yet.
        isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread until the request ends; HttpPost.execute returns null
                // on any failure instead of throwing.
                String str = new HttpPost(url).execute();
                isWaiting = false;
                if (listener != null) {
                    // A null body, from a non-200 status or an exception inside the request,
                    // becomes onFail with no detail.
                    if (str != null) {
                        listener.onSuccess(str);
                    } else {
                        listener.onFail();
                    }
                }
            }
        });
    }

    @Override
    public void post(final String url, final Map<String, String> params,
                     final IHttpClientListener listener) {
        isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String str = new HttpPost(url, params).execute();
                isWaiting = false;
                if (listener != null) {
                    if (str != null) {
                        listener.onSuccess(str);
                    } else {
                        listener.onFail();
                    }
                }
            }
        });
    }

    @Override
    public void post(final String url, final IHttpEntity entity,
                     final IHttpClientListener listener) {
        isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String str = new HttpPost(url, entity).execute();
                isWaiting = false;
                if (listener != null) {
                    if (str != null) {
                        listener.onSuccess(str);
                    } else {
                        listener.onFail();
                    }
                }
            }
        });
    }

    @Override
    public void get(final String url, final IHttpClientListener listener) {
        isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String str = new HttpGet(url).execute();
                isWaiting = false;
                if (listener != null) {
                    if (str != null) {
                        listener.onSuccess(str);
                    } else {
                        listener.onFail();
                    }
                }
            }
        });
    }

    @Override
    public void get(final String url, final Map<String, String> params,
                    final IHttpClientListener listener) {
        isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Unlike the other methods, this wraps the request and both callbacks. An
                // exception thrown by onSuccess or onFail is printed here instead of escaping to
                // the executor.
                try {
                    String str = new HttpGet(url, params).execute();
                    isWaiting = false;
                    if (listener != null) {
                        if (str != null) {
                            listener.onSuccess(str);
                        } else {
                            listener.onFail();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
