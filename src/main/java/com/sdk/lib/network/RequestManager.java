/*
 * Holds one process-wide RequestExecutor, created as an HttpRequestHandler, and forwards submit
 * and cancel to it. getInstance uses double-checked locking on a volatile field, so concurrent
 * first calls still create a single manager.
 */
package com.sdk.lib.network;

import android.content.Context;

import com.sdk.lib.net.callback.ParsedResponse;
import com.sdk.lib.net.http.HttpRequestHandler;
import com.sdk.lib.request.HttpRequest;
import com.sdk.lib.request.RequestExecutor;

/**
 * @Description: 封装Http请求处理
 */
public class RequestManager<T> {
    private static volatile RequestManager instance;
    private RequestExecutor client;

    private RequestManager() {
        initClient();
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    private void initClient() {
        client = new HttpRequestHandler();
    }

    /**
     * Returns whatever the executor's execute produces for this context and request.
     */
    public ParsedResponse<T> submit(Context context, HttpRequest request) {
        return getClient().execute(context, request);
    }

    public RequestExecutor getClient() {
        // Recreates the executor when client is null, so submit and cancel never reach a null
        // client.
        if (client == null) {
            initClient();
        }
        return client;
    }

    public void cancel(Context context, HttpRequest request) {
        getClient().cancel(context, request);
    }
}
