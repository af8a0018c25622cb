/*
 * Loader that builds a list response off the main thread. startWithHandler stores the callback,
 * handler and view type and submits this Runnable to TaskExecutor, tagged with the view type. run
 * assembles a RequestTask and posts the result back through the handler. Only list code 215 fills
 * in items, taken from locally stored download tasks; other view types get a RequestTask with code
 * 0 and no children set.
 */
package com.sdk.cloud.loader;

import android.content.Context;
import android.os.Handler;

import com.sdk.cloud.task.RequestTask;
import com.sdk.cloud.helper.ScheduleUtils;
import com.sdk.cloud.model.CloudItem;
import com.sdk.lib.download.DownloadTask;
import com.sdk.lib.net.callback.ResponseHandler;
import com.sdk.lib.task.TaskExecutor;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.loader.BaseLoader;

import java.util.ArrayList;
import java.util.List;

public class AppListLoader extends BaseLoader implements Runnable {
    private Handler handler;
    private Context context;
    private int type;
    private ResponseHandler<ListItem> callback;

    /**
     * Null or empty query results give an empty list; each task is copied into a CloudItem marked
     * with type 1010, and copies that come back null are skipped.
     */
    private static List<ListItem> loadAppList(Context context) {
        List<ListItem> appList = new ArrayList<>();
        List<DownloadTask> localList = DownloadTask.queryAll(context);
        if (localList != null && localList.size() != 0) {
            for (int i = 0; i < localList.size(); i++) {
                CloudItem item = new CloudItem().copyFrom(localList.get(i));
                if (item != null) {
                    item.setType(1010);
                    appList.add(item);
                }
            }
        }
        return appList;
    }

    @Override
    public void showMessage(Context context, int viewType) {
        super.showMessage(context, viewType);
        // Cancels by the same viewType string tag used in submitTagged, and relies on
        // this.context, which startWithHandler sets.
        TaskExecutor.getInstance(this.context).cancel2(viewType + "");
    }

    @Override
    public void startWithHandler(Context context, int viewType, Handler mHandler, ResponseHandler listener) {
        this.callback = listener;
        this.type = viewType;
        this.handler = mHandler;
        this.context = context.getApplicationContext();
        TaskExecutor.getInstance(this.context).submitTagged(type + "", this);
    }

    @Override
    public void run() {
        final RequestTask request = new RequestTask();
        request.setCode(0);

        if (ScheduleUtils.isListCode(type)) {
            request.setChildren(loadAppList(context));
        }

        // Both callback and handler are needed; posting to the handler delivers onResult on the
        // handler's thread instead of the executor's.
        if (callback != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(1, type, request);
                }
            });
        }
    }
}
