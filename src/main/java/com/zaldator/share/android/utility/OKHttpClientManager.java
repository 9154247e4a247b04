/*
 * Static helpers that build an OkHttp 2 Request from a url, optional headers and one of several
 * bodies, and run it on the shared CLIENT. The sync methods go through execute(), which retries
 * after an IOException up to retryCount extra times and then rethrows. They return any response,
 * error codes included, for the caller to read and close. downloadAsync instead enqueues the call,
 * re-enqueues the same request after each failure, streams a successful body to a file, and posts
 * the result or the error to the main thread through a lazily created Handler.
 */
package com.zaldator.share.android.utility;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One shared OkHttp 2 client for HttpNew. The sync calls return the Response whatever its status;
 * {@code retryCount} is how many more times a call is tried after an IOException.
 */
public class OKHttpClientManager {
    private static final String TAG = OKHttpClientManager.class.getName();
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");
    /**
     * Shared by every call, so the 20-second connect, read and write timeouts set in the static
     * block apply to all of them.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Created on first use by getMainHandler and only touched under that method's lock.
     */
    private static Handler mainHandler;

    static {
        CLIENT.setConnectTimeout(20, TimeUnit.SECONDS);
        CLIENT.setReadTimeout(20, TimeUnit.SECONDS);
        CLIENT.setWriteTimeout(20, TimeUnit.SECONDS);
    }

    private OKHttpClientManager() {
    }

    public static Response getSync(String url, Map<String, String> headers, int retryCount) throws IOException {
        return execute(newBuilder(url, headers).get().build(), retryCount);
    }

    /**
     * Form-encoded POST of the params.
     */
    public static Response postSync(String url, List<Param> params, Map<String, String> headers, int retryCount)
            throws IOException {
        FormEncodingBuilder form = new FormEncodingBuilder();
        if (params != null) {
            for (Param param : params) {
                // A null value is sent as an empty field, not skipped.
                form.add(param.key, param.value == null ? "" : param.value);
            }
        }
        return execute(newBuilder(url, headers).post(form.build()).build(), retryCount);
    }

    /**
     * POST of a JSON text.
     */
    public static Response postSync(String url, String body, Map<String, String> headers, int retryCount)
            throws IOException {
        // A null body is sent as an empty JSON-typed body.
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, body == null ? "" : body);
        return execute(newBuilder(url, headers).post(requestBody).build(), retryCount);
    }

    /**
     * POST of a file's bytes.
     */
    public static Response postSync(String url, File file, Map<String, String> headers, int retryCount)
            throws IOException {
        // The file is read as the request is written, so it must still exist when each try runs.
        return execute(newBuilder(url, headers).post(RequestBody.create(MEDIA_TYPE_STREAM, file)).build(), retryCount);
    }

    public static Response putSync(String url, String body, Map<String, String> headers, int retryCount)
            throws IOException {
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, body == null ? "" : body);
        return execute(newBuilder(url, headers).put(requestBody).build(), retryCount);
    }

    public static Response deleteSync(String url, Map<String, String> headers, int retryCount) throws IOException {
        return execute(newBuilder(url, headers).delete().build(), retryCount);
    }

    public static Response uploadSync(String url, File file, String fileType, Map<String, String> headers,
            int retryCount) throws IOException {
        // Same upload with no extra form fields.
        return uploadSync(url, file, fileType, null, headers, retryCount);
    }

    /**
     * Multipart form POST: the file as part "file" (of MIME type fileType), then the params.
     */
    public static Response uploadSync(String url, File file, String fileType, Param[] params,
            Map<String, String> headers, int retryCount) throws IOException {
        // A null or unparseable fileType falls back to application/octet-stream.
        MediaType type = fileType == null ? null : MediaType.parse(fileType);
        // file must not be null, since its name is read here for the part's filename.
        MultipartBuilder multipart = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(type == null ? MEDIA_TYPE_STREAM : type, file));
        if (params != null) {
            for (Param param : params) {
                multipart.addFormDataPart(param.key, param.value == null ? "" : param.value);
            }
        }
        return execute(newBuilder(url, headers).post(multipart.build()).build(), retryCount);
    }

    /**
     * Saves the file at url into destFileDir under the url's last path segment; the callback gets
     * the saved file's absolute path, on the main thread.
     */
    public static void downloadAsync(final String url, final String destFileDir, final ResultCallback<Object> callback,
            Map<String, String> headers, final int retryCount) {
        final Request request = newBuilder(url, headers).get().build();
        CLIENT.newCall(request).enqueue(new Callback() {
            // The same Callback instance is re-enqueued, so this count covers every try. E.g.
            // retryCount 2 gives three tries in all before deliverError.
            private int tries;

            @Override
            public void onFailure(Request failed, IOException e) {
                if (tries++ < retryCount) {
                    CLIENT.newCall(request).enqueue(this);
                } else {
                    deliverError(callback, failed, e);
                }
            }

            @Override
            public void onResponse(Response response) {
                if (!response.isSuccessful()) {
                    try {
                        // The unsuccessful body is closed to free its connection; a failure while
                        // closing is ignored.
                        response.body().close();
                    } catch (Exception ignored) {
                        // nothing more to release
                    }
                    // Non-2xx responses are not retried; they go straight to the error callback.
                    deliverError(callback, request, new IOException("HTTP " + response.code() + " for " + url));
                    return;
                }
                // The query string is dropped before the last path segment is taken, e.g.
                // .../files/report.pdf?id=3 is saved as report.pdf. An existing file of that name
                // is overwritten.
                String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
                File file = new File(destFileDir, path.substring(path.lastIndexOf('/') + 1));
                // Copies 8 KB at a time; try-with-resources closes both streams whether the copy
                // ends normally or fails.
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                } catch (IOException e) {
                    // A read or write error is reported once, and no success callback follows.
                    deliverError(callback, request, e);
                    return;
                }
                final String savedPath = file.getAbsolutePath();
                // This runs on an OkHttp thread, so the result is handed to the main thread; a
                // null callback is allowed and receives nothing.
                getMainHandler().post(() -> {
                    if (callback != null) {
                        callback.onResponse(savedPath);
                    }
                });
            }
        });
    }

    private static Request.Builder newBuilder(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Entries with a null key or value are skipped; header() replaces any earlier
                // value of the same name.
                if (header.getKey() != null && header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        return builder;
    }

    private static Response execute(Request request, int retryCount) throws IOException {
        // tries counts attempts that already failed. With retryCount 0 the first IOException is
        // thrown; with 2, up to three attempts run. A negative count acts like 0.
        for (int tries = 0; ; tries++) {
            try {
                return CLIENT.newCall(request).execute();
            } catch (IOException e) {
                if (tries >= retryCount) {
                    throw e;
                }
                Log.d(TAG, "retry " + request.urlString() + ": " + e);
            }
        }
    }

    private static void deliverError(final ResultCallback<Object> callback, final Request request, final Exception e) {
        // Logs the message, or the exception's toString when the message is null.
        Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        getMainHandler().post(() -> {
            if (callback != null) {
                callback.onError(request, e);
            }
        });
    }

    /**
     * synchronized so that callbacks on several OkHttp threads create only one Handler.
     */
    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * One form field.
     */
    public static class Param {
        /**
         * Package-private; read directly by postSync and uploadSync.
         */
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Outcome of an async call, delivered on the main thread.
     */
    public abstract static class ResultCallback<T> {
        public abstract void onError(Request request, Exception e);

        /**
         * For downloadAsync, T is Object and the value is the saved file's absolute path as a
         * String.
         */
        public abstract void onResponse(T response);
    }
}
