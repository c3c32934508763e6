/*
 * Sends asynchronous GET requests through one shared OkHttpClient and delivers each outcome to a
 * ResultCallback on the main thread. Map entries are added to the URL's query. OkHttp runs the
 * call on its worker thread, and a main-looper Handler then posts either onResponse with the body
 * text or onError.
 */
package com.zenlarel.app.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.text.ParseException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LTOKNet {

    private static final OkHttpClient client = new OkHttpClient();

    /** GET 请求，params 作为查询参数 */
    public static void get(String url, Map<String, String> params, final OkHttpClientManager.ResultCallback<String> callback) {
        // HttpUrl.get throws IllegalArgumentException for a string that is not an http or https
        // URL, before any request is sent.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        final Request request = new Request.Builder().get().url(builder.build()).build();
        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body, success flag and status code are read here on the worker thread, and
                // only these final values are passed to the main thread.
                final String body = response.body().string();
                final boolean ok = response.isSuccessful();
                final int code = response.code();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ok) {
                                callback.onResponse(body);
                            } else {
                                // A non-2xx status becomes an IOException such as "HTTP 404", and
                                // the body is dropped.
                                callback.onError(request, new IOException("HTTP " + code));
                            }
                        } catch (ParseException e) {
                            // A ParseException thrown by the callback's own onResponse is sent
                            // back to that callback's onError.
                            callback.onError(request, e);
                        }
                    }
                });
            }
        });
    }
}
