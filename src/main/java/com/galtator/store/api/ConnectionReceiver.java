package com.galtator.store.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtator.store.log.LogUtil;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forwards each connectivity broadcast to the registered listeners, on a new background thread for
 * each broadcast.
 */
public class ConnectionReceiver extends BroadcastReceiver {

    private static CopyOnWriteArrayList<NetworkListener> listeners = new CopyOnWriteArrayList<>();

    private void notifyListeners(final int state) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Listener callbacks run on this worker thread, not the main thread. The loop walks
                // the list as it was when the loop began, whatever is added or removed meanwhile.
                LogUtil.log(ConnectionReceiver.class,"length="+listeners.size()+"  state="+state);
                for (NetworkListener listener : listeners) {
                    try {
                        listener.onNetworkState(state);
                    } catch (Exception e) {
                        // An exception in one listener does not stop delivery to the listeners
                        // after it in the list.
                        e.printStackTrace();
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
        listeners.addIfAbsent(listener);
    }

    public static void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.log(ConnectionReceiver.class,"ConnectionMonitor");
        notifyListeners(NetworkStateHelper.getInstance().getNetworkType());
    }



}
