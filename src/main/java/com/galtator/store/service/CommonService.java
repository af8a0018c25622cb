/*
 * Runs background store jobs one intent at a time on the IntentService worker thread, choosing the
 * job from the intent's "action" extra; startAction and startActionWithExtras build that intent
 * through createIntent. App start checks for automatic updates, prunes download records whose
 * files are gone and requests a download sync on Wi-Fi. Package install and removal clear update
 * records and notify download listeners. Connectivity or user-present events check for a self
 * update and for automatic updates. runPendingWork follows every action, but with
 * isBackgroundEnabled returning false it returns at once.
 */
package com.galtator.store.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dalrarel.sdk.download.DownloadService;
import com.dalrarel.sdk.download.DownloadTask;
import com.dalrarel.sdk.download.DownloadTaskManager;
import com.dalrarel.sdk.install.StorageUtils;
import com.galtator.store.App;
import com.galtator.store.api.NetworkStateHelper;
import com.galtator.store.api.StoreApi;
import com.galtator.store.bean.AppInfo;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.download.DownloadHelper;
import com.galtator.store.helper.AppPrefs;
import com.galtator.store.helper.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommonService extends IntentService {

    public CommonService() {
        super("CommonService");

    }

    /**
     * 检查自动更新
     */
    private void checkAutoUpdate() {
        if (!NetworkStateHelper.getInstance().isNetworkConnected()) {
            return;
        }

        // The check runs at most once per 43200000 ms, which is 12 hours; a last check 5 hours ago
        // returns here.
        long lastTime = (Long) AppPrefs.getInstance().get("lastSoftUpdateAutoCheck", 0L);
        if ((System.currentTimeMillis() - lastTime) < 43200000L) {
            return;
        }

        // The timestamp is saved before the request is made, so a check that finds nothing or
        // fails still waits out the full interval.
        AppPrefs.getInstance().put("lastSoftUpdateAutoCheck", System.currentTimeMillis());

        if (!isAutoUpdateAllowed()) {
            return;
        }

        StoreApi.getInstance().getUpdatableApps(getApplicationContext());

        List<String> upList = new ArrayList<String>();
        List<BaseInfo> upApps = AppInfo.getAllUpdateAppListFromDb(false);
        DownloadTask task;
        ArrayList tasks = new ArrayList();
        if (upApps != null && upApps.size() > 0) {
            for (BaseInfo app : upApps) {
                if (app == null) {
                    continue;
                }
                // Apps with autoUpdateState 0 are skipped; every kept app is tagged with page id
                // 1600 and type 4 before it becomes a download task.
                if (app.getAutoUpdateState() == 0) {
                    continue;
                }

                app.setDownCurrentPageId(1600L);
                app.setDownDoiType(4);
                task = DownloadTask.fromDownloadInfo(app);
                if (task != null) {
                    // upList collects each task's image URL and goes to onAutoUpdateChecked
                    // whether or not anything is enqueued.
                    upList.add(task.imageUrl);
                    tasks.add(task);
                }
            }
        }

        if (NetworkStateHelper.getInstance().isWifiConnected()) {
            // Downloads are queued only on Wi-Fi and only when the autoUpdate preference, true by
            // default, allows it.
            if (tasks.size() > 0 && AppPrefs.getInstance().getBoolean("autoUpdate", true)) {
                Handler mainThreadHandler = App.getInstance().getMainHandler();
                if (mainThreadHandler != null) {
                    // The enqueue is posted to the main handler 45 seconds later; without a
                    // handler it runs at once on this worker thread.
                    mainThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DownloadService.enqueueTasks(CommonService.this, 0, tasks);
                        }
                    }, 45000L);
                } else {
                    DownloadService.enqueueTasks(CommonService.this, 0, tasks);
                }
            }
        }
        onAutoUpdateChecked(upList);
    }

    public static void startAction(Context context, String action) {
        // A null bundle means the intent carries only the action extra.
        startActionWithExtras(context, action, null);
    }

    public static void startActionWithExtras(Context context, String action, Bundle bundle) {
        Intent intent = createIntent(context, action, bundle);
        context.startService(intent);
    }

    private void onAutoUpdateChecked(List<String> upList) {
    }

    private void onApkAdded(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        // Install order: drop the stale update record, delete this package's download tasks and
        // files, and notify removal then addition. Then send a package event to subscribers in
        // DownloadControllerService, and only after that ask again for updatable apps.
        AppInfo.deleteUpdateAppFromDb(pkgName);
        deleteDownloadTasks(this, pkgName);
        DownloadHelper.notifyPackageRemoved(pkgName);
        DownloadHelper.notifyPackageAdded(pkgName);
        DownloadControllerService.cancelDownload(pkgName);
        if (!isAutoUpdateAllowed()) {
            return;
        }
        StoreApi.getInstance().getUpdatableApps(getApplicationContext());
    }

    private void onApkRemoved(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        AppInfo.deleteUpdateAppFromDb(pkgName);
        // Unlike onApkAdded, download tasks are kept here, and the notifications are removal
        // followed by replacement.
        DownloadHelper.notifyPackageRemoved(pkgName);
        DownloadHelper.notifyPackageReplaced(pkgName);
        DownloadControllerService.cancelDownload(pkgName);
    }

    public static Intent createIntent(Context context, String action, Bundle bundle) {
        Intent intent = new Intent(context, CommonService.class);
        intent.putExtra("action", action);
        if (bundle != null) {
            // putExtras runs after the action is stored, so a bundle key named "action" replaces
            // it.
            intent.putExtras(bundle);
        }
        return intent;
    }

    private boolean isAutoUpdateAllowed() {
        return true;
    }

    private boolean isBackgroundEnabled() {
        return false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can deliver a null intent, which is dropped without running pending work.
        if (intent == null) {
            return;
        }
        String action = intent.getStringExtra("action");
        if ("game_app_start".equals(action)) {
            checkAutoUpdate();
            removeInvalidDownloads();
            if (NetworkStateHelper.getInstance().isWifiConnected()) {
                DownloadService.requestSync(CommonService.this);
            }
        } else if ("game_apk_added".equals(action)) {
            onApkAdded(intent.getStringExtra("pkg"));
        } else if ("game_apk_removed".equals(action)) {
            onApkRemoved(intent.getStringExtra("pkg"));
        } else if ("game_net_connectivity".equals(action)
                || "game_user_present".equals(action)) {
            StoreApi.getInstance().checkSelfUpdate();
            checkAutoUpdate();
        } else if ("game_first_start".equals(action)) {
        }
        runPendingWork();
    }

    private void deleteDownloadTasks(Context context, String pkgName) {
        List<DownloadTask> list = DownloadTask.getTasksByPackage(context, pkgName);
        if (list != null && list.size() > 0) {
            for (DownloadTask task : list) {
                if (task == null) {
                    continue;
                }
                String path = StorageUtils.getDownloadFilePath(context, task);
                // The downloaded file is deleted only when a path is known and the
                // "delApkInstalled" preference, true by default, allows it; the task record is
                // deleted either way.
                if (!TextUtils.isEmpty(path)
                        && AppPrefs.getInstance().getBoolean("delApkInstalled", true)) {
                    CommonUtils.deleteFile(path);
                }
                DownloadTaskManager.getInstance(this).delete(task);
            }
        }
    }

    /**
     * 删除所有已经下载完成(文件不存在)的下载任务记录
     */
    private void removeInvalidDownloads() {
        // Exceptions are caught so that the rest of the app-start handling, the Wi-Fi sync and
        // runPendingWork, still runs.
        try {
            List<DownloadTask> list = DownloadTask.getAllTasks(this);
            if (list != null && list.size() > 0) {
                for (DownloadTask task : list) {
                    if (task == null) {
                        continue;
                    }
                    String path = "";
                    // Only tasks in state 6 get a path; the rest keep the empty path and are
                    // skipped, so only state-6 records whose file is missing get deleted.
                    if (task.state == 6) {
                        path = StorageUtils.getDownloadFilePath(CommonService.this, task);
                    }
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    File f = new File(path);
                    if (!f.exists()) {
                        DownloadTaskManager.getInstance(this).delete(task);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runPendingWork() {
        if (!isBackgroundEnabled()) {
            return;
        }
        onPendingWorkDone();
    }

    private void onPendingWorkDone() {
    }
}
