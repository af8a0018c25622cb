/*
 * Like MethodSender, except POST, DELETE and PUT also take params as a separate string. GET
 * receives only the URL and the request.
 */
package com.sdk.lib.request;

import android.content.Context;

import com.sdk.lib.net.callback.ParsedResponse;

public interface RequestSender<T> {
    public ParsedResponse<T> get(Context context, String url, HttpRequest request);

    public ParsedResponse<T> post(Context context, String url, String params, HttpRequest request);

    public ParsedResponse<T> delete(Context context, String url, String params, HttpRequest request);

    public void cancel(Context context, HttpRequest request);

    public ParsedResponse<T> put(Context context, String url, String params, HttpRequest request);
}
