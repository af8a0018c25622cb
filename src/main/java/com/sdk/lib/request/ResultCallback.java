package com.sdk.lib.request;

import com.sdk.lib.net.callback.ParsedResponse;

/**
 * @param <T> the type of the response object
 */
public interface ResultCallback<T> {
    /**
     * Callback invoked with the parsed response.
     * @param response the parsed response
     */
    public void onResponse(ParsedResponse<T> response);
}
