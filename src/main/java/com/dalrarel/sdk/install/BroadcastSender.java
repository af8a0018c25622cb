/*
 * Sends broadcasts about download tasks. sendAppAdded and sendAppInstalled each build an Intent
 * that is limited to the caller's own package and carries the task's source id, title and package
 * name as extras. sendEvent and sendProgress do nothing.
 */
package com.dalrarel.sdk.install;

import android.content.Context;
import android.content.Intent;

import com.dalrarel.sdk.download.DownloadTask;

public class BroadcastSender {

    public static void sendAppAdded(Context context, DownloadTask task) {
        Intent intent = new Intent("com.galtator.store.receiver.action_app_add_apk");
        // setPackage restricts delivery to receivers inside the calling app, so other installed
        // apps do not receive the task details.
        intent.setPackage(context.getPackageName());
        intent.putExtra("appId", task.sourceId);
        intent.putExtra("appName", task.title);
        intent.putExtra("packageName", task.packageName);
        context.sendBroadcast(intent);
    }

    public static void sendEvent(Context context, String path) {
        // No-op.
    }

    public static void sendAppInstalled(Context context, DownloadTask task,
                                        String apkPath, String sign, int versionCode, int status) {

        // The action differs from sendAppAdded's but the extras are the same, so receivers can
        // tell the two events apart only by the action.
        Intent intent = new Intent("com.galtator.store.receiver.action_app_installed_apk");
        intent.setPackage(context.getPackageName());
        intent.putExtra("appId", task.sourceId);
        intent.putExtra("appName", task.title);
        intent.putExtra("packageName", task.packageName);
        context.sendBroadcast(intent);

    }

    public static void sendProgress(Context context, int id, String url,
                                    int size, String path) {
        // No-op.
    }

}
