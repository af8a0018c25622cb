/*
 * Holds the file-type extension tables, resolves storage roots from location codes, and checks
 * paths against the lock APK. allExtensions joins video (indexes 0 to 5), text (6 to 11), image
 * (12 to 19) and APK (20), the ranges listDirectory maps to categories 3 to 6; getTypeCode gives
 * the same codes for the separate arrays.
 */
package com.galtator.store.fileexplorer;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.dalrarel.sdk.install.LockManager;
import com.galtator.store.App;
import com.galtator.store.support.SnackbarHelper;

import java.io.File;

public class StoragePaths {
    /**
     * Read once, when the class is loaded.
     */
    public static final String externalStoragePath = Environment.getExternalStorageDirectory().toString();
    // 视频扩展名
    public static final String[] videoExtensions = {".avi", ".mp4", ".rmvb", ".rm", ".mkv", ".wmv"};
    // 文本文件扩展名
    public static final String[] textExtensions = {".txt", ".ini", ".log", ".sh", ".html", ".xml"};
    // 图片文件扩展名
    public static final String[] imageExtensions = {".jpg", ".jpeg", ".jpe", ".jfif", ".gif", ".tif", ".tiff", ".png"};
    // 安装包扩展名
    public static final String[] apkExtensions = {".apk"};
    // 全部文件扩展名
    public static final String[] allExtensions = {
            ".avi", ".mp4", ".rmvb", ".rm", ".mkv", ".wmv",
            ".txt", ".ini", ".log", ".sh", ".html", ".xml",
            ".jpg", ".jpeg", ".jpe", ".jfif", ".gif", ".tif", ".tiff", ".png",
            ".apk"};
    public static String rootPath = "/";
    public static String lastPath = "";

    /**
     * Candidate external card mount points; getStoragePath(14) keeps the last one that exists,
     * e.g. if both /mnt/sdcard2 and /storage/sdcard1 exist it returns /storage/sdcard1.
     */
    @SuppressLint("SdCardPath")
    public static final String[] extSdCardPaths = new String[] {
            "/mnt/sdcard2",
            "/mnt/sdcard-ext",
            "/mnt/ext_sdcard",
            "/mnt/sdcard/SD_CARD",
            "/mnt/sdcard/extra_sd",
            "/mnt/extrasd_bind",
            "/mnt/sdcard/ext_sd",
            "/mnt/sdcard/external_SD",
            "/storage/sdcard1",
            "/storage/extSdCard" };

    /**
     * True when the resolved path is readable or writable; a missing card resolves to "/" and is
     * tested as such.
     */
    public static boolean isStorageAccessible(int location) {
        String path = getStoragePath(location);
        File f = new File(path);
        if (f.canRead() || f.canWrite()) return true;
        return false;
    }

    /**
     * Matches whole path segments in both directions, so the lock APK path, a parent directory of
     * it and a path inside it count, and a mere string prefix does not. Shows a snackbar as a side
     * effect whenever it returns true.
     */
    public static boolean isProtectedPath(String path) {
        String lockPath = LockManager.getInstance(App.getInstance()).getApkPath();
        // E.g. with the APK at /a/b.apk, "/a" and "/a/b.apk/x" match, but "/a/b" does not, because
        // "/a/b.apk/" does not start with "/a/b/".
        if (!(lockPath + File.separator).startsWith(path + File.separator)
                && !(path + File.separator).startsWith(lockPath + File.separator)) return false;
        SnackbarHelper.showMessage("默认存储路径是受保护的文件！");
        return true;
    }

    /**
     * Code 14 picks an external card, 15 the filesystem root, and any other value the primary
     * external storage; only the card case can come out null and fall back to "/".
     */
    public static String getStoragePath(int location) {
        String path;
        switch (location) {
            case 14:
                // 外置存储卡：取最后一个存在的候选路径
                String ExterSd = null;
                for (String s : extSdCardPaths) {
                    if (new File(s).exists()) {
                        ExterSd = s;
                    }
                }
                path = ExterSd;
                break;
            case 15:
                return "/";
            default:
                path = externalStoragePath;
                break;
        }
        if (path == null) {
            path = "/";
        }
        return path;
    }

    // 3: 视频, 4: 文本, 5: 图片, 6: 安装包, 7: 其他
    public static int getTypeCode(String[] extensions) {
        // Array equals compares identity, so only the StoragePaths arrays themselves map to 3 to
        // 6; a copy with the same contents gives 7, as null does.
        if (extensions == null) {
            return 7;
        } else if (extensions.equals(videoExtensions)) {
            return 3;
        } else if (extensions.equals(textExtensions)) {
            return 4;
        } else if (extensions.equals(imageExtensions)) {
            return 5;
        } else if (extensions.equals(apkExtensions)) {
            return 6;
        } else {
            return 7;
        }
    }
}
