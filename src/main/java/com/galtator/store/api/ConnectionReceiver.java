package com.galtator.store.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtator.store.log.LogUtil;

import java.util.ArrayList;

/**
 * Forwards each connectivity broadcast to the registered listeners, on a new background thread for
 * each broadcast.
 */
public class ConnectionReceiver extends BroadcastReceiver {

    private static ArrayList<NetworkListener> listeners = new ArrayList<>();

    private void notifyListeners(final int state) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Listener callbacks run on this worker thread, not the main thread.
                final ArrayList<NetworkListener> snapshot;
                synchronized (listeners) {
                    snapshot = new ArrayList<>(listeners);
                }
                int length = snapshot.size();
                LogUtil.log(ConnectionReceiver.class,"length="+length+"  state="+state);
                for (int i = 0; i < length; i++) {
                    try {
                        snapshot.get(i).onNetworkState(state);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception in one listener does not stop delivery to the listeners
                        // after it in the list.
                        continue;
                    }
                }
            }
        }).start();
    }

    /**
     * The list is static, so a listener stays registered until removeListener is called, and a
     * duplicate is ignored.
     */
    public static void addListener(NetworkListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(NetworkListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.log(ConnectionReceiver.class,"ConnectionMonitor");
        notifyListeners(NetworkStateHelper.getInstance().getNetworkType());
    }



}
