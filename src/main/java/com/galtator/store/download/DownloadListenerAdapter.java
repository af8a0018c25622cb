/*
 * Lets a download listener be written by overriding only the callbacks it needs. Each default body
 * is empty and ignores its arguments, so connection, progress, start, failure, completion, cancel
 * and finish events are dropped unless a subclass overrides them.
 */
package com.galtator.store.download;

import com.dalrarel.sdk.download.DownloadException;
import com.dalrarel.sdk.download.DownloadListener;
import com.dalrarel.sdk.download.DownloadTask;

/**
 * Empty defaults, so subclasses override only the callbacks they need. onPackageEvent has no default
 * and must be implemented.
 */
public abstract class DownloadListenerAdapter implements DownloadListener {

    @Override
    public void onConnectionChanged(boolean status) {}
    @Override
    public void onProgress(DownloadTask downloadTask , long size) {}
    @Override
    public void onProgressDetail(DownloadTask downloadTask , long downloadedBytes , long totalBytes) {}
    @Override
    public void onStart(DownloadTask downloadTask) {}
    @Override
    public void onFailed(DownloadTask downloadTask , DownloadException exception) {}

    public abstract void onPackageEvent(String text);
    @Override
    public void onComplete(DownloadTask downloadTask) {}
    @Override
    public void onCancel(DownloadTask downloadTask) {}
    @Override
    public void onFinished(){}

}
