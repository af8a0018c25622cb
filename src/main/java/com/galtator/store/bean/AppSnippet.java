/*
 * Builds a description of an app from a PackageInfo: parse fills title, version, package name, APK
 * size and path, and icon, and the getters return those values. Label and icon first come from the
 * given Resources and fall back to the PackageManager.
 */
package com.galtator.store.bean;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.galtator.store.json.AppItem;

import java.io.File;

public class AppSnippet extends AppItem {

    private String title;
    private String versionName;
    private int versionCode;
    private String packageName;
    private long size;
    private String filePath;
    private Drawable drawableIcon;
    /**
     * Neither check-box flag is set by parse, so both stay 0 here.
     */
    private int isCheckedCheckBox;
    private int isShowCheckBox;

    @Override
    public Drawable getDrawableIcon() {
        return drawableIcon;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String getVersionName() {
        return versionName;
    }

    @Override
    public int isCheckedCheckBox() {
        return isCheckedCheckBox;
    }

    @Override
    public int isShowCheckBox() {
        return isShowCheckBox;
    }

    /**
     * A null packageInfo returns this unchanged. Every other failure is swallowed, so fields set
     * before the failure keep their values and later ones stay at their defaults.
     */
    public AppSnippet parse(PackageInfo packageInfo, Resources resource,
                            PackageManager packageMarager, String fileName) {
        if (packageInfo == null) {
            return this;
        }
        try {
            packageName = packageInfo.packageName;
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            try {
                // Reads the label through the given Resources. If that throws, for example on a
                // null Resources, the PackageManager label is tried; if that fails too, title
                // keeps its previous value.
                title = resource.getText(packageInfo.applicationInfo.labelRes)
                        .toString();
            } catch (Exception e) {
                try {
                    title = packageMarager
                            .getApplicationLabel(packageInfo.applicationInfo)
                            .toString();
                } catch (Exception err) {
                }
            }
            File apkFile;
            // A non-empty fileName wins; otherwise the package's sourceDir is measured.
            if (!TextUtils.isEmpty(fileName)) {
                apkFile = new File(fileName);
            } else {
                apkFile = new File(packageInfo.applicationInfo.sourceDir);
            }
            // A missing file gives size 0 and an empty filePath instead of an error.
            size = !apkFile.exists() ? 0 : apkFile.length();
            filePath = !apkFile.exists() ? "" : apkFile.getAbsolutePath();
            try {
                drawableIcon = resource == null ? null : resource
                        .getDrawable(packageInfo.applicationInfo.icon);
            } catch (Exception e) {
                drawableIcon = null;
            }
            // Falls back to the PackageManager icon by package name. That call throws
            // NameNotFoundException when the package is not installed; the outer catch absorbs it
            // and leaves the icon null.
            if (drawableIcon == null)
                drawableIcon = packageMarager
                        .getApplicationIcon(packageInfo.packageName);
        } catch (Exception e) {
        }
        return this;
    }

}
