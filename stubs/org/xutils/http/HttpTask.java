/* Part of the stand-in for xutils' HTTP module (the library is not served): runs one request over
 * HttpURLConnection. The result is the body as a String, or the response saved to the request's
 * saveFilePath as a File (resumed with a Range request when autoResume is set). A POST sends its body
 * parameters as multipart/form-data (files streamed as application/octet-stream), or url-encoded
 * when none is a file and multipart is off. Asynchronous requests run on a pool and report to their
 * callback on the main thread, with the progress of a file download or of a request body at most every
 * 300 ms. */
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Returns a response only as the body String or as a File written to saveFilePath, while xutils
 * also has loaders for other result types such as byte arrays and JSON objects. None of xutils'
 * HTTP cache is kept, so every request goes to the network.
 */
public final class HttpTask implements Callback.Cancelable, Runnable {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final int TIMEOUT = 15000;
    private static final long LOADING_SPAN = 300;

    private final String method;
    private final RequestParams params;
    private final Class<?> resultType;
    private final Callback.CommonCallback<Object> callback;
    private final AtomicBoolean finished = new AtomicBoolean();
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private long lastLoading;

    @SuppressWarnings("unchecked")
    private HttpTask(String method, RequestParams params, Class<?> resultType, Callback.CommonCallback<?> callback) {
        this.method = method;
        this.params = params;
        this.resultType = resultType;
        this.callback = (Callback.CommonCallback<Object>) callback;
    }

    public static Callback.Cancelable start(String method, RequestParams params, Callback.CommonCallback<?> callback) {
        final HttpTask task = new HttpTask(method, params, resultType(callback, params), callback);
        if (callback instanceof Callback.ProgressCallback) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    ((Callback.ProgressCallback<?>) task.callback).onWaiting();
                }
            });
        }
        EXECUTOR.execute(task);
        return task;
    }

    @SuppressWarnings("unchecked")
    public static <T> T sync(String method, RequestParams params, Class<T> resultType) throws Throwable {
        return (T) new HttpTask(method, params, resultType, null).perform();
    }

    /** The ResultType the callback class declares (String or File); otherwise File when a save path is set. */
    private static Class<?> resultType(Object callback, RequestParams params) {
        for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType) {
                    Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                    if (argument instanceof Class) {
                        return (Class<?>) argument;
                    }
                }
            }
        }
        return params.saveFilePath != null ? File.class : String.class;
    }

    @Override
    public void run() {
        if (callback instanceof Callback.ProgressCallback) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    ((Callback.ProgressCallback<?>) callback).onStarted();
                }
            });
        }
        try {
            final Object result = perform();
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (finished.compareAndSet(false, true)) {
                        try {
                            callback.onSuccess(result);
                        } catch (Throwable e) {
                            callback.onError(e, true);
                        }
                        callback.onFinished();
                    }
                }
            });
        } catch (final Throwable e) {
            if (cancelled) {
                deliverCancelled();
                return;
            }
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (finished.compareAndSet(false, true)) {
                        callback.onError(e, false);
                        callback.onFinished();
                    }
                }
            });
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
        if (params.cancelFast) {
            deliverCancelled();
        }
    }

    private void deliverCancelled() {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (finished.compareAndSet(false, true)) {
                    callback.onCancelled(new Callback.CancelledException("cancelled by user"));
                    callback.onFinished();
                }
            }
        });
    }

    private Object perform() throws Throwable {
        HttpURLConnection conn = (HttpURLConnection) new URL(params.uri).openConnection();
        connection = conn;
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            for (Map.Entry<String, String> header : params.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            File saveFile = resultType == File.class ? new File(params.saveFilePath) : null;
            long resumeFrom = 0;
            if (saveFile != null && params.autoResume && saveFile.length() > 0) {
                resumeFrom = saveFile.length();
                conn.setRequestProperty("Range", "bytes=" + resumeFrom + "-");
            }
            if ("POST".equals(method)) {
                writeBody(conn);
            }
            int code = conn.getResponseCode();
            if (saveFile != null && resumeFrom > 0 && code == 416) {
                // the saved part is already the whole file
                return saveFile;
            }
            if (code >= 300) {
                // A status of 300 or more fails with a plain IOException that carries the code
                // only in its message, whereas xutils raises its HttpException, whose code a
                // caller can read.
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage() + ": " + params.uri);
            }
            long length = -1;
            String contentLength = conn.getHeaderField("Content-Length");
            if (contentLength != null) {
                length = Long.parseLong(contentLength.trim());
            }
            InputStream in = conn.getInputStream();
            try {
                if (saveFile != null) {
                    boolean append = code == 206;
                    long done = append ? resumeFrom : 0;
                    File parent = saveFile.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    OutputStream out = new FileOutputStream(saveFile, append);
                    try {
                        copy(in, out, length < 0 ? -1 : done + length, done, true, true);
                    } finally {
                        out.close();
                    }
                    return saveFile;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(in, body, length, 0, true, false);
                return new String(body.toByteArray(), charset(conn.getContentType()));
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
            connection = null;
        }
    }

    private static Charset charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return Charset.forName(part.substring(8).replace("\"", "").trim());
                }
            }
        }
        return Charset.forName("UTF-8");
    }

    private void writeBody(HttpURLConnection conn) throws IOException {
        conn.setDoOutput(true);
        boolean multipart = params.multipart;
        for (Object[] param : params.bodyParams) {
            multipart |= param[1] instanceof File;
        }
        Charset utf8 = Charset.forName("UTF-8");
        if (!multipart) {
            StringBuilder form = new StringBuilder();
            for (Object[] param : params.bodyParams) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode((String) param[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param[1]), "UTF-8"));
            }
            byte[] bytes = form.toString().getBytes(utf8);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            return;
        }
        String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
        int count = params.bodyParams.size();
        byte[][] heads = new byte[count][];
        long total = 0;
        for (int i = 0; i < count; i++) {
            Object[] param = params.bodyParams.get(i);
            String name = ((String) param[0]).replace("\"", "%22");
            StringBuilder head = new StringBuilder("--").append(boundary)
                    .append("\r\nContent-Disposition: form-data; name=\"").append(name).append('"');
            if (param[1] instanceof File) {
                File file = (File) param[1];
                head.append("; filename=\"").append(file.getName().replace("\"", "%22"))
                        .append("\"\r\nContent-Type: application/octet-stream");
                total += file.length();
            } else {
                total += String.valueOf(param[1]).getBytes(utf8).length;
            }
            heads[i] = head.append("\r\n\r\n").toString().getBytes(utf8);
            total += heads[i].length + 2;
        }
        byte[] end = ("--" + boundary + "--\r\n").getBytes(utf8);
        total += end.length;

        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(total);
        OutputStream out = conn.getOutputStream();
        try {
            long done = 0;
            for (int i = 0; i < count; i++) {
                Object value = params.bodyParams.get(i)[1];
                out.write(heads[i]);
                done += heads[i].length;
                if (value instanceof File) {
                    InputStream in = new FileInputStream((File) value);
                    try {
                        done = copy(in, out, total, done, false, true);
                    } finally {
                        in.close();
                    }
                } else {
                    byte[] bytes = String.valueOf(value).getBytes(utf8);
                    out.write(bytes);
                    done += bytes.length;
                }
                out.write('\r');
                out.write('\n');
                done += 2;
            }
            out.write(end);
            loading(total, total, false, true);
        } finally {
            out.close();
        }
    }

    /** Copies in to out, reporting progress from done towards total when report is set; returns the new done. */
    private long copy(InputStream in, OutputStream out, long total, long done, boolean isDownloading, boolean report) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            if (cancelled) {
                throw new Callback.CancelledException("cancelled by user");
            }
            out.write(buffer, 0, len);
            done += len;
            if (report) {
                loading(total, done, isDownloading, false);
            }
        }
        if (report && isDownloading) {
            loading(total, done, true, true);
        }
        return done;
    }

    private void loading(final long total, final long current, final boolean isDownloading, boolean force) {
        if (!(callback instanceof Callback.ProgressCallback)) {
            return;
        }
        long now = System.currentTimeMillis();
        if (!force && now - lastLoading < LOADING_SPAN) {
            return;
        }
        lastLoading = now;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!finished.get()) {
                    ((Callback.ProgressCallback<?>) callback).onLoading(total, current, isDownloading);
                }
            }
        });
    }
}
