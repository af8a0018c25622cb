/*
 * Receives the connection type code that ConnectionReceiver computes on each broadcast.
 */
package com.galtator.store.api;

public interface NetworkListener {
    void onNetworkState(int state);
}
