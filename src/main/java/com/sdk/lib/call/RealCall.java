/*
 * One-shot HTTP call. execute runs the request on the caller's thread while the Dispatcher counts
 * it as running, and enqueue wraps the same request in an AsyncCall and hands it to the
 * Dispatcher. A synchronized executed flag makes any second execute or enqueue on the same object
 * throw IllegalStateException.
 */
package com.sdk.lib.call;

import android.content.Context;

import com.sdk.lib.network.RequestManager;
import com.sdk.lib.network.task.ObjectRequestTask;
import com.sdk.lib.net.callback.ParsedResponse;
import com.sdk.lib.net.callback.ResponseHandler;
import com.sdk.lib.request.Call2;
import com.sdk.lib.request.HttpRequest;

import java.io.IOException;

public class RealCall implements Call2 {

    protected HttpRequest request;
    protected Context context;
    protected ObjectRequestTask delivery;
    protected ResponseHandler listener;
    protected ClientConfig client;
    private boolean canceled;

    private boolean executed;

    protected RealCall(Context context, ClientConfig client, HttpRequest request) {
        this.request = request;
        this.client = client;
        this.context = context;
    }

    @Override
    public void cancel() {
        this.canceled = true;
    }

    @Override
    public void enqueue(ResponseHandler responseCallback) {
        synchronized (this) {
            if (executed)
                throw new IllegalStateException("Already Executed");
            executed = true;
        }
        getClient().getDispatcher().enqueue(
                new AsyncCall(context, client, request, responseCallback));
    }

    /**
     * deliver data
     *
     * @param result the response to hand to the listener
     */
    public void deliverResponse(ParsedResponse result) {
        // Does nothing when no listener is set. AsyncCall sets one from the handler passed to
        // enqueue.
        if (listener != null) {
            listener.onResult(result.getState(), result.getCode(), result.getData());
        }
    }

    @Override
    public ParsedResponse execute() throws IOException {
        synchronized (this) {
            if (executed)
                throw new IllegalStateException("Already Executed");
            executed = true;
        }
        try {
            //先登记为运行中的同步请求
            getClient().getDispatcher().executed(this);
            ParsedResponse result = RequestManager.getInstance().submit(context, request);
            // A null result from RequestManager reaches the caller as an IOException with the
            // message "Canceled".
            if (result == null) {
                throw new IOException("Canceled");
            }
            return result;
        } finally {
            // Runs even when submit throws, so the Dispatcher's running count stays in step with
            // executed(this).
            getClient().getDispatcher().finishedSync(this);
        }
    }

    public ClientConfig getClient() {
        return client;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public String getUrl() {
        // The empty string for a missing request is the value Dispatcher compares when it groups
        // calls by URL.
        return (request != null) ? request.getUrl() : "";
    }
}
