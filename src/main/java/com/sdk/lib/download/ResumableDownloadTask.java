/*
 * Download worker that fetches a task through a caller-supplied HttpRequest executed by a
 * RequestManager, resuming with an HTTP Range header. The response is created once and cached.
 * cancel sets the inherited cancelled flag and clears the request only while the worker is
 * running.
 */
package com.sdk.lib.download;

import android.content.Context;

import com.sdk.lib.net.callback.ParsedResponse;
import com.sdk.lib.request.HttpRequest;
import com.sdk.lib.ui.request.RequestManager;

public class ResumableDownloadTask extends DownloadWorker {

    private HttpRequest httpRequest;
    private ParsedResponse connection;
    private RequestManager uiFactory;

    public ResumableDownloadTask(Context context, DownloadTask task, RequestManager uiFactory, HttpRequest httpRequest, DownloaderListener downloaderListener) {
        this.uiFactory = uiFactory;
        this.task = task;
        this.listener = downloaderListener;
        this.httpRequest = httpRequest;
        this.context = context.getApplicationContext();
    }

    @Override
    public DownloadWorker createWorker(Context context, String defaultDir, DownloadTask task, DownloaderListener downloaderListener) {
        return null;
    }

    @Override
    protected void addRangeHeader(long offset) {
        // For offset 1024 this sends bytes=1024-, asking for everything from byte 1024 to the end.
        httpRequest.addHeader("Range", "bytes=" + offset + "-");
    }

    @Override
    protected void onProgressRange(long totalDownloaded, long startOffset, long totalSize) {

    }

    @Override
    public void cancel() {
        this.cancelled = true;
        if (running && httpRequest != null) {
            httpRequest.clear();
        }
    }

    @Override
    protected ParsedResponse getConnection() {
        // If execute throws, connection stays null and the next call tries again.
        if (connection == null) {
            try {
                connection = this.uiFactory.execute(httpRequest);
            } catch (Exception e) {
            }
        }
        return connection;
    }

}
