/*
 * Treats result code 0 as success. Code -1 also calls ApiConfig.register with the given context
 * before returning false.
 */
package com.sdk.lib.net.callback;

import android.content.Context;

import com.sdk.lib.network.ApiConfig;

public class ResultChecker {

    public static boolean checkResult(Context context, int code, String msg) {

        if (code == -1) {
            ApiConfig.register(context);
        }

        return code == 0;
    }
}
