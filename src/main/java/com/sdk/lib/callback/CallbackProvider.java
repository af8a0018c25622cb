package com.sdk.lib.callback;

public class CallbackProvider {

    private static VerifyCallback instance;

    public static VerifyCallback getInstance() {
        if(instance == null) {
            instance =  new VerifyCallback() {
                @Override
                public void verify(String from, StatusCallback callback) {
                    callback.onResult(-1);
                }
            };
        }
        return instance;
    }

}
