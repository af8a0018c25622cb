/*
 * Static hub between the download UI and the host's DownloadActionListener taken from CloudSdk.
 * Clicks, download-manager requests and state refreshes are forwarded to that listener, and
 * nothing happens when none is set. It also keeps a registry of DownloadProgressListener objects,
 * which notifyProgress (fed by DownloadObserver) fans each update out to. The registry is a static
 * ConcurrentHashMap, so listeners can be added or removed during a notification without
 * ConcurrentModificationException.
 */
package com.sdk.cloud.helper;

import android.content.Context;

import com.sdk.cloud.CloudSdk;
import com.sdk.cloud.PlayerResources.ResString;
import com.sdk.cloud.callback.DownloadActionListener;
import com.sdk.cloud.callback.DownloadProgressListener;
import com.sdk.cloud.model.CloudItem;
import com.sdk.cloud.widgets.DownloadView;
import com.sdk.lib.network.NetworkUtil;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.adapter.BaseRecyclerAdapter;
import com.sdk.lib.ui.toast.ToastUtils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadDispatcher {

    public static void openDownloadManager(Context context, int action) {
        DownloadActionListener listener = CloudSdk.getInstance().getClickListener();
        if (listener != null) {
            listener.actionDownloadManager(context, action);
        }
    }

    /**
     * The network check comes first, so an offline tap shows the no-network toast even when
     * downloadView is null.
     */
    public static void onDownloadClicked(Context context, DownloadView downloadView, ListItem item) {
        if (!NetworkUtil.getInstance(context).isConnected()) {
            ToastUtils.show(context, ResString.string_fpsdk_hint_error_nonet);
            return;
        }
        if (downloadView == null) return;
        DownloadActionListener listener = CloudSdk.getInstance().getClickListener();
        if (listener != null) {
            listener.clickDownload(context, item);
        }
    }

    /**
     * Keys are the listeners; the value is the package name given at registration, which
     * notifyProgress does not read.
     */
    private static ConcurrentHashMap<DownloadProgressListener, String> listeners = new ConcurrentHashMap<>();

    public static void refreshDownloadState(Context context, ListItem item, DownloadView downloadView, BaseRecyclerAdapter adapter, boolean canPlay) {
        if (item == null || !(item instanceof CloudItem)){
            return ;
        }
        CloudItem downloadItem = (CloudItem)item;
        // A positive update time together with canPlay switches the button straight to the play
        // label without consulting the host listener; otherwise the host decides how the view
        // looks.
        long localTime = downloadItem.getUpdateTime2();
        if (localTime > 0 && canPlay) {
            downloadView.setText(context.getResources().getString(ResString.string_fpsdk_title_download_play));
        } else {
            DownloadActionListener listener = CloudSdk.getInstance().getClickListener();
            if (listener != null) {
                listener.refreshDownloadUIState(context, item, downloadView, adapter);
            }
        }
    }

    public static void removeListener(DownloadProgressListener listener) {
        if (listeners.containsKey(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * A listener already registered keeps its first package name; re-adding it with another name
     * changes nothing.
     */
    public static void addListener(DownloadProgressListener listener, String packageName) {
        if (!listeners.containsKey(listener)) {
            listeners.put(listener, packageName);
        }
    }

    /**
     * Every registered listener receives every update whatever its package, so each listener sees
     * other packages' progress too.
     */
    public static void notifyProgress(String pkgName, String status, int progress) {
        Iterator<DownloadProgressListener> iterator = listeners.keySet().iterator();
        while (iterator.hasNext()) {
            DownloadProgressListener listener = iterator.next();
            if (listener != null) {
                listener.onProgress(pkgName, status, progress);
            }
        }
    }
}
