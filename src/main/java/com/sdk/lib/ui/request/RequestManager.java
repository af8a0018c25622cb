/*
 * Process-wide entry point for HTTP calls that are built with RequestBuilder and run through Call2
 * objects from a lazily built ClientConfig. execute and upload run a call synchronously and return
 * its parsed response. loadRequest first checks connectivity, then queues the call with a
 * ResponseHandler and keeps it in a SparseArray under its request id, so cancel can find it later.
 */
package com.sdk.lib.ui.request;

import android.content.Context;
import android.util.SparseArray;

import com.sdk.lib.network.NetworkUtil;
import com.sdk.lib.network.RequestParams;
import com.sdk.lib.net.request.RequestBuilder;
import com.sdk.lib.call.ClientConfig;
import com.sdk.lib.net.callback.ParsedResponse;
import com.sdk.lib.net.callback.ResponseHandler;
import com.sdk.lib.method.Method;
import com.sdk.lib.request.Call2;
import com.sdk.lib.request.HttpRequest;

import java.io.IOException;
import java.io.InputStream;

public class RequestManager {

    /**
     * volatile so that, under the double-checked locking in getInstance, other threads see a fully
     * constructed instance.
     */
    private static volatile RequestManager instance;
    private Context appContext;
    private ClientConfig config;
    private SparseArray<Call2> requests = new SparseArray<>();

    private RequestManager(Context context) {
        // Only the application context is kept, so the singleton holds no reference to the
        // Activity or other context passed in.
        appContext = context.getApplicationContext();
        getRequests();
        getConfig();
    }

    private RequestManager() {
        getRequests();
        getConfig();
    }

    /**
     * The context argument matters only on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static RequestManager getInstance(Context appContext) {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager(appContext);
                }
            }
        }
        return instance;
    }

    public SparseArray<Call2> getRequests() {
        if (requests == null) {
            requests = new SparseArray<>();
        }
        return requests;
    }

    public ParsedResponse execute(HttpRequest request) throws IOException {
        Call2 call = getConfig().newCall(appContext, request);
        ParsedResponse response = call.execute();
        return response;
    }

    public ParsedResponse upload(Class responseType, String url, InputStream fileStream, RequestParams params) throws IOException {
        // The body is the raw stream and only headers are copied from params, so params must be
        // non-null.
        HttpRequest request = RequestBuilder.create(this)
                .setMethod(Method.POST)
                .setResponseType(responseType)
                .setUrl(url)
                .setBody(fileStream);
        request.setHeaders(params.getHeaders());

        Call2 call = getConfig().newCall(appContext, request);
        ParsedResponse response = call.execute();
        return response;
    }

    public void loadRequest(final Class responseType, final int requestId, String url, ResponseHandler handler) {
        if (!checkNetworkAvailable(requestId, handler)) return;

        HttpRequest request = RequestBuilder.create(this)
                .setMethod(Method.POST)
                .setRetry(responseType, requestId, url);

        // Headers and parameters come from the handler; a null RequestParams sends the request
        // with neither.
        RequestParams params = handler.getRequest();
        if (params != null) {
            request.setHeaders(params.getHeaders());
            request.setParams(params.getParams());
        }

        Call2 call = getConfig().newCall(appContext, request);
        call.enqueue(handler);
        // Stored after enqueue under its id, replacing any earlier call kept under the same id.
        getRequests().put(requestId, call);
    }


    public boolean cancel(int requestId) {
        try {
            // Returns true once a stored call is told to cancel, and false when the id is unknown
            // or cancelling throws; the entry stays in the array either way.
            Call2 call = getRequests().get(requestId);
            if (call != null) {
                call.cancel();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检测网络状况
     *
     * @param handler
     * @return true可以发送请求，false不能发送请求
     */
    public boolean checkNetworkAvailable(int requestId, ResponseHandler handler) {

        // A null handler stops the request without any callback, since there is nothing to report
        // to.
        if (handler == null)
            return false;

        if (!NetworkUtil.refreshNetworkState(appContext)) {
            // Without a network the handler gets result code 4 with this id and no data, and no
            // request is sent.
            handler.onResult(4, requestId, null);
            return false;
        }

        return true;
    }


    public ClientConfig getConfig() {
        // Built on first use with default builder settings and reused for every later call.
        if (config == null) {
            config = new ClientConfig.Builder().build();
        }
        return config;
    }
}
