/*
 * File-system helpers for choosing the app's storage directory, creating directories and deleting
 * files without throwing.
 */
package com.sdk.lib.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Helper methods to interact with file system.
 */
public class FileUtils {

    /**
     * Falls back to <external root>/Android/data/<package>/cache when the platform gives no usable
     * directory. That path is returned even if creating it fails.
     */
    public static String getExternalCacheDir(Context context) {
        File file = context.getExternalCacheDir();
        if (file == null || !file.exists()) {
            file = new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/"
                    + context.getPackageName() + "/cache"
            );
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static void ensureDir(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            deleteQuietly(new File(path));
        }
    }

    // 获取存放目录
    public static String getStorageDir(Context context) {
        try {
            // Prefers the external cache directory when external storage is present, else the
            // internal files directory. If that throws, the external root or the internal files
            // directory is used instead.
            return StorageUtils.hasExternalStorage() ? getExternalCacheDir(context) :
                    context.getFilesDir().getAbsolutePath();
        } catch (Exception e) {
            return StorageUtils.hasExternalStorage() ? Environment
                    .getExternalStorageDirectory().toString() : context
                    .getFilesDir().getAbsolutePath();
        }
    }


    /**
     * Prints and swallows any exception; a null or missing file does nothing.
     */
    public static void deleteQuietly(File file) {
        try {
            if (file != null && file.exists()) {
                File temp = new File(file.getAbsolutePath() + ".tmp");
                // 先重命名为临时文件再删除
                file.renameTo(temp);
                temp.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
