// Stand-in for the in-house com.lyuzhuo library (no published artifact), written from its callers.
// HttpRequest sends one form-encoded HTTP POST as soon as it is constructed. The request runs on
// its own worker thread; the answer goes to the HttpCallback on the main thread: onSuccess(type,
// body) for a 2xx status, onHttpError(status) for any other status, onFailure(text) when the
// server cannot be reached. With showLoading (the default), onLoadStart() comes first.
package com.lyuzhuo.net.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequest {

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;
    private static final String FAILURE_TEXT = "网络连接失败，请检查网络";

    /**
     * Marks the request as finished. SuperActivity sets it when an answer arrives, and the worker
     * sets it once it has handed the answer over. It does not hold back an answer: SuperActivity
     * sets it on whichever request it holds at that moment, which need not be the one that just
     * answered, and a request started right after another one must still be answered.
     */
    public volatile boolean cancelled;

    /**
     * The worker thread's Looper, set before the request is sent. Nothing is queued on it, so
     * quitting it (as SuperActivity does after every answer) is always harmless.
     */
    public volatile Looper looper;

    private final byte type;
    private final String url;
    private final Map<String, ?> params;
    private final HttpCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Starts the request and shows loading, as the five-argument form with showLoading true. */
    public HttpRequest(byte type, String url, Map<String, ?> params, HttpCallback callback) {
        this(type, url, params, callback, true);
    }

    /**
     * Starts the request. params become the form-encoded POST body (values by String.valueOf;
     * null values are sent empty). showLoading false skips onLoadStart().
     */
    public HttpRequest(byte type, String url, Map<String, ?> params, HttpCallback callback,
                       boolean showLoading) {
        this.type = type;
        this.url = url;
        this.params = params;
        this.callback = callback;

        if (showLoading && callback != null) {
            // Posted before the worker starts, so it always reaches the callback before the answer.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    HttpRequest.this.callback.onLoadStart();
                }
            });
        }

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                looper = Looper.myLooper();
                try {
                    execute();
                } finally {
                    looper.quit();
                }
            }
        }, "HttpRequest-" + (type & 0xff));
        worker.start();
    }

    private void execute() {
        HttpURLConnection connection = null;
        try {
            byte[] body = encodeForm(params).getBytes("UTF-8");

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);

            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            int status = connection.getResponseCode();
            if (status >= 200 && status < 300) {
                String text = readBody(connection.getInputStream(),
                        charsetOf(connection.getContentType()));
                deliverSuccess(text);
            } else {
                deliverHttpError(status);
            }
        } catch (IOException e) {
            deliverFailure(FAILURE_TEXT);
        } catch (RuntimeException e) {
            // A malformed URL in a form URL() accepts, or a connection refused by the platform.
            deliverFailure(FAILURE_TEXT);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void deliverSuccess(final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(type, text);
            }
        });
    }

    private void deliverHttpError(final int status) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onHttpError(status);
            }
        });
    }

    private void deliverFailure(final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(text);
            }
        });
    }

    private void post(final Runnable dispatch) {
        if (callback == null) {
            cancelled = true;
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelled = true;
                dispatch.run();
            }
        });
    }

    private static String encodeForm(Map<String, ?> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            Object value = entry.getValue();
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            sb.append('=');
            sb.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
        }
        return sb.toString();
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                    String cs = p.substring(8).trim().replace("\"", "");
                    if (cs.length() > 0) {
                        return cs;
                    }
                }
            }
        }
        return "UTF-8";
    }

    private static String readBody(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            try {
                return buffer.toString(charset);
            } catch (UnsupportedEncodingException e) {
                return buffer.toString("UTF-8");
            }
        } finally {
            in.close();
        }
    }
}
