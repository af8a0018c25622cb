package com.dalrarel.sdk.callback;

import com.dalrarel.sdk.download.DownloadTask;

/**
 * Told by DownloadTaskManager when a task changes state or finishes, and when a package is
 * installed or removed.
 */
public interface DownloadCallback {

    void onTaskStateChanged(DownloadTask downloadTask);

    void onPackageRemoved(String pkg);

    void onPackageAdded(String pkg, int versionCode);

    void onDownloadCompleted(DownloadTask downloadTask);
}
