package com.sdk.lib.callback;

public interface VerifyCallback {

    void verify(String from, StatusCallback callback);

}
