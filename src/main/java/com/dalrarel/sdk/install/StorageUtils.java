package com.dalrarel.sdk.install;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dalrarel.sdk.download.DownloadTask;

import java.io.File;

/**
 * File names of the downloads: under LockManager's APK folder, a download is written to
 * md5(url).tmp and renamed to md5(url).apk (mimeType 0) or .zip (mimeType 1) when complete.
 */
public class StorageUtils {

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getDownloadFilePath(Context context, DownloadTask task) {
        StringBuilder builder = new StringBuilder(LockManager.getInstance(context).getApkPath());
        builder.append(File.separator).append(Md5Util.md5(task.downloadUrl));
        if (task.mimeType == 0) {
            builder.append(".apk");
        } else if (task.mimeType == 1) {
            builder.append(".zip");
        }
        return builder.toString();
    }

    public static String getTempFilePath(Context context, String url) {
        return LockManager.getInstance(context).getApkPath() + File.separator + Md5Util.md5(url) + ".tmp";
    }

    /**
     * The file a running download is written to, the same as getTempFilePath.
     */
    public static String getDownloadPath(Context context, String url) {
        return getTempFilePath(context, url);
    }

    /**
     * The last path segment of the URL, without a query; "" for an empty URL.
     */
    public static String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
