package com.sdk.lib.download.callback;

import com.sdk.lib.download.DownloadTask;

public interface TaskListener {
    void onProgress(String packageName, int progress);

    void onTaskStart(DownloadTask task);

    void onTaskFinish(DownloadTask task);

    void onFailure(String packageName);
}
