/*
 * Sends GET, form POST and multipart POST requests on a pool of worker threads, and hands the
 * parsed JSON object or a failure to a listener on the main thread. Each public request method
 * queues one task. The task resolves the URL with resolveUrl, opens a connection with open, writes
 * any body, parses the reply with read, and ends in a deliver call. Any exception, any status
 * outside 2xx, and any body that is not a JSON object end in onError.
 */
package com.brilelia.lib.foundation.network;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP client of the library. Requests run on worker threads; the JSON body (not unwrapped) or
 * the failure comes back on the main thread, whichever thread made the call.
 */
public class MKNetwork {

    /** Java system property that points every absolute http/https URL at another server. */
    private static final String SERVER_PROPERTY = "mall.server";

    /**
     * Both values are in milliseconds: 15 s to connect and 20 s of waiting between reads of the
     * reply.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 20000;

    /**
     * getInstance creates it lazily while holding the class lock, so concurrent first calls still
     * share one instance.
     */
    private static MKNetwork instance;

    /**
     * Up to four requests run at once, and later ones wait in the pool's queue. The threads are
     * daemons, so they do not keep the process alive on their own.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "MKNetwork");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * onSuccess receives the whole reply object, not an unwrapped part of it. onError carries no
     * detail of the cause.
     */
    public interface NetworkListener {
        void onSuccess(JSONObject response);

        void onError();
    }

    private MKNetwork() {
    }

    public static synchronized MKNetwork getInstance() {
        if (instance == null) {
            instance = new MKNetwork();
        }
        return instance;
    }

    /**
     * Replaces scheme and host (and port) of an absolute http/https URL by the mall.server
     * property when it is set; other URLs and an unset property leave the URL as it is.
     */
    public static String resolveUrl(String url) {
        // The property is read on every call, so a change takes effect from the next request on.
        String server = System.getProperty(SERVER_PROPERTY);
        if (url == null || server == null || server.length() == 0) {
            return url;
        }
        int start;
        // regionMatches with ignoreCase also accepts an upper-case scheme. A URL shorter than the
        // prefix just fails the match and is returned unchanged.
        if (url.regionMatches(true, 0, "http://", 0, 7)) {
            start = 7;
        } else if (url.regionMatches(true, 0, "https://", 0, 8)) {
            start = 8;
        } else {
            return url;
        }
        int end = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, start);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        // Dropping one trailing slash keeps the result from having a doubled slash before the kept
        // path.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(end);
    }

    /** Params go into the query string; params may be null. */
    public void get(final String url, final Map<String, String> params, final NetworkListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Example: {q=a b} encodes as q=a+b. A null or empty map gives an empty
                    // string, so no query is added.
                    String query = encode(params);
                    String target = resolveUrl(url);
                    if (query.length() > 0) {
                        // Uses & when the resolved URL already carries a query, otherwise ?.
                        target += (target.indexOf('?') >= 0 ? "&" : "?") + query;
                    }
                    HttpURLConnection conn = open(target);
                    conn.setRequestMethod("GET");
                    deliver(read(conn), listener);
                } catch (Exception e) {
                    // Encoding and connection errors reach the listener as onError, the same as a
                    // bad reply.
                    deliver(null, listener);
                }
            }
        });
    }

    /** Params are sent as an application/x-www-form-urlencoded UTF-8 body. */
    public void post(final String url, final Map<String, String> params, final NetworkListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body is encoded before connecting, so an encoding failure never opens a
                    // connection.
                    byte[] body = encode(params).getBytes("UTF-8");
                    HttpURLConnection conn = open(resolveUrl(url));
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // Fixed-length mode sends a Content-Length header instead of chunking. The
                    // bytes written must match body.length exactly, or the write fails.
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();
                    deliver(read(conn), listener);
                } catch (Exception e) {
                    deliver(null, listener);
                }
            }
        });
    }

    /** multipart/form-data: one text part per param, one file part per file named by its map key. */
    public void postFile(final String url, final Map<String, String> params, final Map<String, File> files,
                         final NetworkListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The boundary is the prefix plus a random UUID's hex digits, which makes it
                    // unlikely to appear inside any part.
                    String boundary = "----MKNetwork" + UUID.randomUUID().toString().replace("-", "");
                    // The whole body, file contents included, is built in memory first so that its
                    // exact length is known before fixed-length streaming starts.
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    DataOutputStream body = new DataOutputStream(buffer);
                    if (params != null) {
                        for (Map.Entry<String, String> e : params.entrySet()) {
                            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                                    + e.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
                            // A null value is sent as an empty part.
                            body.write(nonNull(e.getValue()).getBytes("UTF-8"));
                            body.write("\r\n".getBytes("UTF-8"));
                        }
                    }
                    if (files != null) {
                        for (Map.Entry<String, File> e : files.entrySet()) {
                            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                                    + e.getKey() + "\"; filename=\"" + e.getValue().getName()
                                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                            // A missing or unreadable file throws here, and the request ends in
                            // onError before any connection is opened.
                            InputStream in = new FileInputStream(e.getValue());
                            try {
                                copy(in, body);
                            } finally {
                                in.close();
                            }
                            body.write("\r\n".getBytes("UTF-8"));
                        }
                    }
                    // The closing delimiter is the boundary followed by two dashes, and it ends
                    // the multipart body.
                    body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                    byte[] bytes = buffer.toByteArray();
                    HttpURLConnection conn = open(resolveUrl(url));
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    conn.setFixedLengthStreamingMode(bytes.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(bytes);
                    out.close();
                    deliver(read(conn), listener);
                } catch (Exception e) {
                    deliver(null, listener);
                }
            }
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        // An empty or malformed URL throws here and ends in onError.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }

    /** Returns the body as a JSON object, or null on an HTTP status other than 2xx or bad JSON. */
    private static JSONObject read(HttpURLConnection conn) {
        try {
            // getResponseCode sends the request and blocks for the reply. A network failure or
            // timeout throws and becomes null.
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            // A JSON array or any other body that is not an object throws JSONException, which
            // becomes null.
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early return for a status outside 2xx.
            conn.disconnect();
        }
    }

    private static void deliver(final JSONObject response, final NetworkListener listener) {
        // Each call creates a new Handler on the main looper. The listener must not be null,
        // because it is invoked there without a check.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    listener.onSuccess(response);
                } else {
                    listener.onError();
                }
            }
        });
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // The separator goes only between pairs. Pair order follows the map's iteration
                // order.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent as the empty string.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(nonNull(e.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // The loop ends when read returns -1 at the end of the stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
