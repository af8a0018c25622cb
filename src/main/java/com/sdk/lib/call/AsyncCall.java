/*
 * Runs a request on a Dispatcher pool thread and hands its result to a ResponseHandler.
 * RealCall.enqueue builds it and Dispatcher schedules it, then NamedRunnable.run calls execute.
 * execute submits the request through RequestManager and substitutes a "Canceled" response if
 * cancel ran meanwhile. It posts the result through the delivery task to deliverResponse, then
 * always reports completion to the Dispatcher so queued calls can start.
 */
package com.sdk.lib.call;

import android.content.Context;

import com.sdk.lib.network.RequestManager;
import com.sdk.lib.network.task.ObjectRequestTask;
import com.sdk.lib.net.callback.ParsedResponse;
import com.sdk.lib.net.callback.ResponseHandler;
import com.sdk.lib.request.HttpRequest;

import java.io.IOException;

public class AsyncCall extends NamedRunnable {

    public AsyncCall(Context context, ClientConfig client, HttpRequest request,
                     ResponseHandler listener) {
        // While this call runs, its thread is named "Http " plus the request URL.
        super(context, client, request, "Http %s", request.getUrl());
        this.listener = listener;
        delivery = new ObjectRequestTask() {
            @Override
            public void onResponse(ParsedResponse response) {
                deliverResponse(response);
            }
        };
    }

    @Override
    public void cancel() {
        cancelRequested = true;
        RequestManager.getInstance().cancel(context, request);
    }

    @Override
    public ParsedResponse execute() {
        boolean success = false;
        try {
            ParsedResponse response = RequestManager.getInstance().submit(context, request);
            if (isCanceled()) {
                response = new ParsedResponse<>("Canceled", request.getTimeout());
            }
            // a failed delivery of the result is not reported again as an error
            success = true;
            delivery.postResponse(response);
        } catch (Exception e) {
            if (!success) {
                try {
                    delivery.postResponse(
                            new ParsedResponse<>(e.getMessage(), request.getTimeout()));
                } catch (Exception ep) {
                    ep.printStackTrace();
                }
            }
        } finally {
            // Runs on success, failure and cancel alike. Without it the call would stay counted as
            // running and queued calls would not be promoted.
            client.getDispatcher().finishedAsync(this);
        }
        return null;
    }

    @Override
    public String getUrl() {
        return (request != null) ? request.getUrl() : "";
    }
}
