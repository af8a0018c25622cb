/*
 * Holds one lazily created shared TaskManager with a single-thread executor, a map of futures
 * keyed by string, and a pending Runnable. shutdown stops the executor with shutdownNow, clears
 * the map and the pending task, and leaves the executor null.
 */
package com.galtator.store.support;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskManager {
    private ConcurrentHashMap<String, Future<?>> futures = new ConcurrentHashMap<>();
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private static TaskManager instance;
    private Runnable pendingTask;

    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public void shutdown() {
        try {
            if (executor != null) {
                executor.shutdownNow();
            }
            executor = null;
            if (futures != null) {
                futures.clear();
            }
            pendingTask = null;
        } catch (Exception e) {

        }
    }
}
