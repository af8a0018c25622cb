/*
 * Keeps a process-wide map of ErrorListener objects, each stored with a tag, and broadcast calls
 * onError on every registered listener. The map is static, so a listener stays registered until
 * unregister is called for it.
 */
package com.galtator.store.support;

import com.galtator.store.listeners.ErrorListener;

import java.util.concurrent.ConcurrentHashMap;

public class ListenerRegistry {
    private static ConcurrentHashMap<ErrorListener, String> listeners = new ConcurrentHashMap<>();

    public static void unregister(ErrorListener listener) {
        if (listeners.containsKey(listener)) {
            listeners.remove(listener);
        }
    }

    public static void register(ErrorListener listener, String tag) {
        // Registering the same listener again keeps its first tag.
        if (!listeners.containsKey(listener)) {
            listeners.put(listener, tag);
        }
    }

    public static void broadcast(String methodTag) {
        for (ErrorListener t : listeners.keySet()) {
            if (t != null) {
                t.onError(methodTag);
            }
        }
    }
}
