/*
 * Fetches bitmaps over HTTP on a pool of three daemon threads, keeps them in an LRU cache keyed by
 * URL, and delivers them on the main thread. getImage with a view first cancels the view's
 * previous wait, serves a cached bitmap at once, otherwise records the URL the view waits for and
 * sets the result only if that URL is still current; getImage with a listener skips that check.
 * Both go through load, which downloads, caches and posts to the main looper; a failed download
 * posts nothing.
 */
package com.brilelia.lib.foundation.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images off the main thread and keeps the recent ones in memory. Results arrive on the
 * main thread; a null or empty URL is ignored.
 */
public class MKImage {

    private static MKImage instance;

    // About 8 MB of decoded bitmaps.
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Counts bytes to match the byte-sized limit; a 100x100 ARGB_8888 bitmap has 400-byte
            // rows and weighs 40,000.
            return value.getRowBytes() * value.getHeight();
        }
    };

    // The URL each view waits for. A view is rebound when a list recycles it, and a result for an
    // older URL is then dropped. The view's own tag is left to the app.
    private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

    /**
     * Three threads cap parallel downloads; daemon threads do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "MKImage");
            t.setDaemon(true);
            return t;
        }
    });

    public interface ImageResultListener {
        void onBitmap(Bitmap bitmap);
    }

    private MKImage() {
    }

    public static synchronized MKImage getInstance() {
        if (instance == null) {
            instance = new MKImage();
        }
        return instance;
    }

    public void getImage(final String url, final ImageView view) {
        synchronized (pending) {
            // Clears the view's old wait first, so even a null URL or a cache hit stops an earlier
            // load from overwriting the view.
            pending.remove(view);
        }
        if (TextUtils.isEmpty(url) || view == null) {
            return;
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        synchronized (pending) {
            pending.put(view, url);
        }
        load(url, new ImageResultListener() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                synchronized (pending) {
                    // Drops the bitmap when the view was rebound to another URL or cleared since
                    // this load began; the lock is held because WeakHashMap is not thread-safe.
                    if (!url.equals(pending.get(view))) {
                        return;
                    }
                    pending.remove(view);
                }
                view.setImageBitmap(bitmap);
            }
        });
    }

    /** The listener is called on the main thread, and only when the image could be loaded. */
    public void getImage(final String url, final ImageResultListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            listener.onBitmap(cached);
            return;
        }
        load(url, listener);
    }

    private void load(final String url, final ImageResultListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                // Cached before posting, so a request for this URL made afterwards is served from
                // memory.
                cache.put(url, bitmap);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Returns null for a non-200 status, any exception or a body BitmapFactory cannot decode; load
     * then posts nothing.
     */
    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(MKNetwork.resolveUrl(url)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, after the stream is closed.
                conn.disconnect();
            }
        }
    }
}
