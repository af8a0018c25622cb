/*
 * Callback with no arguments, raised when something becomes available.
 */
package com.galtator.store.listeners;

public interface AvailabilityListener {
    void onAvailable();
}
