package com.dalrarel.playsdk;

import android.content.Context;
import android.content.Intent;

import com.dalrarel.gamebridge.sdk.IPlaySDK;
import com.sdk.cloud.CloudSdk;
import com.sdk.lib.network.NetworkChangeReceiver;

/**
 * Entry of the cloud-play SDK, found by PlaySDKLauncher by name: opens its game list.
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
        Intent intent = new Intent();
        intent.setClassName(context, PLAY_SDK_MAIN_ENTER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The SDK's network receiver tells the SDK of each connectivity change.
     */
    @Override
    public void registerConnectChangeMonitor(Context context) {
        NetworkChangeReceiver.register(context.getApplicationContext());
        NetworkChangeReceiver.addListener(CloudSdk.getInstance());
    }
}
