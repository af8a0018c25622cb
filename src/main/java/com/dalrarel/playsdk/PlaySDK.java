package com.dalrarel.playsdk;

import android.content.Context;
import android.content.Intent;

import com.dalrarel.gamebridge.sdk.IPlaySDK;
import com.sdk.cloud.CloudSdk;

/**
 * Entry of the cloud-play SDK, found by PlaySDKLauncher by name: starts the SDK once and opens
 * its game list.
 */
public class PlaySDK implements IPlaySDK {

    private static PlaySDK instance;

    public static synchronized PlaySDK getInstance() {
        if (instance == null) {
            instance = new PlaySDK();
        }
        return instance;
    }

    @Override
    public void actionPlaySDK(Context context) {
        registerConnectChangeMonitor(context);
        Intent intent = new Intent();
        intent.setClassName(context, PLAY_SDK_MAIN_ENTER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Initialising the SDK registers its network monitor; the SDK handles its own downloads and
     * logs.
     */
    @Override
    public void registerConnectChangeMonitor(Context context) {
        CloudSdk sdk = CloudSdk.getInstance();
        if (!sdk.isInitialized()) {
            sdk.init(context, sdk, sdk, false);
        }
    }
}
