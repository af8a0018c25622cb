/*
 * Runs background jobs on one worker thread, so they execute one at a time in submission order.
 * Jobs are tracked by key, and a new job under a key cancels the previous one. scheduleImeiFetch
 * uses this to read the device IMEI once and cache it in PreferenceStore.
 */
package com.sdk.lib.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BackgroundTaskManager {
    /**
     * Holds the latest Future for each key; entries are replaced but never removed.
     */
    private ConcurrentHashMap<String, Future<?>> taskMap = new ConcurrentHashMap<String, Future<?>>();

    // 在后台单线程中执行任务
    private ExecutorService executor;

    private BackgroundTaskManager() {
        executor = Executors.newSingleThreadExecutor();
    }

    private static BackgroundTaskManager instance;

    public static BackgroundTaskManager getInstance() {
        if (instance == null) {
            instance = new BackgroundTaskManager();
        }

        return instance;
    }

    /**
     * An empty key skips tracking. A repeated key interrupts the old job if it is still running.
     * Submission errors are swallowed, so a job may silently never run.
     */
    private void submitTask(String key, Runnable task) {
        try {
            if (executor != null) {
                Future<?> future = executor.submit(task);
                if (!TextUtils.isEmpty(key)) {
                    if (taskMap.containsKey(key)) {
                        taskMap.get(key).cancel(true);
                    }
                    taskMap.put(key, future);
                }
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * IMEI 仅在尚未保存且没有正在获取时获取
     */
    private Runnable imeiTask;

    public void scheduleImeiFetch(final Context context) {
        if (context == null) {
            return;
        }

        final String imei = PreferenceStore.getInstance(context).getString("imei", "");
        // Skips when an IMEI is already cached or a fetch is still pending.
        if (!TextUtils.isEmpty(imei) || imeiTask != null) {
            return;
        }
        imeiTask = new Runnable() {
            public void run() {
                try {
                    Context c = context.getApplicationContext();
                    String imeiStr = DeviceInfo.getImei(c);
                    // Empty results and a value of fifteen zeros are not stored.
                    if (!TextUtils.isEmpty(imeiStr) && !"000000000000000".equals(imeiStr)) {
                        PreferenceStore.getInstance(c).putValue("imei", imeiStr);
                    }
                } catch (Exception e) {
                    // do nothing
                }

                // Cleared whether or not a value was stored, so a later call can try again.
                imeiTask = null;
            }
        };

        submitTask("getIMEI", imeiTask);
    }
}
