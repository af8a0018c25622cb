package com.sdk.lib.request;

/**
 * Tracks progress of a network request.
 *
 */
public interface ProgressListener {

    /**
     * Callback used when an update is triggered.
     *
     * @param progress the current progress
     */
    public void onProgress(int progress);
}
