/*
 * Delivers an error as a plain message string to one listener.
 */
package com.galtator.store.listeners;

public interface ErrorListener {
    void onError(String error);
}
