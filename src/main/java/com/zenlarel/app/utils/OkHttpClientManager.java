/*
 * Declares the callback type that LTOKNet uses. A ParseException from onResponse is passed back to
 * onError there.
 */
package com.zenlarel.app.utils;

import java.text.ParseException;

import okhttp3.Request;

public class OkHttpClientManager {

    /** 请求结果回调，在主线程调用 */
    public static abstract class ResultCallback<T> {

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response) throws ParseException;
    }
}
