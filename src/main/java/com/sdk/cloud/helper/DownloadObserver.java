/*
 * Process-wide TaskListener that bridges the download library to the SDK's UI. Progress and
 * failure events become DownloadDispatcher.notifyProgress calls, and finished tasks of certain
 * types are handed to ApkInstaller. getInstance must be called before register, which subscribes
 * the singleton to DownloadManager.
 */
package com.sdk.cloud.helper;

import android.content.Context;

import com.sdk.lib.download.DownloadManager;
import com.sdk.lib.download.DownloadTask;
import com.sdk.lib.download.callback.TaskListener;
import com.sdk.lib.download.storage.ApkInstaller;

public class DownloadObserver implements TaskListener {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile DownloadObserver instance;
    private Context appContext;
    private DownloadObserver() {
    }
    /**
     * Keeps the application context, so the singleton holds no Activity; only the context from the
     * first getInstance call is ever used.
     */
    private DownloadObserver(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static DownloadObserver getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadObserver.class) {
                if (instance == null) {
                    instance = new DownloadObserver(context);
                }
            }
        }
        return instance;
    }

    public void register() {
        DownloadManager.getInstance(this.appContext).addObserver(this);
    }

    @Override
    public void onTaskStart(DownloadTask task) {

    }

    @Override
    public void onFailure(String name) {
        // A failure is reported to listeners as "0%" with progress 0.
        DownloadDispatcher.notifyProgress(name, "0%", 0);
    }

    @Override
    public void onProgress(String name, int progress) {
        // The percentage travels in the status string (42 becomes "42%"), while the int argument
        // is the fixed value 8.
        DownloadDispatcher.notifyProgress(name, progress + "%", 8);
    }

    @Override
    public void onTaskFinish(DownloadTask task) {
        try {
            // doiType 0 and 5 trigger installation and 3 goes to the empty onTaskError hook.
            // Exceptions are printed so a failing install does not propagate into the download
            // manager's callback.
            switch (task.doiType) {
                case 0:
                case 5:
                    if (this.appContext != null)
                        ApkInstaller.installTask(this.appContext, task);
                    break;
                case 3:
                    onTaskError(task);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onTaskError(DownloadTask task) {

    }
}
