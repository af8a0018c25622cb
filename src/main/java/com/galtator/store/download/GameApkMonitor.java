/*
 * Reacts to package and download events from the download SDK once register has added it as a
 * listener. Installs and removals are forwarded to CommonService as actions that carry the package
 * name. Finished downloads are either installed at once or, for updates, installed or passed to
 * CommonUtils, depending on the foreground state and a stored update setting.
 */
package com.galtator.store.download;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrarel.sdk.callback.DownloadCallback;
import com.dalrarel.sdk.download.DownloadTask;
import com.dalrarel.sdk.download.DownloadTaskManager;
import com.dalrarel.sdk.install.PackageUtils;
import com.galtator.store.App;
import com.galtator.store.bean.AppInfo;
import com.galtator.store.helper.AppPrefs;
import com.galtator.store.helper.CommonUtils;
import com.galtator.store.service.CommonService;

public class GameApkMonitor implements DownloadCallback {

    private static GameApkMonitor instance;

    /**
     * Each call hands the same single instance to the task manager.
     */
    public static void register() {
        if (instance == null) {
            instance = new GameApkMonitor();
        }
        DownloadTaskManager.getInstance(App.getInstance()).addListener(instance);
    }

    @Override
    public void onTaskStateChanged(DownloadTask downloadTask) {
    }

    @Override
    public void onPackageRemoved(String pkg) {
        // Null or empty package names send nothing.
        if (!TextUtils.isEmpty(pkg)) {
            Context context = App.getInstance().getApplicationContext();
            Bundle bundle = new Bundle();
            bundle.putString("pkg" , pkg);
            CommonService.startActionWithExtras(context , "game_apk_removed" , bundle);
        }
    }

    @Override
    public void onPackageAdded(String pkg , int versionCode) {
        // The version code is dropped; only the package name travels, under the key pkg.
        if (!TextUtils.isEmpty(pkg)) {
            Context context = App.getInstance().getApplicationContext();
            Bundle bundle = new Bundle();
            bundle.putString("pkg" , pkg);
            CommonService.startActionWithExtras(context , "game_apk_added" , bundle);
        }

    }

    @Override
    public void onDownloadCompleted(DownloadTask downloadTask) {
        // Download types 0 and 5 install directly, 3 goes through handleUpdate, and any other type
        // does nothing here.
        switch (downloadTask.doiType) {
            case 0:
            case 5:
                PackageUtils.installDownloadTask(App.getInstance().getApplicationContext() , downloadTask);
                break;
            case 3:
                handleUpdate(downloadTask);
                break;
        }
    }

    public void handleUpdate(DownloadTask downloadTask) {
        // The stored setting must be an Integer; it defaults to 0.
        int updateMethod = (Integer) AppPrefs.getInstance().get("updateMethod" , Integer.valueOf(0));
        // In the background with a setting other than 1, the task becomes an AppInfo and is passed
        // on instead of installed. In the foreground, or whenever the setting is 1, the task
        // installs, and a setting of 1 is reset to 0 so it covers only one update.
        if (!PackageUtils.isAppInForeground(
                App.getInstance().getApplicationContext()) && updateMethod != 1) {
            CommonUtils.handleAppInfo(new AppInfo().convertDownloadTask(downloadTask));
        } else {
            if (updateMethod == 1) {
                AppPrefs.getInstance().put("updateMethod" , Integer.valueOf(0));
            }
            PackageUtils
                    .installDownloadTask(App.getInstance().getApplicationContext() , downloadTask);
        }

    }

}
