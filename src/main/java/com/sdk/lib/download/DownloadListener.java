/*
 * Callback contract for reporting download start, progress (position or ranged totals), finish,
 * error, pause, cancel and mobile-data connection changes.
 */
package com.sdk.lib.download;

public interface DownloadListener {
    void onStart();

    void onFinish(DownloadTask task);

    void onProgress(DownloadTask task, long position);

    void onProgressRange(DownloadTask task, long totalDownloaded, long totalSize);

    void onError(DownloadTask task, DownloadException e);

    void onConnectionChanged(boolean mobileData);

    void onPause(DownloadTask task);

    void onCancel(DownloadTask task);
}
