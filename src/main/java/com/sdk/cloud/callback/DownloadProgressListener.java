/*
 * Receives per-package download progress broadcast by DownloadDispatcher.notifyProgress.
 */
package com.sdk.cloud.callback;

public interface DownloadProgressListener {
    public void onProgress(String pkgName, String status, int progress);
}
