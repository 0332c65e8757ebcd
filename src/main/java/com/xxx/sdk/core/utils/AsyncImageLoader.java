/*
 * Loads an ImageView's image from the URL stored in its tag. On a cache hit the image is set at
 * once on the calling thread. On a miss the image is downloaded on a new thread from
 * GUtils.runInThread, cached, and set through the handler's thread. The URL-keyed cache is shared
 * by the caller and the download threads, so every access holds its lock. Entries stay until
 * releaseBitmapCache clears them.
 */
package com.xxx.sdk.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 在后台线程下载图片，经handler回到其线程设置到ImageView上，并按url缓存在内存中。
 */
public class AsyncImageLoader {

    private final Handler handler;
    /**
     * Guarded by its own monitor, because the HashMap is touched from both the caller's thread and
     * download threads.
     */
    private final Map<String, Bitmap> cache = new HashMap<>();

    public AsyncImageLoader(Context context, Handler handler) {
        this.handler = handler;
    }

    /**
     * 图片url放在view的tag中。下载完成时tag仍是该url才设置图片。
     */
    public void loadBitmap(final ImageView view) {
        // The tag must be a String; a tag of any other type makes this cast throw
        // ClassCastException. A view with no tag is left untouched.
        final String url = (String) view.getTag();
        if (url == null) {
            return;
        }
        Bitmap cached;
        synchronized (cache) {
            cached = cache.get(url);
        }
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // Each cache miss starts its own thread, so two loads of the same uncached URL download it
        // twice, and the later put replaces the earlier bitmap.
        GUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                synchronized (cache) {
                    cache.put(url, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the view's tag was changed to another URL during the download, this
                        // check keeps the older bitmap off the view. The bitmap stays cached
                        // either way.
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * 清空缓存
     */
    public void releaseBitmapCache() {
        synchronized (cache) {
            cache.clear();
        }
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Five-second connect and read timeouts limit each attempt. A timeout or any other
            // exception gives null, decodeStream also returns null for data it cannot decode, and
            // loadBitmap then caches nothing.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            InputStream is = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
