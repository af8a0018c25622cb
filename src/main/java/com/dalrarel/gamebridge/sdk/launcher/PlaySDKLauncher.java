/*
 * Reaches an optional play SDK only through a reflective call to a static getInstance method, so
 * that SDK class need not be linked here. Each method resolves the instance afresh and does
 * nothing when the lookup yields null.
 */
package com.dalrarel.gamebridge.sdk.launcher;

import android.content.Context;

import com.dalrarel.gamebridge.sdk.IPlaySDK;
import com.dalrarel.lib.util.RefInvoke;

public class PlaySDKLauncher {
    public static void startPlaySDK(Context context) {
        IPlaySDK playSDK = getSdkInstance();
        if (null == playSDK) {
            return;
        }
        playSDK.actionPlaySDK(context);
    }

    public static boolean isPlaySDKAvailable() {
        return null != getSdkInstance();
    }

    private static IPlaySDK getSdkInstance() {
        return (IPlaySDK) RefInvoke.invokeStaticMethod("com.dalrarel.playsdk.PlaySDK", "getInstance", null, null);
    }

    public static void registerConnectMonitor(Context context) {
        IPlaySDK playSDK = getSdkInstance();
        if (null == playSDK) {
            return;
        }
        playSDK.registerConnectChangeMonitor(context);
    }
}
