/*
 * Runs file downloads for stored DownloadTask records on a pool of two threads. Each task gets one
 * Worker, kept in workers under its URL. Two sets of observers are told about the work:
 * DownloadListener receives progress and UI events, and DownloadCallback receives state changes,
 * completions and package installs. enqueue, prepareTask and addTask put a Worker in the map and
 * hand it to the executor. cancel, delete and stopAll take it out and set its cancelled flag,
 * which the running download checks between reads. Because the URL is the key, a second task for a
 * URL already in workers is ignored. Losing the network pauses every task in workers and remembers
 * it, and reconnecting restarts the remembered ones.
 */
package com.dalrarel.sdk.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalrarel.sdk.callback.DownloadCallback;
import com.dalrarel.sdk.install.LockManager;
import com.dalrarel.sdk.install.StorageUtils;
import com.sdk.lib.util.ApkChecksum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download engine. Each task is fetched with an HTTP GET of its downloadUrl into
 * StorageUtils.getTempFilePath, continuing a partial file with a Range request, and renamed to
 * getDownloadFilePath when complete. The state is kept in t_dt: 1 waiting, 3 downloading,
 * 5 paused, 2 failed, 6 downloaded.
 */
public class DownloadTaskManager {

    private static final String TAG = "DownloadTaskManager";
    /**
     * Fixes the pool size, so at most two downloads transfer at once. The rest wait in the
     * executor's queue while already present in workers.
     */
    private static final int MAX_RUNNING = 2;
    /**
     * Minimum gap, in milliseconds, between onProgressDetail calls during a transfer.
     */
    private static final long PROGRESS_INTERVAL = 300;

    private static DownloadTaskManager instance;

    private final Context context;
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
    private final List<DownloadCallback> callbacks = new CopyOnWriteArrayList<DownloadCallback>();
    private final ExecutorService executor = Executors.newFixedThreadPool(MAX_RUNNING);
    // Running and waiting downloads, by URL
    private final Map<String, Worker> workers = new ConcurrentHashMap<String, Worker>();
    // Downloads paused because the network went away, resumed when it comes back
    private final List<DownloadTask> pausedByNetwork = new CopyOnWriteArrayList<DownloadTask>();

    private DownloadTaskManager(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold on to whatever
        // Context was passed first.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; the argument of later calls is ignored.
     */
    public static synchronized DownloadTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadTaskManager(context);
        }
        return instance;
    }

    public void addListener(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * The overload for callbacks ignores null and duplicates, just as the listener version does.
     */
    public void addListener(DownloadCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * Stores the task (a new row is announced by DownloadTask.save) and starts it.
     */
    public void enqueue(DownloadTask task) {
        // A second enqueue for a URL that is already waiting or running is dropped, so the row is
        // saved once per active download.
        if (task == null || TextUtils.isEmpty(task.downloadUrl) || workers.containsKey(task.downloadUrl)) {
            return;
        }
        DownloadTask.save(context, task);
        start(task);
    }

    /**
     * Resumes a paused or failed task from its partial file.
     */
    public void prepareTask(DownloadTask task) {
        if (task == null || TextUtils.isEmpty(task.downloadUrl) || workers.containsKey(task.downloadUrl)) {
            return;
        }
        // Puts the stored row back to waiting (1) before start, so the row agrees with the
        // in-memory state that start sets.
        task.updateState(context, 1);
        start(task);
    }

    /**
     * Pauses the task; the partial file stays for a later resume.
     */
    public void cancel(DownloadTask task) {
        if (task == null) {
            return;
        }
        // Once the worker is out of the map, its finally block no longer owns the entry. Its
        // cancelled flag also makes it stop without reporting a failure.
        stopWorker(task.downloadUrl);
        task.updateState(context, 5);
        notifyStateChanged(task);
        // onFailed carries the new state (5) to the listeners that show it
        for (DownloadListener listener : listeners) {
            listener.onCancel(task);
            listener.onFailed(task, new DownloadException(5, "paused"));
        }
        // Fires onFinished when this was the last active worker.
        notifyFinishedIfIdle();
    }

    /**
     * Stops the task and removes its row and files.
     */
    public void delete(DownloadTask task) {
        if (task == null) {
            return;
        }
        stopWorker(task.downloadUrl);
        DownloadTask.delete2(context, task);
        // Both the partial file and the finished file are removed, so a later enqueue starts again
        // from byte zero.
        new File(StorageUtils.getTempFilePath(context, task.downloadUrl)).delete();
        new File(StorageUtils.getDownloadFilePath(context, task)).delete();
        // 0 is set only in memory, because the row is already gone; it is not one of the stored
        // states.
        task.state = 0;
        for (DownloadListener listener : listeners) {
            listener.onCancel(task);
        }
        notifyStateChanged(task);
        notifyFinishedIfIdle();
    }

    /**
     * Starts the given task, or with null every stored task that is not finished or paused.
     */
    public void addTask(DownloadTask task) {
        if (task != null) {
            enqueue(task);
            return;
        }
        // getUnfinishedTasks decides which rows count. Each one goes through prepareTask, so any
        // already in workers is skipped.
        for (DownloadTask unfinished : DownloadTask.getUnfinishedTasks(context)) {
            prepareTask(unfinished);
        }
    }

    public void stopAll() {
        // ConcurrentHashMap lets stopWorker remove entries while this loop walks the values.
        for (Worker worker : workers.values()) {
            stopWorker(worker.task.downloadUrl);
        }
        // Rows are updated in bulk here, and listeners get no per-task onCancel or onFailed,
        // unlike in cancel.
        DownloadTask.markUnfinishedAsStopped(context);
        notifyFinishedIfIdle();
    }

    public void resumeAll() {
        for (DownloadTask task : DownloadTask.getPausedTasks(context)) {
            prepareTask(task);
        }
    }

    /**
     * status is NetworkMonitor's: 0 when disconnected. Running downloads pause when the network
     * goes and resume when it returns.
     */
    public void onNetworkChanged(int status) {
        boolean connected = status != 0;
        for (DownloadListener listener : listeners) {
            listener.onConnectionChanged(connected);
        }
        if (!connected) {
            // Copies the workers first because cancel removes each one from the map. Every copied
            // task is remembered, waiting ones included.
            for (Worker worker : new ArrayList<Worker>(workers.values())) {
                pausedByNetwork.add(worker.task);
                cancel(worker.task);
            }
        } else {
            // CopyOnWriteArrayList iterates over a snapshot, so removing inside the loop is
            // allowed. A task enqueued again in the meantime is skipped by prepareTask's URL
            // check.
            for (DownloadTask task : pausedByNetwork) {
                pausedByNetwork.remove(task);
                prepareTask(task);
            }
        }
    }

    /**
     * A package was installed at versionCode.
     */
    public void onMessageCode(String pkg, int versionCode) {
        for (DownloadCallback callback : callbacks) {
            callback.onPackageAdded(pkg, versionCode);
        }
    }

    /**
     * A package was removed.
     */
    public void onMessage(String pkg) {
        for (DownloadCallback callback : callbacks) {
            callback.onPackageRemoved(pkg);
        }
    }

    private void start(DownloadTask task) {
        // State 1 is set in memory only, because enqueue has just saved the task and prepareTask
        // has just updated its row.
        task.state = 1;
        Worker worker = new Worker(task);
        // The worker is in the map before it reaches the executor, so a cancel that arrives first
        // makes run return at once.
        workers.put(task.downloadUrl, worker);
        for (DownloadListener listener : listeners) {
            listener.onStart(task);
        }
        notifyStateChanged(task);
        executor.execute(worker);
    }

    private void stopWorker(String url) {
        if (url == null) {
            return;
        }
        Worker worker = workers.remove(url);
        if (worker != null) {
            // The thread is not interrupted; the worker notices the flag at its next check. A
            // blocked connect or read can therefore hold it until the 10 s or 20 s timeout.
            worker.cancelled = true;
        }
    }

    private void notifyStateChanged(DownloadTask task) {
        for (DownloadCallback callback : callbacks) {
            callback.onTaskStateChanged(task);
        }
    }

    /**
     * Signals only when no worker remains, whether waiting or running.
     */
    private void notifyFinishedIfIdle() {
        if (workers.isEmpty()) {
            for (DownloadListener listener : listeners) {
                listener.onFinished();
            }
        }
    }

    private class Worker implements Runnable {
        final DownloadTask task;
        volatile boolean cancelled;

        Worker(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // A task cancelled while still queued leaves without taking the wake lock.
            if (cancelled) {
                return;
            }
            LockManager lockManager = LockManager.getInstance(context);
            try {
                lockManager.acquireWakeLock();
                download();
            } catch (Exception e) {
                Log.e(TAG, "download " + task.downloadUrl, e);
                // Errors seen after a cancel are not reported. A paused or deleted task thus keeps
                // state 5 or 0 instead of turning into failed (2).
                if (!cancelled) {
                    fail(e instanceof DownloadException ? (DownloadException) e : new DownloadException(2, e.toString()));
                }
            } finally {
                lockManager.releaseWakeLock();
                // Removes the entry only if it still points to this worker. After a cancel and
                // restart, the URL may map to a newer Worker that must stay.
                if (workers.get(task.downloadUrl) == this) {
                    workers.remove(task.downloadUrl);
                }
                notifyFinishedIfIdle();
            }
        }

        private void download() throws Exception {
            File temp = new File(StorageUtils.getTempFilePath(context, task.downloadUrl));
            // The bytes already in the partial file set the resume point. For example, a
            // 4,000,000-byte temp file sends "Range: bytes=4000000-".
            long done = temp.exists() ? temp.length() : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(task.downloadUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            long total;
            boolean append;
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                append = true;
                // 206 means the server honoured the range, so the full size is the bytes kept plus
                // the remaining length. For example, 4,000,000 kept plus a Content-Length of
                // 6,000,000 gives 10,000,000.
                total = done + conn.getContentLength();
            } else if (code == HttpURLConnection.HTTP_OK) {
                append = false;
                // 200 means the server ignored the range and is sending the whole file. The count
                // restarts at zero and the temp file is overwritten instead of appended to.
                done = 0;
                total = conn.getContentLength();
            } else if (code == 416 && done > 0 && done == task.totalSize) {
                // The partial file already holds every byte
                conn.disconnect();
                // 416 with the partial file exactly at the known size means nothing is left to
                // fetch, so the file is checked and moved without any read.
                complete(temp, done);
                return;
            } else {
                conn.disconnect();
                // Any other status becomes a failure through run's catch.
                throw new DownloadException("HTTP " + code, done, code);
            }
            if (cancelled) {
                conn.disconnect();
                return;
            }
            // When a 200 has no length, total is -1 and the earlier totalSize is kept.
            if (total > 0) {
                task.totalSize = total;
            }
            task.updateState(context, 3);
            notifyStateChanged(task);
            for (DownloadListener listener : listeners) {
                listener.onProgress(task, task.totalSize);
            }

            InputStream in = conn.getInputStream();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(temp, append);
                byte[] buffer = new byte[8192];
                long lastNotify = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    if (cancelled) {
                        // Returning here still runs the finally below, which closes the streams,
                        // and the partial file stays for a later resume.
                        return;
                    }
                    out.write(buffer, 0, len);
                    done += len;
                    long now = System.currentTimeMillis();
                    // Sends at most one update per PROGRESS_INTERVAL. lastNotify starts at 0, so
                    // the first chunk always reports. Chunks that reach totalSize are skipped,
                    // because complete reports the full amount itself.
                    if (now - lastNotify >= PROGRESS_INTERVAL && done < task.totalSize) {
                        lastNotify = now;
                        // Mirrors the bytes received so far on the task object that listeners see.
                        task.extraCount = done;
                        for (DownloadListener listener : listeners) {
                            listener.onProgressDetail(task, done, task.totalSize);
                        }
                    }
                }
            } finally {
                if (out != null) {
                    out.close();
                }
                in.close();
                conn.disconnect();
            }
            if (cancelled) {
                return;
            }
            // A stream that ends early, say at 7,000,000 of 10,000,000 bytes, fails with state 2
            // but keeps the temp file, so the next try resumes from there.
            if (total > 0 && done < total) {
                throw new DownloadException("incomplete", done, 2);
            }
            complete(temp, done);
        }

        private void complete(File temp, long done) throws DownloadException {
            // An APK whose signature-file CRC differs from the task's crc32 is a broken download
            if (task.mimeType == 0 && !TextUtils.isEmpty(task.crc32)
                    && !task.crc32.equalsIgnoreCase(ApkChecksum.getApkCrc(temp.getAbsolutePath()))) {
                // The bad file is deleted, so a retry downloads from scratch instead of resuming
                // it.
                temp.delete();
                throw new DownloadException("crc mismatch", done, 2);
            }
            File target = new File(StorageUtils.getDownloadFilePath(context, task));
            // Clears any earlier file at the target first, because renameTo can fail when the
            // target already exists.
            target.delete();
            if (!temp.renameTo(target)) {
                throw new DownloadException("rename failed", done, 2);
            }
            // Sizes are set to the bytes actually received, which on the 416 path is the length of
            // the file.
            task.totalSize = done;
            task.extraCount = done;
            // The entry is removed before listeners hear of completion, so a listener that
            // enqueues the same URL from onComplete is not refused as a duplicate.
            workers.remove(task.downloadUrl);
            task.updateState(context, 6);
            // The listeners show state 1 on onComplete and 6 on the full progress, so the full
            // progress comes last
            for (DownloadListener listener : listeners) {
                listener.onComplete(task);
                listener.onProgressDetail(task, done, done);
            }
            notifyStateChanged(task);
            for (DownloadCallback callback : callbacks) {
                callback.onDownloadCompleted(task);
            }
        }

        private void fail(DownloadException e) {
            // Reached only from run's catch, and only when the worker was not cancelled.
            task.updateState(context, 2);
            for (DownloadListener listener : listeners) {
                listener.onFailed(task, e);
            }
            notifyStateChanged(task);
        }
    }
}
