/*
 * Runs download commands and package install/remove events on the IntentService worker thread, one
 * intent at a time. The static helpers pack a command letter, a task type and one or more
 * Parcelable DownloadTask objects into an intent and start the service. onHandleIntent reads the
 * letter back and forwards the work to the shared DownloadManager instance. Package events match
 * stored task records against the installed package, report through CloudSdk and then have
 * DownloadManager notify listeners.
 */
package com.sdk.lib.download;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sdk.cloud.CloudSdk;
import com.sdk.lib.download.storage.ApkInstaller;
import com.sdk.lib.network.NetworkUtil;
import com.sdk.lib.util.ApkChecksum;
import com.sdk.lib.util.Md5Utils;
import com.sdk.lib.util.StorageUtils;

import java.util.ArrayList;

public class DownloadService2 extends IntentService {

    public DownloadService2() {
        super("DownloadService");
    }

    /**
     * Wraps the single task in a list so it takes the same action "b" path as batch enqueueing.
     */
    public static void enqueueTask(final Context context, final int type, DownloadTask task) {
        ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
        tasks.add(task);
        enqueueTasks(context, type, tasks);
    }

    /**
     * The list travels as a Parcelable array list under the "task" key, and onHandleIntent sets
     * each task's type from the "type" extra before adding it.
     */
    public static void enqueueTasks(final Context context, final int type, ArrayList<DownloadTask> tasks) {
        Intent intent = new Intent(context, DownloadService2.class);
        intent.putExtra("action", "b");
        intent.putExtra("type", type);
        intent.putParcelableArrayListExtra("task", tasks);
        context.startService(intent);
    }

    /**
     * Any exception skips the notifyStatus call and is only printed; this includes a package that
     * disappears between the installed check and the PackageManager lookups.
     */
    private void handlePackageAdded(String pkg) {
        try {
            PackageManager manager;
            Context context = getApplicationContext();
            if (TextUtils.isEmpty(pkg) || !ApkInstaller.isPackageInstalled(context, pkg))
                return;
            manager = context.getPackageManager();
            int versionCode = manager.getPackageInfo(pkg, 0).versionCode;
            // Records are matched on both the package and the installed versionCode, so tasks for
            // other versions of the same package are left alone here.
            ArrayList<DownloadTask> tasks = DownloadTask.queryByPackageAndVersion(context, pkg, versionCode);
            if (tasks.size() > 0) {
                for (DownloadTask task : tasks) {
                    // Tasks for the host app's own package are skipped and are neither reported
                    // nor deleted.
                    if (null != task && !context.getPackageName().equals(task.packageName)) {
                        String path = manager.getApplicationInfo(pkg, 0).sourceDir;
                        String crc = ApkChecksum.getApkCrc(path);
                        int successInstall = 0;
                        // successInstall is 1 only when the task stored a CRC that equals the CRC
                        // of the installed APK; a null or empty stored CRC counts as a mismatch.
                        if (!TextUtils.isEmpty(task.crc32) && task.crc32.equals(crc))
                            successInstall = 1;

                        CloudSdk.getInstance().reportPageFull(context, task, crc, Md5Utils.pathMd5(path), 1, successInstall, true);
                        DownloadTask.delete(context, task);
                    }
                }
            } else {
                // When no task matches, the install is still reported, using a temporary task that
                // carries only the package name and zero flags, and nothing is deleted.
                String path = manager.getApplicationInfo(pkg, 0).sourceDir;
                if (null != path) {
                    String crc = ApkChecksum.getApkCrc(path);
                    DownloadTask task = new DownloadTask();
                    task.packageName = pkg;

                    CloudSdk.getInstance().reportPageFull(context, task, crc, Md5Utils.pathMd5(path), 0, 0, false);
                }
            }
            DownloadManager.getInstance(context).notifyStatus(pkg, versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs both an active network connection and available storage. When this is false the
     * callers return without queuing, so the request is dropped, not deferred.
     */
    private boolean canDownload() {
        Context context = this;
        final NetworkUtil network = NetworkUtil.getInstance(context);
        if (!network.isConnected())
            return false;
        if (!StorageUtils.isStorageAvailable())
            return false;
        return true;
    }

    /**
     * Sends action "c", which onHandleIntent routes to DownloadManager.cancelTask.
     */
    public static void updateTask(final Context context, final int type, DownloadTask task) {
        Intent intent = new Intent(context, DownloadService2.class);
        intent.putExtra("action", "c");
        intent.putExtra("type", type);
        intent.putExtra("task", task);
        context.startService(intent);
    }

    /**
     * Acts only when the name is non-empty and the package is no longer installed, so a remove
     * event for a package that has been reinstalled is ignored.
     */
    private void handlePackageRemoved(String pkg) {
        Context context = getApplicationContext();
        if (!TextUtils.isEmpty(pkg) && !ApkInstaller.isPackageInstalled(context, pkg)) {
            CloudSdk.getInstance().reportName(context, pkg);
            DownloadManager.getInstance(context).notifyFileName(pkg);
        }
    }

    /**
     * Sends action "e", which hands the task to DownloadManager.queueTask once canDownload passes.
     */
    public static void restartTask(final Context context, final int type, DownloadTask task) {
        Intent intent = new Intent(context, DownloadService2.class);
        intent.putExtra("action", "e");
        intent.putExtra("type", type);
        intent.putExtra("task", task);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        String action = intent.getStringExtra("action");
        Log.i("DownloadService", "action=" + action);
        Bundle bundle = intent.getExtras();
        // Actions "b", "c", "d" and "e" copy this type onto each received task before passing it
        // on.
        int type = bundle.getInt("type");
        if ("a".equals(action)) {
            DownloadManager.getInstance(this).startTask(null);
        } else if ("b".equals(action)) {
            if (!canDownload()) {
                return;
            }
            ArrayList<DownloadTask> tasks = bundle.getParcelableArrayList("task");
            for (DownloadTask task : tasks) {
                task.type = type;
                DownloadManager.getInstance(this).addTask(task);
            }
        } else if ("c".equals(action)) {
            DownloadTask task = bundle.getParcelable("task");
            task.type = type;
            DownloadManager.getInstance(this).cancelTask(task);
        } else if ("d".equals(action)) {
            DownloadTask task = bundle.getParcelable("task");
            task.type = type;
            DownloadManager.getInstance(this).removeTask(task);
        } else if ("e".equals(action)) {
            if (!canDownload())
                return;
            DownloadTask task = (DownloadTask) bundle.getParcelable("task");
            task.type = type;
            DownloadManager.getInstance(this).queueTask(task);
        } else if ("f".equals(action)) {
            DownloadManager.getInstance(this).restoreTasks();
        } else if ("g".equals(action)) {
            DownloadManager.getInstance(this).resumeSavedTasks();
        } else if ("h".equals(action)) {
            final NetworkUtil network = NetworkUtil.getInstance(this);
            int netType = network.getNetworkType();
            DownloadManager.getInstance(this).handleAction(netType);
        } else if ("ACTION_PACKAGE_ADDED".equals(action)) {
            String pkg = intent.getStringExtra("pkg");
            handlePackageAdded(pkg);
        } else if ("ACTION_PACKAGE_REMOVED".equals(action)) {
            String pkg = intent.getStringExtra("pkg");
            handlePackageRemoved(pkg);
        }
    }

}
