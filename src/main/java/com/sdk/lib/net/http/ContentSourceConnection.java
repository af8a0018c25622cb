/*
 * Concrete connection that accepts every response, so execute never retries and always reads the
 * reply.
 */
package com.sdk.lib.net.http;

import java.util.Map;

public class ContentSourceConnection<T> extends BaseHttpConnection<T> {
    private String contentSource = "content-source";
    private String host = "www.content-host.example";
    @Override
    protected boolean validate(Map<String, String> headers) {
        return true;
    }
}
