/*
 * Reads APK archives and installed packages through PackageManager, and hands install and
 * uninstall to the system through intents. getApkInfo reads an archive's manifest data, then loads
 * its icon and label through a Resources object that getPackageResources builds over the archive
 * file. The installed-package checks call getPackageInfo on the App context, so a lookup failure
 * becomes false. Failures are caught and turned into false, null or a partial result instead of
 * being thrown.
 */
package com.galtator.store.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.sdk.lib.util.Md5Utils;
import com.galtator.store.App;
import com.galtator.store.log.LogUtil;

import java.io.File;

public class PackageUtils {
    public static ApkInfo getApkInfo(Context context, Uri apkUri) {
        PackageManager pm;
        PackageInfo info;
        Resources pRes;
        ApkInfo apkInfo;
        try {
            // Only the Uri's path is used, so the Uri must be a file Uri pointing at a readable
            // archive.
            String archiveFilePath = apkUri.getPath();
            pm = context.getPackageManager();
            info = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);

            Resources res = getPackageResources(context, archiveFilePath);
            pRes = res;

            // Null info means the archive could not be parsed; the caller then gets null, just as
            // for any exception above.
            if (info == null) {
                return null;
            }
            apkInfo = new ApkInfo();
        } catch (Exception e) {
            return null;
        }
        try {
            Drawable icon = pRes.getDrawable(info.applicationInfo.icon);
            apkInfo.icon = icon;
            apkInfo.packageName = info.packageName;
            apkInfo.versionName = info.versionName;
            apkInfo.versionCode = info.versionCode;
            try {
                // The String cast throws when the label is styled text, and a zero labelRes fails
                // the lookup; both cases fall back to PackageManager's label for the archive.
                CharSequence label = (String) pRes.getText(info.applicationInfo.labelRes);
                apkInfo.label = label;
            } catch (Exception e) {
                CharSequence label = pm.getApplicationLabel(info.applicationInfo);
                apkInfo.label = label;
            }
        } catch (Exception e) {
            // return whatever was read before the failure
        }
        // After a late failure, fields set before it stay filled; if the icon lookup fails first,
        // every field keeps its default.
        return apkInfo;
    }

    /**
     * Returns the Md5Utils digest of the bytes, or an empty string if hashing throws.
     */
    private static String hashBytes(byte[] data) {
        try {

            return Md5Utils.bytesMd5(data);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 根据文件路径启动系统安装器
     */
    public static void installApk(String packageName, String path) {
        try {
            Context ctx = App.getInstance().getApplicationContext();
            File file = new File(path);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uriForFile = null;
            if (Build.VERSION.SDK_INT >= 24) {
                uriForFile = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileProvider", file);
                // NEW_TASK is needed in both branches because startActivity runs on the
                // application context; addFlags after setFlags keeps both flags.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                uriForFile = Uri.fromFile(file);
            }

            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isPackageEnabled(Context context, String packageName) {
        boolean result = false;
        try {
            if (TextUtils.isEmpty(packageName)) {
                return false;
            }
            // getPackageInfo throws for an unknown package, and the catch turns that into false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                result = packageInfo.applicationInfo.enabled;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 只有两种app算作已安装，用户自己安装的app，系统升级的app
     */
    public static boolean isInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Context ctx = App.getInstance().getApplicationContext();
        return isUserOrUpdatedApp(ctx, packageName);
    }

    public static boolean isVersionAtLeast(String packageName, int atLeastVersionCode) {
        boolean result = false;
        try {
            if (TextUtils.isEmpty(packageName)) {
                return false;
            }
            Context ctx = App.getInstance().getApplicationContext();
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
            // An installed versionCode of 120 passes for atLeastVersionCode 120 and fails for 121;
            // a missing package gives false.
            result = packageInfo != null && packageInfo.versionCode >= atLeastVersionCode;
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean isUserOrUpdatedApp(Context context, String pkgName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(pkgName, 0);
            if (info == null) {
                return false;
            }
            // A preinstalled app at its factory version gives false, the same app after an update
            // gives true, and any app without FLAG_SYSTEM gives true.
            return (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)
                    == 0 || (info.applicationInfo.flags
                    & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return false;
            }
            Context ctx = App.getInstance().getApplicationContext();
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(packageName, 0);
            return pi != null;
        } catch (Exception e) {
            // Packages that are not installed also land here, since getPackageInfo throws for
            // them.
            LogUtil.log(PackageUtils.class,e.toString());
        }
        return false;
    }

    /**
     * Filled by getApkInfo; after a failure, fields never reached stay null or 0.
     */
    public static class ApkInfo {
        public CharSequence label;
        public Drawable icon;
        public String packageName;
        public String versionName;
        public int versionCode;
    }

    public static void uninstallApp(Context ctx, String packageName) {
        try {
            // Nothing happens when the package is not installed.
            if (PackageUtils.isPackageInstalled(packageName)) {
                App.getInstance().logTag = packageName;
                Uri packageURI = Uri.parse("package:" + packageName);
                Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds Resources over an archive: a new AssetManager gets the archive path through
     * addAssetPath, called by reflection, and is wrapped with the display metrics and
     * configuration of the context's resources. An empty path, a missing file or any reflection
     * failure returns the context's own resources instead, so ids from the archive would then
     * resolve against this app.
     */
    public static Resources getPackageResources(Context context, String packageFilePath) {
        if (TextUtils.isEmpty(packageFilePath))
            return context.getResources();
        File apkFile = new File(packageFilePath);
        if (!apkFile.exists())
            return context.getResources();
        try {
            Class<?> assetManagerClass = Class.forName("android.content.res.AssetManager");
            Object assetManager = assetManagerClass.newInstance();
            assetManagerClass.getDeclaredMethod("addAssetPath", new Class[]{String.class}).invoke(assetManager, new Object[]{packageFilePath});
            Resources superRes = context.getResources();
            Resources resources = Resources.class.getConstructor(new Class[]{assetManager.getClass(), superRes.getDisplayMetrics().getClass(), superRes.getConfiguration().getClass()}).newInstance(new Object[]{assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration()});
            return resources;
        } catch (Exception e) {
            e.printStackTrace();
            return context.getResources();
        }
    }

    /**
     * Hashes only the first signing certificate; returns null when the package is missing or
     * unsigned, and an empty string when hashing fails.
     */
    public static String getSignatureMd5(Context context, String packageName) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (pi.signatures != null && pi.signatures.length > 0) {
                return hashBytes(pi.signatures[0].toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
