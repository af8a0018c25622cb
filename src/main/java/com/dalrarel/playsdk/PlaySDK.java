package com.dalrarel.playsdk;

import android.content.Context;
import android.content.Intent;

import com.dalrarel.gamebridge.sdk.IPlaySDK;
import com.sdk.cloud.CloudSdk;
import com.sdk.lib.log.LogConfig;
import com.sdk.lib.network.NetworkChangeReceiver;
import com.sdk.lib.request.ProgressListener;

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
     * The SDK's network receiver tells the SDK of each connectivity change, and the log service then
     * uploads the events kept while the upload failed.
     */
    @Override
    public void registerConnectChangeMonitor(Context context) {
        final Context appContext = context.getApplicationContext();
        NetworkChangeReceiver.register(appContext);
        NetworkChangeReceiver.addListener(CloudSdk.getInstance());
        NetworkChangeReceiver.addListener(new ProgressListener() {
            @Override
            public void onProgress(int networkType) {
                LogConfig.notifyConnectChange(appContext);
            }
        });
    }
}
