/*
 * Holds the settings for calls made from one client, copied once from a Builder, and creates
 * RealCall instances bound to it. Every call from the same ClientConfig uses the same Dispatcher,
 * so its concurrency limits apply across all of them.
 */
package com.sdk.lib.call;

import android.content.Context;

import com.sdk.lib.request.Call2;
import com.sdk.lib.request.HttpRequest;

public class ClientConfig {

    public ClientConfig() {
        this(new Builder());
    }

    public ClientConfig(Builder builder) {
        dispatcher = builder.dispatcher;
        retryOnFailure = builder.retryOnFailure;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        writeTimeout = builder.writeTimeout;
        maxRetries = builder.maxRetries;
    }

    /**
     * Builds a new {@link Call2} to execute an HTTP request.
     */
    public Call2 newCall(Context context, HttpRequest request) {
        return new RealCall(context, this, request);
    }

    Dispatcher getDispatcher() {
        return dispatcher;
    }

    private Dispatcher dispatcher;

    boolean retryOnFailure;
    int connectTimeout;
    int readTimeout;
    int writeTimeout;
    int maxRetries;

    public static final class Builder {
        /**
         * Each Builder creates a fresh Dispatcher, so configs built from different Builders keep
         * separate running counts.
         */
        Dispatcher dispatcher = new Dispatcher();

        boolean retryOnFailure = true;
        int connectTimeout = 10000;
        int readTimeout = 10000;
        int writeTimeout = 10000;
        int maxRetries = 0;

        public Builder() {
        }

        public ClientConfig build() {
            return new ClientConfig(this);
        }
    }
}
