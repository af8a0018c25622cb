/*
 * Base for calls that run as Runnables on the Dispatcher pool. It formats a thread name at
 * construction and keeps a cancel flag, read through isCanceled.
 */
package com.sdk.lib.call;

import android.content.Context;

import com.sdk.lib.request.HttpRequest;
import com.sdk.lib.util.StorageUtils;

public abstract class NamedRunnable extends RealCall implements Runnable {

    protected final String name;
    boolean cancelRequested;

    public NamedRunnable(Context context, ClientConfig client, HttpRequest request,
                         String format, Object... args) {
        super(context, client, request);
        this.name = StorageUtils.format(format, args);
    }

    @Override
    public boolean isCanceled() {
        return cancelRequested;
    }

    @Override
    public final void run() {
        // The pooled thread gets its old name back in finally. Exceptions from execute are
        // printed, not passed on to the pool.
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(name);
        try {
            execute();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Thread.currentThread().setName(oldName);
        }
    }
}
