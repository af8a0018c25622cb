package com.dalrarel.sdk.install;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrarel.lib.util.SystemUtil;
import com.dalrarel.sdk.download.DownloadService;
import com.dalrarel.sdk.download.DownloadTask;

import java.io.File;
import java.util.List;

/**
 * Package checks and the install and launch of downloaded apps.
 */
public class PackageUtils {

    public static class ApkInfo {
        public String packageName;
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        return getInstalledPackage(context, pkgName) != null;
    }

    /**
     * True when the package is installed at versionCode or newer.
     */
    public static boolean isInstalledAtVersion(Context context, String pkgName, int versionCode) {
        PackageInfo info = getInstalledPackage(context, pkgName);
        return info != null && info.versionCode >= versionCode;
    }

    private static PackageInfo getInstalledPackage(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        try {
            return context.getApplicationContext().getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens the installer for the task's downloaded file; without a file the download starts over.
     */
    public static void install(Context context, DownloadTask task) {
        File file = new File(StorageUtils.getDownloadFilePath(context, task));
        if (file.exists() && file.length() > 0) {
            SystemUtil.installFromPath(context.getApplicationContext(), file);
        } else {
            DownloadService.restartTask(context, task.type, task);
        }
    }

    public static void installDownloadTask(Context context, DownloadTask task) {
        install(context, task);
    }

    /**
     * Starts the installed app; false when it is not installed or has no launcher activity.
     */
    public static boolean launch(Context context, int type, String pkgName, int pageId, String extId) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String pkgName = context.getApplicationContext().getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (pkgName.equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the package name of an APK file; null when the file is not a readable APK.
     */
    public static ApkInfo parseApkInfo(Context context, Uri apkUri) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkUri.getPath(), 0);
        if (info == null) {
            return null;
        }
        ApkInfo apkInfo = new ApkInfo();
        apkInfo.packageName = info.packageName;
        return apkInfo;
    }

    /**
     * MD5 of the platform's ("android") signing certificate; "" when it cannot be read.
     */
    public static String getFrameworkSignatureMd5(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("android", PackageManager.GET_SIGNATURES);
            return Md5Util.md5Bytes(info.signatures[0].toByteArray());
        } catch (Exception e) {
            return "";
        }
    }
}
