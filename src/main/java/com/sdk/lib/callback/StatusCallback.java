package com.sdk.lib.callback;

public interface StatusCallback {

    void onResult(int status);

}
