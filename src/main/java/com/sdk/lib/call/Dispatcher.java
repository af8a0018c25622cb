/*
 * Schedules asynchronous calls on a thread pool under two limits: 64 running calls in all and 5
 * running calls with the same getUrl() value. Calls that don't fit wait in a FIFO ready queue.
 * Synchronous calls run on their caller's thread and are recorded only so runningCallsCount
 * includes them. Each finishedAsync frees a slot and promotes ready calls that now fit, and every
 * queue access happens under the Dispatcher's lock.
 */
package com.sdk.lib.call;

import com.sdk.lib.util.StorageUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 内部通过线程池实现
 */
public class Dispatcher {

    public Dispatcher() {
    }

    private ExecutorService executorService;

    private int maxRequests = 64;// 最大请求数

    private int maxRequestsPerHost = 5;   //同一地址的最大请求数

    private Runnable idleCallback;

    /**
     * 准备好执行的异步请求
     */
    private final Deque<AsyncCall> readyAsyncCalls = new ArrayDeque<AsyncCall>();

    /**
     * 正在运行的异步请求
     */
    private final Deque<AsyncCall> runningAsyncCalls = new ArrayDeque<AsyncCall>();

    /**
     * 正在运行的同步请求
     */
    private final Deque<RealCall> runningSyncCalls = new ArrayDeque<RealCall>();

    /**
     * Removes the call under the lock and throws AssertionError if it was not running, for example
     * when it is finished twice. The idle callback runs outside the lock, and only when no sync or
     * async call is left.
     */
    private <T> void finished(Deque<T> calls, T call, boolean promoteCalls) {
        int runningCallsCount;
        Runnable idleCallback;
        synchronized (this) {
            if (!calls.remove(call)) throw new AssertionError(
                    "Call wasn't in-flight!");
            if (promoteCalls)
                promoteCalls();
            runningCallsCount = runningCallsCount();
            idleCallback = this.idleCallback;
        }
        if (runningCallsCount == 0 && idleCallback != null) {
            idleCallback.run();
        }
    }

    /**
     * Counts running async calls whose full URL string equals this call's. Calls with a null
     * request all share the empty string.
     */
    private int runningCallsForHost(AsyncCall call) {
        int result = 0;
        for (AsyncCall c : runningAsyncCalls) {
            if (c.getUrl().equals(call.getUrl()))
                result++;
        }
        return result;
    }

    /**
     * Runs with the lock held and walks the ready queue in order. It starts each call whose URL
     * has fewer than 5 running, so a later call for another URL can overtake a blocked one.
     * Example: with five calls for URL A running and a sixth queued, one finishing drops the count
     * to 4 and the sixth starts.
     */
    private void promoteCalls() {
        if (runningAsyncCalls.size() >= maxRequests)
            return; // Already running max capacity.
        if (readyAsyncCalls.isEmpty())
            return; // No ready calls to promote.

        for (Iterator<AsyncCall> i = readyAsyncCalls.iterator(); i.hasNext(); ) {
            AsyncCall call = i.next();

            if (runningCallsForHost(call) < maxRequestsPerHost) {
                i.remove();
                runningAsyncCalls.add(call);
                executorService().execute(call);
            }

            if (runningAsyncCalls.size() >= maxRequests)
                return; // Reached max capacity.
        }
    }

    public synchronized ExecutorService executorService() {
        if (executorService == null) {
            // With no core threads and a SynchronousQueue, each execute reuses an idle thread or
            // starts a new one, and idle threads end after 60 seconds. The caps on running calls
            // come from maxRequests and maxRequestsPerHost, not from the pool.
            executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(),
                    StorageUtils.threadFactory("Http Dispatcher", false));
        }
        return executorService;
    }

    synchronized void enqueue(AsyncCall call) {
        if (runningAsyncCalls.size() < maxRequests
                && runningCallsForHost(call) < maxRequestsPerHost) {
            runningAsyncCalls.add(call);
            executorService().execute(call);
        } else {
            readyAsyncCalls.add(call);
        }
    }

    /**
     * Used by {@code RealCall#execute} to signal it is in-flight.
     */
    synchronized void executed(RealCall call) {
        runningSyncCalls.add(call);
    }

    /**
     * Returns the number of running calls.
     */
    public synchronized int runningCallsCount() {
        return runningAsyncCalls.size() + runningSyncCalls.size();
    }

    /**
     * Used by {@code AsyncCall#run} to signal completion.
     */
    void finishedAsync(AsyncCall call) {
        finished(runningAsyncCalls, call, true);
    }

    /**
     * Used by {@code RealCall#execute} to signal completion.
     */
    void finishedSync(RealCall call) {
        finished(runningSyncCalls, call, false);
    }
}
