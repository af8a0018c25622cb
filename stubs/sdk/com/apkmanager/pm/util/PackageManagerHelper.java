// A plain stand-in for the outside package-manager helper: lists the installed packages.
package com.apkmanager.pm.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

/**
 * A single lazily made instance queries the installed packages with flags 0.
 */
public class PackageManagerHelper {

    private static PackageManagerHelper instance;
    private final Context context;

    private PackageManagerHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PackageManagerHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PackageManagerHelper(context);
        }
        return instance;
    }

    public List<PackageInfo> getInstalledPackages() {
        return context.getPackageManager().getInstalledPackages(0);
    }
}
