/*
 * Supplies the API base URL and device id by asking an optional static delegate, which is set
 * through setDelegate. It falls back to fixed strings when no delegate is set. register only
 * forwards to the delegate, so a call made before setDelegate does nothing.
 */
package com.sdk.lib.network;

import android.content.Context;
import android.text.TextUtils;

public class ApiConfig {
    private static ConfigDelegate delegate;

    public static String getBaseUrl() {
        if (delegate != null) {
            return "http://" + delegate.getHost();
        }
        return "http://api.sample-host.example";
    }

    public static void register(Context context) {
        if (delegate != null) {
            delegate.register(context);
        }
    }

    public static void setDelegate(ConfigDelegate delegate) {
        ApiConfig.delegate = delegate;
    }

    public static String getDeviceId() {
        if (delegate != null) {
            String deviceId = delegate.getDeviceId();
            // A null or empty id from the delegate yields the same fixed id as having no delegate
            // at all.
            if(TextUtils.isEmpty(deviceId)){
                return "1111111111111111111111111";
            }
            return deviceId;
        }
        return "1111111111111111111111111";
    }

    public interface ConfigDelegate {
        String getHost();

        void register(Context context);

        String getDeviceId();
    }
}
