/*
 * Runs Runnables on a shared pool of three threads held by a lazily created singleton. Tasks
 * submitted with a non-empty tag are remembered by that tag, so a later task with the same tag, or
 * cancel2, can cancel the earlier one with interruption. Untagged tasks are not recorded and
 * cannot be cancelled here.
 */
package com.sdk.lib.task;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskExecutor {

    private static volatile TaskExecutor instance;

    /**
     * Maps each tag to the last task submitted with it; entries are only replaced, never removed,
     * so a finished task stays until a new one takes its tag.
     */
    private ConcurrentHashMap<String, Future<?>> futures = new ConcurrentHashMap<String, Future<?>>();

    private ExecutorService executor;

    public static TaskExecutor getInstance(Context context) {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor(context);
                }
            }
        }
        return instance;
    }

    private TaskExecutor(Context context) {
        // The context is not stored; at most three tasks run at once and the others wait in the
        // pool's queue.
        this.executor = Executors.newFixedThreadPool(3);
    }

    public void submit(Runnable runnable) {
        submitTagged(null, runnable);
    }

    public void cancel2(String tag) {
        // An unknown tag does nothing and a known one keeps its map entry; a null tag makes
        // ConcurrentHashMap.containsKey throw NullPointerException.
        if (futures != null && futures.containsKey(tag)) {
            Future<?> future = futures.get(tag);
            if (future != null) {
                future.cancel(true);
            }
        }
    }

    public void submitTagged(String tag, Runnable runnable) {
        try {
            if (executor != null) {
                Future<?> future = executor.submit(runnable);
                // The new task is submitted before the old one with the same tag is cancelled, so
                // the two can overlap briefly.
                if (!TextUtils.isEmpty(tag)) {
                    if (futures.containsKey(tag)) {
                        futures.get(tag).cancel(true);
                    }

                    futures.put(tag, future);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
