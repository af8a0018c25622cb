/*
 * Single callback that performs some action given an Android Context.
 */
package com.sdk.cloud.callback;

import android.content.Context;

public interface ContextHandler {
    void handle(Context context);
}
