/*
 * Turns system and custom broadcasts into download-service requests or an APK install. A
 * connectivity change sends action "h" to DownloadService. Package added, changed and replaced
 * events are all reported as ACTION_PACKAGE_ADDED, and removals as ACTION_PACKAGE_REMOVED, each
 * with the package name taken from the Intent data. Pause and continue requests act on the first
 * download task found for the package. An install-failure broadcast makes handleInstallFail try
 * installing the APK again.
 */
package com.dalrarel.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrarel.lib.util.SystemUtil;
import com.dalrarel.sdk.download.DownloadService;
import com.dalrarel.sdk.download.DownloadTask;
import com.dalrarel.sdk.install.PackageUtils;

import java.io.File;
import java.util.ArrayList;

public class PackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            DownloadService.sendAction(context, "h");
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // Strip the "package:" scheme from the data string
            String s = intent.getDataString();
            if (s != null && s.contains(":")) {
                // Keeps the text after the first colon, so "package:com.example.app" becomes
                // "com.example.app". Data with no colon passes through unchanged, and null stays
                // null.
                s = s.subSequence(s.indexOf(":") + 1, s.length()).toString();
            }
            DownloadService
                    .sendPackageAction(context, "ACTION_PACKAGE_ADDED", s);

        } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            // Changed events are forwarded under the added action, so the service treats them the
            // same way as new installs.
            String s = intent.getDataString();
            if (s != null && s.contains(":")) {
                s = s.subSequence(s.indexOf(":") + 1, s.length()).toString();
            }
            DownloadService
                    .sendPackageAction(context, "ACTION_PACKAGE_ADDED", s);

        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            String s = intent.getDataString();
            if (s != null && s.contains(":")) {
                s = s.subSequence(s.indexOf(":") + 1, s.length()).toString();
            }
            DownloadService
                    .sendPackageAction(context, "ACTION_PACKAGE_ADDED", s);

        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            String s = intent.getDataString();
            if (s != null && s.contains(":")) {
                s = s.subSequence(s.indexOf(":") + 1, s.length()).toString();
            }
            DownloadService
                    .sendPackageAction(context, "ACTION_PACKAGE_REMOVED",
                            s);
        } else if ("market.receiver.download.pause".equals(action)) {
            String packagename = intent.getStringExtra("pck");
            String hostPkg = intent.getStringExtra("hostpkg");
            // Only handle requests addressed to this host package (or to any host)
            if (TextUtils.isEmpty(hostPkg)
                    || (!TextUtils.isEmpty(hostPkg) && hostPkg.equals(context.getApplicationContext().getPackageName()))) {
                // Only the first task found for the package is paused. If there are no tasks,
                // nothing happens.
                ArrayList<DownloadTask> tasks = DownloadTask.getTasksByPackage(context, packagename);
                if (tasks != null && tasks.size() > 0) {
                    DownloadTask task = tasks.get(0);
                    DownloadService.pauseTask(context,
                            task.type, task);
                }
            }
        } else if ("market.receiver.download.continue".equals(action)) {
            String packagename = intent.getStringExtra("pck");
            String hostPkg = intent.getStringExtra("hostpkg");
            // Same host check as the pause branch: a missing or empty hostpkg extra matches this
            // app.
            if (TextUtils.isEmpty(hostPkg)
                    || (!TextUtils.isEmpty(hostPkg) && hostPkg.equals(context.getApplicationContext().getPackageName()))) {
                ArrayList<DownloadTask> tasks = DownloadTask.getTasksByPackage(context, packagename);
                if (tasks != null && tasks.size() > 0) {
                    DownloadTask task = tasks.get(0);
                    // Restarts the first task for the package, passing the task's own type.
                    DownloadService.restartTask(context,
                            task.type, task);
                }
            }
        } else if ("launcher.install.fail".equals(action)) {
            handleInstallFail(context, intent);
        }
    }

    /**
     * Installs the APK at the broadcast's apkpath unless the request names another host, the path
     * is empty, the package is already installed, or the file does not exist.
     */
    private void handleInstallFail(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String path = intent.getStringExtra("apkpath");
        String hostPkg = intent.getStringExtra("hostpkg");
        String packageName = intent.getStringExtra("pck");
        // The condition reduces to "hostpkg is non-empty and differs from this app's package
        // name", so an empty hostpkg lets the install go ahead.
        if (!TextUtils.isEmpty(hostPkg)
                && (TextUtils.isEmpty(hostPkg) || !hostPkg
                .equals(context.getApplicationContext().getPackageName()))) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = null;
        // When a package name is given, that name decides the installed check. Otherwise the APK
        // at path is parsed to find the name.
        if (!TextUtils.isEmpty(packageName)) {
            if (PackageUtils.isPackageInstalled(context, packageName)) {
                return;
            }

            file = new File(path);
            if (!file.exists()) {
                return;
            }
        } else {
            PackageUtils.ApkInfo apkInfo = PackageUtils.parseApkInfo(context,
                    Uri.parse(path));
            // If parsing gives no info or no package name, the installed check is skipped, and the
            // file is still installed if it exists.
            if (apkInfo != null && !TextUtils.isEmpty(apkInfo.packageName)) {
                if (PackageUtils.isPackageInstalled(context, apkInfo.packageName)) {
                    return;
                }
            }

            file = new File(path);
            if (!file.exists()) {
                return;
            }
        }
        SystemUtil.installFromPath(context.getApplicationContext(), file);
    }
}
