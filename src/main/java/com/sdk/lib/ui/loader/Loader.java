/*
 * Declares the calls a loader of T answers, each keyed by a Context and an int what: two ways to
 * start (with a Handler or with a typed callback), then pause, resume, cancel, retry and refresh.
 */
package com.sdk.lib.ui.loader;

import android.content.Context;
import android.os.Handler;

import com.sdk.lib.net.callback.ResponseHandler;

public interface Loader<T> {

    public void showMessage(Context context, int what);

    public void startWithHandler(Context context, int what, Handler callback, ResponseHandler Handler);

    public void startWithCallback(Context context, int what, ResponseHandler<T> Callback);

    public void pause(Context context, int what, ResponseHandler res);

    public void resume(Context context, int what, ResponseHandler res);

    public void cancel(Context context, int what, ResponseHandler res);

    public void retry(Context context, int what, ResponseHandler res);

    public void refresh(Context context, int what, ResponseHandler res);
}
