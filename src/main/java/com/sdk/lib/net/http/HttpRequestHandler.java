/*
 * Sends each verb through a newly created ContentSourceConnection, turning the request params into
 * a body with encodeBody for every verb except GET.
 */
package com.sdk.lib.net.http;

import android.content.Context;

import com.sdk.lib.method.DefaultRequestExecutor;
import com.sdk.lib.net.callback.ParsedResponse;
import com.sdk.lib.request.HttpRequest;
import com.sdk.lib.request.MethodSender;
import com.sdk.lib.request.RequestSender;

public class HttpRequestHandler extends DefaultRequestExecutor implements MethodSender {


    /**
     * A new connection object per call means no connection state is shared between requests.
     */
    private RequestSender createConnection() {
        return new ContentSourceConnection();
    }

    @Override
    public ParsedResponse get(Context context, String action, HttpRequest r) {
        return createConnection().get(context, action, r);
    }

    @Override
    public void cancel(Context context, HttpRequest r) {
        createConnection().cancel(context, r);
    }

    @Override
    public ParsedResponse post(Context context, String action, HttpRequest r) {
        return createConnection().put(context, action, encodeBody(context, r.getParams()), r);
    }

    @Override
    public ParsedResponse delete(Context context, String action, HttpRequest r) {
        return createConnection().delete(context, action, encodeBody(context, (r).getParams()), r);
    }

    @Override
    public ParsedResponse put(Context context, String action, HttpRequest r) {
        return createConnection().post(context, action, encodeBody(context, r.getParams()), r);
    }
}
