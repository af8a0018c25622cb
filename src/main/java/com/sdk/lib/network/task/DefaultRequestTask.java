/*
 * Task base class that defaults the charset to UTF-8 and routes RequestTask's onResponse2 callback
 * into the onResponse method of ResultCallback.
 */
package com.sdk.lib.network.task;

import com.sdk.lib.net.callback.ParsedResponse;
import com.sdk.lib.request.ResultCallback;

public abstract class DefaultRequestTask<T> extends RequestTask implements ResultCallback{
    public DefaultRequestTask() {
        this("UTF-8");
    }

    public DefaultRequestTask(String charset) {
        setCharset(charset);
    }

    @Override
    public void onResponse2(ParsedResponse response) {
        onResponse(response);
    }
}
