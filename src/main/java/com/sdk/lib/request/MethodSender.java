/*
 * One method per HTTP verb, each given the URL already built by DefaultRequestExecutor along with
 * the request itself. cancel targets a request by its HttpRequest object.
 */
package com.sdk.lib.request;

import android.content.Context;

import com.sdk.lib.net.callback.ParsedResponse;

public interface MethodSender<T> {
    public ParsedResponse<T> get(Context context, String url, HttpRequest request);

    public ParsedResponse<T> post(Context context, String url, HttpRequest request);

    public ParsedResponse<T> delete(Context context, String url, HttpRequest request);

    public void cancel(Context context, HttpRequest request);

    public ParsedResponse<T> put(Context context, String url, HttpRequest request);

}
