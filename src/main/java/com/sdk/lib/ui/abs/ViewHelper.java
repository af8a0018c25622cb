/*
 * Thin wrapper over the RequestManager singleton for a Context. showMessage cancels the request
 * with the given id, requestMessage loads a URL through RequestTask, and requestData loads it
 * through a task class chosen by the caller.
 */
package com.sdk.lib.ui.abs;

import android.content.Context;

import com.sdk.cloud.task.RequestTask;
import com.sdk.lib.net.callback.ResponseHandler;
import com.sdk.lib.ui.request.RequestManager;

public class ViewHelper<T> {

    public void showMessage(Context context, int resId) {
        RequestManager.getInstance(context).cancel(resId);
    }

    public void requestMessage(Context context, int id, String url, ResponseHandler handler) {
        RequestManager.getInstance(context).loadRequest(RequestTask.class, id, url, handler);
    }

    public void requestData(Context context, Class clazz, int id, String url, ResponseHandler handler) {
        RequestManager.getInstance(context).loadRequest(clazz, id, url, handler);
    }

}
