/*
 * Callbacks for the start and end of loading, for visibility changes and for retry requests.
 */
package com.galtator.store.listeners;

public interface ViewStateListener {
    void onLoadStart2();

    void onLoadEnd();

    void onVisibilityChanged(boolean visibility);

    void onRetry();
}
