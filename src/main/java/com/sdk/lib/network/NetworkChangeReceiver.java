package com.sdk.lib.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sdk.lib.request.ProgressListener;

import java.util.ArrayList;

/**
 * @Description: 网络变化广播
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private static NetworkChangeReceiver instance;
    private static ArrayList<ProgressListener> listeners = new ArrayList();

    private void notifyListeners(final int switchOf) {
        new Thread(new Runnable() {
            public void run() {
                ArrayList<ProgressListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<ProgressListener>(listeners);
                }
                int size = copy.size();
                for (int i = 0; i < size; i++) {
                    try {
                        copy.get(i).onProgress(switchOf);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public static void register(Context context) {
        if (instance == null) {
            instance = new NetworkChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(instance, intentFilter);
        }
    }

    public static void addListener(ProgressListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(ProgressListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    public void onReceive(Context context, Intent intent) {
        int networkType = NetworkUtil.getInstance(context).getNetworkType();
        notifyListeners(networkType);
    }
}
