/*
 * A bound service whose binder lets a client start a download from a PlaySdkDownloadBean, open the
 * download manager, subscribe to one package's download state, and report status for statistics.
 * Each subscription is a DownloadListenerAdapter that filters DownloadTaskManager events by
 * package name and forwards them as a state code and text to the client's DownloadStateCallback.
 * Subscribers are keys of a static WeakHashMap guarded by LISTENERS_LOCK, so the static
 * cancelDownload, called from CommonService on install or removal, can reach them. onCreate
 * creates the map; onDestroy unregisters the listeners still in it and drops the map.
 */
package com.galtator.store.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.ddmnq.store.R;
import com.dalrarel.gamebridge.DownloadStateCallback;
import com.dalrarel.gamebridge.PlaySdkDownloadBean;
import com.dalrarel.gamebridge.PlaySdkDownloadController;
import com.dalrarel.sdk.download.DownloadException;
import com.dalrarel.sdk.download.DownloadListener;
import com.dalrarel.sdk.download.DownloadTask;
import com.dalrarel.sdk.download.DownloadTaskManager;
import com.galtator.store.App;
import com.galtator.store.activity.ManagerActivity;
import com.galtator.store.bean.AppInfo;
import com.galtator.store.download.DownloadHelper;
import com.galtator.store.download.DownloadListenerAdapter;
import com.galtator.store.helper.CommonUtils;
import com.galtator.store.helper.StatisticsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class DownloadControllerService extends Service {
    /**
     * Keys are held weakly, so an entry can disappear once nothing else references its listener;
     * the value is the watched package. The field is null before onCreate and after onDestroy.
     */
    private static WeakHashMap<DownloadListener, String> downloadListeners;
    /**
     * Guards every access to downloadListeners, since the static cancelDownload runs on
     * CommonService's worker thread while binder calls add listeners.
     */
    private static final Object LISTENERS_LOCK = new Object();
    private PlaySdkDownloadController.Stub binder = new PlaySdkDownloadController.Stub() {
        @Override
        public void startDownload(PlaySdkDownloadBean playSdkDownloadBean) {
            if (playSdkDownloadBean == null) {
                return;
            }
            AppInfo appInfo = new AppInfo().converPlaySDKAppBean(playSdkDownloadBean);
            // The bean is converted to an AppInfo and goes down the same path as a download tap,
            // with no view passed.
            DownloadHelper.onDownloadClick(null, appInfo);
        }

        @Override
        public void cancelDownload(int cancelDownloadAction) {
            Context context = App.getInstance().getApplicationContext();
            // Nothing is cancelled here; the download manager screen opens with
            // cancelDownloadAction passed along for it to handle.
            ManagerActivity.startWithTab(context, context.getString(R.string.mine_download_manager), 400, cancelDownloadAction, 1);
        }

        @Override
        public void registerCallback(final String packageName, final DownloadStateCallback callback) {
            final Context context = App.getInstance().getApplicationContext();
            // A new listener is made on every call, so subscribing to the same package twice
            // yields two listeners and two callbacks per event.
            DownloadListenerAdapter downloadListener = new DownloadListenerAdapter() {

                @Override
                public void onFailed(DownloadTask task, DownloadException e) {
                    // An empty package name never matches, so such a subscriber only gets the
                    // initial state sent below. Exceptions from the callback, for instance once
                    // the client process has died, are caught so the dispatch of the event goes
                    // on.
                    if (!TextUtils.isEmpty(packageName) && packageName.equals(task.packageName)) {
                        try {
                            callback.refreshDownloadState(task.state, "");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancel(DownloadTask task) {
                }

                @Override
                public void onComplete(DownloadTask task) {
                    if (!TextUtils.isEmpty(packageName) && packageName.equals(task.packageName)) {
                        try {
                            // Completion reports a fixed 1 and plain progress a fixed 3, while
                            // start and failure pass task.state through.
                            callback.refreshDownloadState(1, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onProgress(DownloadTask task, long position) {
                    if (!TextUtils.isEmpty(packageName) && packageName.equals(task.packageName)) {
                        try {
                            callback.refreshDownloadState(3, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onProgressDetail(DownloadTask task, long position, long allcount) {
                    if (!TextUtils.isEmpty(packageName) && packageName.equals(task.packageName)) {
                        try {
                            // The position is stored on the task; a finished transfer reports 6,
                            // otherwise 3 with the calcPercent result and a percent sign as text.
                            task.extraCount = position;
                            if (position == allcount) {
                                callback.refreshDownloadState(6, "");
                            } else {
                                callback.refreshDownloadState(3, CommonUtils.calcPercent(position, allcount) + "%");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onStart(DownloadTask task) {
                    if (!TextUtils.isEmpty(packageName) && packageName.equals(task.packageName)) {
                        try {
                            callback.refreshDownloadState(task.state, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onPackageEvent(String pkg) {
                    if (!TextUtils.isEmpty(packageName) && packageName.equals(pkg)) {
                        try {
                            // -1 is also what a new subscriber gets when its package has no task.
                            callback.refreshDownloadState(-1, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onConnectionChanged(boolean connected) {
                }

                @Override
                public void onFinished() {
                }
            };

            // Registration comes first, so events fired while the current state is looked up are
            // not missed.
            registerListener(context, downloadListener, packageName);
            DownloadTask task = DownloadTask.findByPackageAndType(context, 0, packageName);
            try {
                // Right after subscribing, the client gets the state of this package's type-0
                // task, or -1 when there is none.
                callback.refreshDownloadState(task == null ? -1 : task.state, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifyDownloadStatus(int status, int percent, String packageName) {
            StatisticsHelper.logEventText(App.getInstance().getApplicationContext(), status, percent, "-1", packageName);
        }

    };

    private void releaseListeners() {
        synchronized (LISTENERS_LOCK) {
            if (downloadListeners == null) {
                return;
            }
            Context context = App.getInstance().getApplicationContext();
            for (DownloadListener key : downloadListeners.keySet()) {
                // The cast holds because registerListener only stores DownloadListenerAdapter
                // instances.
                DownloadListenerAdapter listener = (DownloadListenerAdapter) key;
                if (listener == null) {
                    continue;
                }
                DownloadTaskManager.getInstance(context).removeListener(listener);
            }
            downloadListeners.clear();
            // With the map null, later static cancelDownload calls return early.
            downloadListeners = null;
        }
    }

    private void registerListener(Context context, DownloadListenerAdapter listener, String packageName) {
        synchronized (LISTENERS_LOCK) {
            // The map must already exist, that is onCreate has run; the listener is added to
            // DownloadTaskManager outside the lock.
            downloadListeners.put(listener, packageName);
        }
        DownloadTaskManager.getInstance(context).addListener(listener);
    }

    public static void cancelDownload(String packageName) {
        // Snapshot of the keys: the static map may be cleared by onDestroy meanwhile
        List<DownloadListener> keys;
        synchronized (LISTENERS_LOCK) {
            WeakHashMap<DownloadListener, String> listeners = downloadListeners;
            if (listeners == null) {
                return;
            }
            keys = new ArrayList<>(listeners.keySet());
        }
        // Dispatch happens outside the lock; every listener receives the event, but only those
        // watching packageName forward -1 to their client.
        for (DownloadListener key : keys) {
            DownloadListenerAdapter listener = (DownloadListenerAdapter) key;
            if (listener == null) {
                continue;
            }
            listener.onPackageEvent(packageName);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each service creation starts an empty map, which registerListener depends on.
        downloadListeners = new WeakHashMap<>();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, onBind would hand out null.
        binder = null;
        releaseListeners();
        Log.e("dev_log","DownloadControllerService onDestroy");
    }

}
