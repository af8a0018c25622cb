/*
 * Runs or cancels one request. DefaultRequestExecutor builds the URL and picks the verb.
 */
package com.sdk.lib.request;

import android.content.Context;

import com.sdk.lib.net.callback.ParsedResponse;

public interface RequestExecutor<T> {
    public ParsedResponse<T> execute(Context context, HttpRequest request);

    public void cancel(Context context, HttpRequest request);
}
