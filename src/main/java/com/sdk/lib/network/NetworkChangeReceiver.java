/*
 * Turns connectivity-change broadcasts into onProgress calls on the registered ProgressListener
 * objects, passing the current network type code from NetworkUtil. register installs one shared
 * receiver the first time it is called. Listeners live in a static copy-on-write list, so they can
 * be added or removed from any thread while a notification is running.
 */
package com.sdk.lib.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sdk.lib.request.ProgressListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @Description: 网络变化广播
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private static NetworkChangeReceiver instance;
    private static CopyOnWriteArrayList<ProgressListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Each broadcast starts a new thread, so onProgress runs off the thread that received the
     * broadcast, and a listener that throws does not stop the others.
     */
    private void notifyListeners(final int switchOf) {
        new Thread(new Runnable() {
            public void run() {
                // Walks the list as it was when the loop began.
                for (ProgressListener listener : listeners) {
                    try {
                        listener.onProgress(switchOf);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public static void register(Context context) {
        // Later calls do nothing, even with a different context, because instance is never cleared
        // here.
        if (instance == null) {
            instance = new NetworkChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(instance, intentFilter);
        }
    }

    public static void addListener(ProgressListener listener) {
        // addIfAbsent keeps a listener that is added twice from being notified twice.
        listeners.addIfAbsent(listener);
    }

    public static void removeListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    public void onReceive(Context context, Intent intent) {
        // The code is 0 for no connection, 1 for Wi-Fi, or 2 to 4 for the mobile generation, as
        // getNetworkType computes it.
        int networkType = NetworkUtil.getInstance(context).getNetworkType();
        notifyListeners(networkType);
    }
}
