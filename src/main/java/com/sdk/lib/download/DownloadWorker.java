/*
 * Downloads one task's file on the thread that runs this worker: run calls download and turns any
 * failure into listener.onError. download resumes from the size of the task's temp file by having
 * the subclass add a Range header before getConnection, writes the reply into that file, and
 * renames it to the task's file once it is complete. Subclasses supply the connection, the Range
 * header, cancellation and a per-chunk progress hook. The volatile cancelled flag is checked after
 * connecting and between reads.
 */
package com.sdk.lib.download;

import android.content.Context;

import com.sdk.lib.download.storage.StorageManager;
import com.sdk.lib.net.callback.ParsedResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Fetches one task's file: continues a partial temp file with a Range request, reports progress,
 * and renames the temp file to the task's file when every byte has arrived.
 */
public abstract class DownloadWorker implements Runnable {

    /**
     * Milliseconds between progress reports, compared with System.currentTimeMillis in the read
     * loop.
     */
    private static final long PROGRESS_INTERVAL = 300;

    protected DownloadTask task;
    protected DownloaderListener listener;
    protected Context context;
    /**
     * Read on the download thread; volatile so a change made from another thread is seen there.
     */
    protected volatile boolean cancelled;
    protected volatile boolean running;

    public interface DownloaderListener {
        void onProgress(DownloadTask task, long downloaded, long total);

        void onFinish(DownloadTask task);

        void onError(DownloadTask task, DownloadException e);

        void onCancel(DownloadTask task);
    }

    /**
     * Makes a worker of the same kind for another task.
     */
    public DownloadWorker create(Context context, String url, DownloadTask task, DownloaderListener listener) {
        // The url is stored on the task first because download derives the temp file path from
        // task.downloadUrl; the default download directory is passed on as defaultDir.
        task.downloadUrl = url;
        return createWorker(context, StorageManager.getInstance(context).getDownloadDirPath(), task, listener);
    }

    public abstract DownloadWorker createWorker(Context context, String defaultDir, DownloadTask task, DownloaderListener downloaderListener);

    protected abstract void addRangeHeader(long offset);

    protected abstract void onProgressRange(long totalDownloaded, long startOffset, long totalSize);

    public abstract void cancel();

    protected abstract ParsedResponse getConnection();

    @Override
    public void run() {
        running = true;
        try {
            download();
        } catch (DownloadException e) {
            listener.onError(task, e);
        } catch (Exception e) {
            listener.onError(task, new DownloadException(e.toString(), task.lastModified, 2));
        } finally {
            running = false;
        }
    }

    private void download() throws Exception {
        File temp = new File(StorageManager.getTempFilePath(context, task.downloadUrl));
        // A leftover temp file means an earlier attempt stopped part way, and its length is the
        // offset to resume from; 1000 bytes on disk asks for byte 1000 onward.
        long start = temp.exists() ? temp.length() : 0;
        if (start > 0) {
            addRangeHeader(start);
        }
        ParsedResponse response = getConnection();
        // Cancellation is checked after the connect: the stream is closed and onCancel is reported
        // instead of an error.
        if (cancelled) {
            if (response != null && response.getStream() != null) response.getStream().close();
            listener.onCancel(task);
            return;
        }
        if (response == null || response.getStream() == null) {
            throw new DownloadException("no content", start, response != null ? response.getLength() : 0);
        }
        // getLength holds the HTTP status and getStatus the Content-Length of this reply.
        if (response.getLength() != 206) {
            // A reply other than 206 Partial Content carries the whole file, so the offset drops
            // to 0 and the temp file is overwritten rather than appended.
            start = 0;
        }
        // Expected size is the offset plus this reply's length, so 1000 bytes on disk and a 206 of
        // 4000 give 5000; a negative length falls back to task.totalSize.
        long total = response.getStatus() >= 0 ? start + response.getStatus() : task.totalSize;
        long done = start;
        InputStream in = response.getStream();
        FileOutputStream out;
        try {
            // Appends only when resuming; if opening fails, the input is closed before rethrowing.
            out = new FileOutputStream(temp, start > 0);
        } catch (Exception e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            // Starting at 0 makes the first chunk always report; after that, reports come at most
            // once per interval.
            long lastNotify = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                // On cancel the partial temp file stays, so a later run resumes from its length;
                // the finally block still closes both streams.
                if (cancelled) {
                    listener.onCancel(task);
                    return;
                }
                out.write(buffer, 0, len);
                done += len;
                long now = System.currentTimeMillis();
                if (now - lastNotify >= PROGRESS_INTERVAL) {
                    lastNotify = now;
                    onProgressRange(done, start, total);
                    listener.onProgress(task, done, total);
                }
            }
        } finally {
            out.close();
            in.close();
        }
        // A short body is an error and the temp file is kept for resuming; with a total of 0 or
        // less, any length counts as complete.
        if (total > 0 && done < total) {
            throw new DownloadException("incomplete", done, 2);
        }
        File target = new File(StorageManager.getTaskFilePath(context, task));
        // Removes any earlier file at the target so the rename can put the temp file in its place.
        target.delete();
        if (!temp.renameTo(target)) {
            throw new DownloadException("rename failed", done, 2);
        }
        // The final report uses done as the total, so listeners see 100% even when the size was
        // unknown.
        onProgressRange(done, start, done);
        listener.onProgress(task, done, done);
        listener.onFinish(task);
    }
}
