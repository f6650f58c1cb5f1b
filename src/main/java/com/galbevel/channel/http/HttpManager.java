package com.galbevel.channel.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP GET off the main thread; the answer is handed to the callback on the main thread.
 */
public class HttpManager {

    public interface HttpCallback {
        void onSuccess(String body);

        void onFailed(String result, int errorCode);
    }

    /**
     * The url already ends in '?'. A null value is sent as an empty one. A non-2xx status goes to
     * onFailed with that status, an I/O error with -1.
     */
    public static void requestGet(final String url, final Map<String, String> params, final HttpCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                int code;
                try {
                    StringBuilder query = new StringBuilder(url);
                    boolean first = true;
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (!first) {
                            query.append('&');
                        }
                        first = false;
                        String value = entry.getValue() == null ? "" : entry.getValue();
                        query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(value, "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(query.toString()).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    code = conn.getResponseCode();
                    if (code >= 200 && code < 300) {
                        body = read(conn.getInputStream());
                    } else {
                        body = "HTTP " + code + " " + conn.getResponseMessage();
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    body = e.toString();
                    code = -1;
                }
                final String result = body;
                final int status = code;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status >= 200 && status < 300) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailed(result, status);
                        }
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
