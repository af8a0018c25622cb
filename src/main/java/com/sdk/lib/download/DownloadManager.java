package com.sdk.lib.download;

import android.content.Context;
import android.text.TextUtils;

import com.sdk.lib.download.callback.TaskListener;
import com.sdk.lib.download.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's download engine. Tasks are kept in t_dt (state 1 waiting, 3 downloading, 2 failed,
 * 5 paused, 6 downloaded) and fetched by workers from the worker factory, at most two at a time.
 */
public class DownloadManager implements DownloadWorker.DownloaderListener {

    private static DownloadManager instance;

    private final Context context;
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
    private final List<TaskListener> observers = new CopyOnWriteArrayList<TaskListener>();
    private final Map<String, DownloadWorker> workers = new ConcurrentHashMap<String, DownloadWorker>();
    private final List<DownloadTask> pausedByNetwork = new CopyOnWriteArrayList<DownloadTask>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public void addObserver(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void addObserver(TaskListener listener) {
        if (listener != null && !observers.contains(listener)) observers.add(listener);
    }

    /**
     * Stores a new task and starts it.
     */
    public void addTask(DownloadTask task) {
        if (task == null || TextUtils.isEmpty(task.downloadUrl) || workers.containsKey(task.downloadUrl)) return;
        DownloadTask.save(context, task);
        start(task);
    }

    /**
     * Starts the task, or with null every stored task that is not finished or paused.
     */
    public void startTask(DownloadTask task) {
        if (task == null) {
            restoreTasks();
        } else {
            queueTask(task);
        }
    }

    /**
     * Pauses the task; its partial file stays for a later resume.
     */
    public void cancelTask(DownloadTask task) {
        if (task == null) return;
        stopWorker(task.downloadUrl);
        task.setState(context, 5);
        for (DownloadListener listener : listeners) {
            listener.onPause(task);
            listener.onCancel(task);
        }
    }

    /**
     * Stops the task and drops its row.
     */
    public void removeTask(DownloadTask task) {
        if (task == null) return;
        stopWorker(task.downloadUrl);
        DownloadTask.delete(context, task);
        for (DownloadListener listener : listeners) {
            listener.onCancel(task);
        }
    }

    /**
     * Resumes a stored task from its partial file.
     */
    public void queueTask(DownloadTask task) {
        if (task == null || TextUtils.isEmpty(task.downloadUrl) || workers.containsKey(task.downloadUrl)) return;
        task.setState(context, 1);
        start(task);
    }

    public void restoreTasks() {
        for (DownloadTask task : DownloadTask.queryUnfinished(context)) {
            queueTask(task);
        }
    }

    public void resumeSavedTasks() {
        for (DownloadTask task : DownloadTask.queryPaused(context)) {
            queueTask(task);
        }
    }

    /**
     * netType is NetworkUtil's: 0 offline, 1 wifi, else a mobile generation. Downloads pause when
     * the network goes and resume when it returns.
     */
    public void handleAction(int netType) {
        for (DownloadListener listener : listeners) {
            listener.onConnectionChanged(netType > 1);
        }
        if (netType == 0) {
            for (DownloadWorker worker : new ArrayList<DownloadWorker>(workers.values())) {
                pausedByNetwork.add(worker.task);
                cancelTask(worker.task);
            }
        } else {
            for (DownloadTask task : pausedByNetwork) {
                pausedByNetwork.remove(task);
                queueTask(task);
            }
        }
    }

    /**
     * The caller has found the downloaded file, so the task is finished at once (and installed by
     * the observers); with redownload set it is fetched again.
     */
    public void startDownload(DownloadTask task, boolean redownload) {
        if (redownload) {
            queueTask(task);
            return;
        }
        onFinish(task);
    }

    /**
     * A package was installed at versionCode.
     */
    public void notifyStatus(String pkg, int versionCode) {
        for (TaskListener observer : observers) {
            observer.onProgress(pkg, 100);
        }
    }

    /**
     * A package was removed.
     */
    public void notifyFileName(String pkg) {
        for (TaskListener observer : observers) {
            observer.onFailure(pkg);
        }
    }

    private void start(final DownloadTask task) {
        final DownloadWorker worker = com.sdk.lib.download.manager.DownloadManager.getInstance(context)
                .createTask(context, task, task.downloadUrl, this);
        if (worker == null) return;
        workers.put(task.downloadUrl, worker);
        for (DownloadListener listener : listeners) {
            listener.onStart();
        }
        for (TaskListener observer : observers) {
            observer.onTaskStart(task);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StorageManager.getInstance(context).acquireWakeLock();
                try {
                    worker.run();
                } finally {
                    StorageManager.getInstance(context).releaseWakeLock();
                    workers.remove(task.downloadUrl, worker);
                }
            }
        });
    }

    private void stopWorker(String url) {
        if (url == null) return;
        DownloadWorker worker = workers.remove(url);
        if (worker != null) worker.cancel();
    }

    @Override
    public void onProgress(DownloadTask task, long downloaded, long total) {
        // A worker stopped by cancelTask or removeTask reports nothing more.
        if (!workers.containsKey(task.downloadUrl)) return;
        task.lastModified = downloaded;
        if (total > 0) task.totalSize = total;
        if (task.state != 3) task.setState(context, 3);
        for (DownloadListener listener : listeners) {
            listener.onProgressRange(task, downloaded, task.totalSize);
        }
    }

    @Override
    public void onFinish(DownloadTask task) {
        workers.remove(task.downloadUrl);
        task.lastModified = task.totalSize;
        task.setState(context, 6);
        for (DownloadListener listener : listeners) {
            listener.onFinish(task);
        }
        for (TaskListener observer : observers) {
            observer.onTaskFinish(task);
        }
    }

    @Override
    public void onError(DownloadTask task, DownloadException e) {
        if (!workers.containsKey(task.downloadUrl)) return;
        task.setState(context, 2);
        for (DownloadListener listener : listeners) {
            listener.onError(task, e);
        }
    }

    @Override
    public void onCancel(DownloadTask task) {
        // cancelTask and removeTask have already told the listeners.
    }
}
