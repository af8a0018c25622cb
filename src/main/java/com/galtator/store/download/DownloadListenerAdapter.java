package com.galtator.store.download;

import com.dalrarel.sdk.download.DownloadException;
import com.dalrarel.sdk.download.DownloadListener;
import com.dalrarel.sdk.download.DownloadTask;

/**
 * Empty defaults, so subclasses override only the callbacks they need. onMessage has no default
 * and must be implemented.
 */
public abstract class DownloadListenerAdapter implements DownloadListener {

    @Override
    public void onStatusChanged(boolean status) {}
    @Override
    public void onTaskSize(DownloadTask downloadTask , long size) {}
    @Override
    public void onTaskProgress(DownloadTask downloadTask , long downloadedBytes , long totalBytes) {}
    @Override
    public void onTaskStart(DownloadTask downloadTask) {}
    @Override
    public void onTaskError(DownloadTask downloadTask , DownloadException exception) {}

    public abstract void onMessage(String text);
    @Override
    public void onTaskCompleted(DownloadTask downloadTask) {}
    @Override
    public void onTaskCanceled(DownloadTask downloadTask) {}
    @Override
    public void onFinish(){}

}
