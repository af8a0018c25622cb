package com.galtator.store;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.request.target.ViewTarget;
import com.dalrarel.gamebridge.sdk.launcher.PlaySDKLauncher;
import com.ddmnq.store.R;
import com.galtator.store.api.ConnectionReceiver;
import com.galtator.store.api.StoreApi;
import com.galtator.store.download.GameApkMonitor;

/**
 * The store's application. It holds the shared instance and a main-thread handler, and at start
 * registers the connectivity receiver, the APK monitor and the cloud play SDK.
 */
public class App extends Application {
    private static App instance;

    static {
        // Once per process, before any image load: Glide keeps its requests under an id of its own, as the views' plain tags hold the items.
        ViewTarget.setTagId(R.id.glide_request);
    }
    private Handler mainHandler;
    /**
     * The package whose uninstall dialog was launched last.
     */
    public String logTag;

    public static App getInstance() {
        return instance;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        // Connectivity broadcasts reach only receivers registered at run time.
        registerReceiver(new ConnectionReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        GameApkMonitor.register();
        StoreApi.getInstance().uploadUuid(this);
        PlaySDKLauncher.registerConnectMonitor(this);
    }
}
