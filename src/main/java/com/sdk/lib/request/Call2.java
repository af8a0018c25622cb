package com.sdk.lib.request;

import com.sdk.lib.net.callback.ParsedResponse;
import com.sdk.lib.net.callback.ResponseHandler;

import java.io.IOException;

/**
 * RealCall lets an instance run only once, through execute or enqueue; a second attempt throws
 * IllegalStateException.
 */
public interface Call2 {
    /**
     * execute request
     *
     * @return the parsed response
     * @throws IOException if the request fails or is canceled
     */
    public ParsedResponse execute() throws IOException;

    /**
     * enqueue
     *
     * @param responseCallback receives the result of the request
     */
    public void enqueue(ResponseHandler responseCallback);

    /**
     * Cancels the request.
     */
    public void cancel();
}
