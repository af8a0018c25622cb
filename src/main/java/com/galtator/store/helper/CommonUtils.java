/*
 * Static helpers for the store: they inspect download tasks and their progress, read APK files on
 * disk, query installed packages and versions, delete files, format counts and sizes, check input
 * strings and collect device identifiers. Most methods reach the system through the App
 * singleton's application context rather than a passed-in one. The identifier getters (IMSI,
 * Android ID, resolution, device name, IMEI, UUID) keep their first result in AppPrefs and return
 * that stored value afterwards. getLocalApkList relies on parseApkSnippet, which relies on
 * loadPluginResources, and getTotalTaskCount adds the downloading list to the local APK list.
 */
package com.galtator.store.helper;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.appscan.lib.util.PackageManagerHelper;
import com.ddmnq.store.R;
import com.dalrarel.lib.util.ShellUtils;
import com.dalrarel.sdk.download.DownloadTask;
import com.dalrarel.sdk.install.StorageUtils;
import com.galtator.store.App;
import com.galtator.store.activity.AppDetailActivity;
import com.galtator.store.activity.GameCenterActivity;
import com.galtator.store.bean.AppInfo;
import com.galtator.store.bean.AppSnippet;
import com.galtator.store.bean.BaseInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * Turns the download tasks from DownloadTask.getAllTasks into AppInfo items. A task is kept
     * only when its state is at most 5 and its converted download type is 0, 3, 4 or 5. Each kept
     * item has its cancel flag reset to 0. Returns an empty list when there are no tasks.
     */
    public static List<BaseInfo> getDownloadingTaskList(Context context) {
        List<BaseInfo> list = new ArrayList<>();
        List<DownloadTask> mDownloadTaskList = DownloadTask.getAllTasks(context);
        if (mDownloadTaskList != null && mDownloadTaskList.size() != 0) {
            for (int i = 0; i < mDownloadTaskList.size(); i++) {
                if (mDownloadTaskList.get(i).state <= 5) {
                    AppInfo info = new AppInfo().convertDownloadTask(mDownloadTaskList.get(i));
                    if (info != null && (info.getDownDoiType() == 0 ||
                            info.getDownDoiType() == 4 || info.getDownDoiType() == 5 || info.getDownDoiType() == 3)) {
                        info.setIsCancel(0);
                        list.add(info);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns a as a percentage of b, rounded to one decimal place, or 0 when b is 0. For example,
     * a=1 and b=3 give 33.333…, which is formatted as "33.3" and parsed back to 33.3f.
     */
    public static float calcPercent(long a, long b) {
        float p = 0;
        if (b == 0) {
            return p;
        }
        float x = (float) a;
        float y = (float) b;
        try {
            // Locale.US fixes '.' as the decimal separator, so Float.valueOf can parse the
            // formatted text whatever the device locale is.
            DecimalFormat format = new DecimalFormat("###.0", new DecimalFormatSymbols(Locale.US));
            p = Float.valueOf(format.format((x * 100) / y));
        } catch (Exception e) {
            System.out.print(e.getLocalizedMessage());
        }
        return p;
    }

    /**
     * Tasks with a state below 6 are measured at the temporary file keyed by their download URL,
     * and other tasks at their final download path. A missing file counts as 0 bytes.
     */
    public static long getTaskFileSize(DownloadTask task) {
        Context ctx = App.getInstance().getApplicationContext();
        String path;

        if (task.state < 6) {
            path = StorageUtils.getTempFilePath(ctx, task.downloadUrl);
        } else {
            path = StorageUtils.getDownloadFilePath(ctx, task);
        }
        File file = new File(path);
        if (file.exists()) {
            return file.length();
        } else {
            return 0;
        }
    }

    // Builds Resources for an APK file through the hidden AssetManager.addAssetPath API
    public static Resources loadPluginResources(Context context, String apkPath) {
        // An empty path, a missing file or any reflection failure all fall back to the context's
        // own Resources, so callers always get a usable object.
        if (TextUtils.isEmpty(apkPath)) {
            return context.getResources();
        }
        File file = new File(apkPath);
        if (!file.exists()) {
            return context.getResources();
        }
        try {
            Class<?> assetManagerClass = Class.forName("android.content.res.AssetManager");
            // A fresh AssetManager is created and given the APK as its only added asset path, so
            // lookups through it resolve against that APK's resources.
            Object assetManager = assetManagerClass.newInstance();
            assetManagerClass.getDeclaredMethod("addAssetPath", String.class).invoke(assetManager, apkPath);
            Resources resources = context.getResources();
            // The new Resources reuse the caller's display metrics and configuration, so density
            // and locale qualifiers match the running app.
            return Resources.class.getConstructor(assetManager.getClass(),
                    resources.getDisplayMetrics().getClass(), resources.getConfiguration().getClass())
                    .newInstance(assetManager,
                            resources.getDisplayMetrics(), resources.getConfiguration());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getResources();
    }

    /**
     * Reads package info and resources from the APK at the URI's path into a new AppSnippet. Any
     * exception is swallowed, so the caller may get a snippet that is only partly filled or not
     * filled at all.
     */
    public static AppSnippet parseApkSnippet(Context context, Uri uri) {
        AppSnippet app = new AppSnippet();
        try {
            String apkPath = uri.getPath();
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageArchiveInfo(apkPath,
                    PackageManager.GET_ACTIVITIES);
            Resources res = loadPluginResources(context, apkPath);
            app.parse(info, res, manager, apkPath);

        } catch (Exception ex) {

        }
        return app;
    }

    public static byte[] toByteArray(List<Byte> list) {
        byte[] bytes = new byte[list.size()];
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                bytes[i] = list.get(i);
            }
        }
        return bytes;
    }

    public static ArrayList<Byte> toByteList(byte[] list) {
        ArrayList<Byte> tmp = new ArrayList<Byte>();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                tmp.add(list[i]);
            }
        }
        return tmp;
    }

    // Shuffles the bytes of org and inserts the bytes of id between them
    public static String interleaveBytes(String org, String id) {
        byte[] orgBuff = org.getBytes();
        final int ORG_LEN = orgBuff.length;
        // halfLen splits the buffer, and last is halfLen/2 rounded up. The first loop swaps each
        // of the first last bytes with every second byte of the back half; for an odd length, the
        // back half starts one byte later, so the middle byte never moves. Example: "ABCDEF" gives
        // halfLen=3 and last=2, swaps positions 0↔3 and 1↔5, and yields "DFCAEB".
        int halfLen = ORG_LEN / 2;
        int last = halfLen / 2 + (halfLen % 2 == 0 ? 0 : 1);
        byte tmp;
        for (int i = 0; i < last; i++) {
            int k;
            if (ORG_LEN % 2 == 0) {
                k = halfLen + (2 * i);
            } else {
                k = halfLen + 1 + (2 * i);
            }
            tmp = orgBuff[i];
            orgBuff[i] = orgBuff[k];
            orgBuff[k] = tmp;
        }

        // Swaps the rest of the front half with bytes taken from the end, working backwards.
        // Continuing "DFCAEB": one pass swaps positions 2↔5, which gives "DFBAEC".
        for (int i = 0; i < halfLen - last; i++) {
            int k = ORG_LEN - 2 * i - 1;
            int kk = (last + i);
            tmp = orgBuff[kk];
            orgBuff[kk] = orgBuff[k];
            orgBuff[k] = tmp;
        }

        byte[] idBuff = id.getBytes();
        int IdLen = idBuff.length;
        ArrayList<Byte> tmpList = CommonUtils.toByteList(orgBuff);
        // The insert index is ORG_LEN - i, counted against the original length even though the
        // list grows, so id bytes go in from the end and move towards the front. Once i reaches
        // ORG_LEN, the remaining id bytes are put at the very front. With id "xy", "DFBAEC"
        // becomes "DFBAECx" and then "DFBAEyCx".
        for (int i = 0; i < IdLen; i++) {
            if (i < ORG_LEN) {
                tmpList.add(ORG_LEN - i, idBuff[i]);
            } else {
                tmpList.add(0, idBuff[i]);
            }
        }
        byte[] tmpbuff = CommonUtils.toByteArray(tmpList);
        // The bytes are read and rebuilt with the platform default charset, as with getBytes
        // above.
        String tmpStr = new String(tmpbuff);
        return tmpStr;
    }

    public static ArrayList<String> toStringList(String[] list) {
        ArrayList<String> tmp = new ArrayList<String>();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                tmp.add(list[i]);
            }
        }
        return tmp;
    }

    /**
     * Integer percentage, truncated towards zero, or 0 when y is 0. For example, 512 of 2048 gives
     * 51200/2048 = 25.
     */
    public static int calcPercentInt(long x, long y) {
        long valor = 0;
        try {
            if (y != 0) {
                valor = (x * 100) / y;
            }
        } catch (Exception e) {
            return (int) valor;
        }
        return (int) valor;
    }

    /**
     * Opens the detail screen for the item's title and app id from the application context,
     * passing the given thread id and original values through.
     */
    public static void openAppDetail(int threadId, BaseInfo appInfo, int original) {
        AppDetailActivity.start(App.getInstance().getApplicationContext(), appInfo.getTitle(), appInfo.getAppId(), 600, threadId, original, appInfo);
    }

    /**
     * Null tasks are ignored, and only tasks that have not finished are cancelled.
     */
    public static void cancelTask(AsyncTask<?, ?, ?> task, boolean mayInterruptIfRunning) {
        if (task == null) {
            return;
        }

        if (task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * Tells the user of a newer store version with a notification, unless the update prompt is
     * switched off in the settings; a tap opens the store, which offers the update.
     */
    public static void handleAppInfo(AppInfo info) {
        if (info == null || !AppPrefs.getInstance().getBoolean("softUpdatePrompt", true)) {
            return;
        }
        Context context = App.getInstance().getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26, and posting to "store_update" there needs the
        // channel to be created first. Creating it again on later calls is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("store_update",
                    context.getString(R.string.dialog_title_update), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, GameCenterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification id comes from the package name's hash, so a repeated call for the same
        // package replaces the earlier notification instead of adding another.
        manager.notify(info.getPackageName().hashCode(), new NotificationCompat.Builder(context, "store_update")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.dialog_title_update))
                .setContentText(context.getString(R.string.update_new_version, info.getVersionName()))
                .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true).build());
    }

    /**
     * Renames the file to its own path plus ".tmp" and then deletes that name. The results of
     * renameTo and delete are not checked; if the rename does not happen, the delete targets a
     * path that does not exist and the original remains. Exceptions are logged and swallowed.
     */
    public static void renameAndDelete(File file) {
        try {
            if (null == file || !file.exists()) {
                return;
            }
            String deleteFileName = file.getAbsolutePath() + ".tmp";
            File deleteFile = new File(deleteFileName);
            file.renameTo(deleteFile);
            deleteFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a non-empty path by going through the rename-then-delete step in renameAndDelete.
     */
    public static void deleteFileAt(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            renameAndDelete(file);
        }
    }

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Despite the name, the result decides whether the package counts as acceptable. A package
     * with no launch intent always passes. With a null signature, it passes only when it is listed
     * in the filter_package_app_update array. Otherwise, it passes only when the signature equals
     * the installed package's signature MD5. Any exception gives false.
     */
    public static boolean isLaunchableApp(Context context, PackageInfo info, String signature) {
        boolean result = false;
        try {
            PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm
                    .getLaunchIntentForPackage(info.packageName);
            if (launchIntent == null) {
                result = true;
                return result;
            }

            if (signature == null) {
                if (isInUpdateFilter(context, info.packageName)) {
                    return true;
                }
                return result;
            }

            boolean updatable = signature
                    .equals(PackageUtils.getSignatureMd5(context,
                            info.applicationInfo.packageName)) ? true : false;
            if (updatable) {
                result = true;
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static boolean isInUpdateFilter(Context context, String packageName) {
        String[] packages = context.getResources().getStringArray(R.array.filter_package_app_update);
        for (String pkg : packages) {
            if (pkg.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Progress from the bytes on disk against the task's total size. For example, 30 MB of 120 MB
     * gives 25.
     */
    public static int getDownloadProgress(DownloadTask taks) {
        long downSize = getTaskFileSize(taks);
        return calcPercentInt(downSize, taks.totalSize);
    }

    /**
     * Exact match of the package name against the auto_white_list string array resource.
     */
    public static boolean isInAutoWhiteList(String packageName) {
        ArrayList<String> list = CommonUtils.toStringList(App.getInstance().getResources().getStringArray(R.array.auto_white_list));
        if (list == null || list.size() == 0) {
            return false;
        }
        return list.contains(packageName);
    }

    /**
     * True only when the package is installed and versionCode is strictly greater than its
     * installed version code. A missing package throws inside the try block and yields false.
     */
    public static boolean isUpdateAvailable(String packageName, int versionCode) {
        Context ctx = App.getInstance().getApplicationContext();
        boolean state = false;
        try {
            PackageInfo info = ctx.getPackageManager()
                    .getPackageInfo(packageName, 0);
            if (info != null && versionCode > info.versionCode) {
                state = true;
            }
        } catch (Exception e) {

        }
        return state;
    }

    /**
     * Scans the APK directory reported by LockManager for regular ".apk" files and parses each
     * one. An APK of this store's own package is listed only when its version code is higher than
     * the running one. Every listed APK also needs PackageUtils.isVersionAtLeast to be false for
     * its package and version code. Any exception ends the scan and returns what was gathered so
     * far.
     */
    public static List<BaseInfo> getLocalApkList(Context context) {
        List<BaseInfo> list = new ArrayList<>();
        try {
            String localApkPath = com.dalrarel.sdk.install.LockManager.getInstance(context).getApkPath();
            File dir = new File(localApkPath);
            if (dir.isDirectory()) {
                File[] files = dir.listFiles(new FileFilter() {
                    public boolean accept(File pathname) {
                        return pathname.isFile() && pathname.getName().endsWith(".apk");
                    }
                });
                if (files != null) {
                    for (File file : files) {
                        if (file != null && file.exists()) {
                            // The absolute path is wrapped in a URI only so that parseApkSnippet
                            // can take it back out with getPath.
                            AppSnippet appSnippet = CommonUtils.parseApkSnippet(context, Uri.parse(file.getAbsolutePath()));
                            if (appSnippet != null && !TextUtils.isEmpty(appSnippet.getPackageName()) && !TextUtils.isEmpty(App.getInstance().getPackageName())) {
                                if (appSnippet.getPackageName().equals(App.getInstance().getPackageName())) {
                                    if (appSnippet.getVersionCode() > CommonUtils.getAppVersionCode()) {
                                        AppInfo item = new AppInfo().parse(appSnippet);
                                        if (!PackageUtils.isVersionAtLeast(item.getPackageName(), item.getVersionCode())) {
                                            list.add(item);
                                        }
                                    }
                                } else {
                                    AppInfo item = new AppInfo().parse(appSnippet);
                                    if (!PackageUtils.isVersionAtLeast(item.getPackageName(), item.getVersionCode())) {
                                        list.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Util", "getLocalPkgData error" + e.getMessage());
        }
        return list;
    }

    /**
     * Synchronized on the class so that concurrent deletes are serialized. Removes every download
     * record whose pkg column equals pkg.
     */
    public static synchronized void deleteDownloadRecord(Context context, String pkg) {
        String[] filter = {pkg};
        com.dalrarel.sdk.download.DownloadTask.deleteRecords(context,
                com.dalrarel.sdk.download.DownloadTask.CONTENT_URI, "pkg = ? ", filter);
    }

    /**
     * Deletes directly, with no rename step, unlike deleteFileAt.
     */
    public static void deleteFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Returns "" when the lookup fails; a null versionName becomes the text "null" through
     * String.valueOf.
     */
    public static String getAppVersionName() {
        String ver = "";
        try {
            PackageInfo info = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0);
            ver = String.valueOf(info.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * Version code of the running app, or 0 if the lookup fails.
     */
    public static int getAppVersionCode() {
        int ver = 0;
        try {
            PackageInfo info = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0);
            ver = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ver;
    }

    /**
     * Count of active downloads plus local APKs. This runs a full directory scan and parses every
     * APK, so it is not cheap.
     */
    public static int getTotalTaskCount(Context context) {
        List<BaseInfo> list = CommonUtils.getDownloadingTaskList(context);
        List<BaseInfo> apks = CommonUtils.getLocalApkList(context);
        return list.size() + apks.size();
    }

    /**
     * Counts under 10000 are returned as plain digits. The division is on longs before the float
     * cast, so fractions are lost: 12345 / 10000 = 1 gives "1万", and 2,500,000 / 1,000,000 = 2
     * gives "2百万". Counts from 10,000,000 up return "error size".
     */
    public static final String formatCount(long count) {
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        if (count < 10000) {
            return count + "";
        } else if (count < 100000) {
            return decimalFormat.format((float) (count / 10000)) + "万";
        } else if (count < 1000000) {
            return decimalFormat.format((float) (count / 10000)) + "万";
        } else if (count < 10000000) {
            return decimalFormat.format((float) (count / 10 / 10 / 10000)) + "百万";
        } else {
            return "error size";
        }
    }

    /**
     * Formats epoch milliseconds with the given pattern in the default locale. A null pattern
     * throws NullPointerException with a message.
     */
    public static String formatDate(long ts, String formatType) {
        if (formatType == null) {
            throw new NullPointerException("formatType is null!");
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatType);
        return dateFormat.format(ts);
    }

    /**
     * Shallow copy into a new ArrayList; a null input gives an empty list.
     */
    public static ArrayList copyList(List list) {
        ArrayList newList = new ArrayList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                newList.add(list.get(i));
            }
        } else {
            return newList;
        }
        return newList;
    }

    /**
     * Returns the stored IMSI if one exists. Otherwise it asks TelephonyManager, but only when
     * READ_PHONE_STATE is granted. The result may be empty or null.
     */
    public static String getImsi() {
        String imsi = AppPrefs.getInstance().getString("imsi", "");
        if (!TextUtils.isEmpty(imsi)) {
            return imsi;
        }
        try {
            Context ctx = App.getInstance().getApplicationContext();
            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                imsi = tm.getSubscriberId();
            }
            // Only non-empty values are stored, so a missing permission or a missing SIM leads to
            // another attempt on the next call.
            if (!TextUtils.isEmpty(imsi)) {
                AppPrefs.getInstance().put("imsi", imsi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imsi;
    }

    /**
     * Values below 1024 print as the raw float, such as "512.0bytes". KB and MB are rounded to
     * whole numbers with half-even rounding, so 1536 bytes gives "2KB". GB keeps up to two
     * decimals, so 1.5 GiB gives "1.5GB". Values from 1 TiB up give "size: error".
     */
    public static final String formatBinarySize(float size) {
        DecimalFormat format = new DecimalFormat("####");
        if (size < 1024) {
            return size + "bytes";
        } else if (size < 1024 * 1024) {
            return format.format((size / 1024)) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format((size / 1024 / 1024)) + "MB";
        } else if (size < 1024 * 1024 * 1024 * 1024f) {
            DecimalFormat format1 = new DecimalFormat("####.##");
            return format1.format((size / 1024 / 1024 / 1024)) + "GB";
        } else {
            return "size: error";
        }
    }

    /**
     * Same as formatBinarySize but without a GB tier, so anything from 1 MiB up to 1 TiB is shown
     * in MB. For example, 2 GiB gives "2048MB".
     */
    public static final String formatBytes(float size) {
        DecimalFormat format = new DecimalFormat("####");
        if (size < 1024) {
            return size + "bytes";
        } else if (size < 1024 * 1024) {
            return format.format((size / 1024)) + "KB";
        } else if (size < 1024 * 1024 * 1024 * 1024f) {
            return format.format((size / 1024 / 1024)) + "MB";
        } else {
            return "size: error";
        }
    }

    /**
     * Needs a parsable double that contains a '.', so "3.0" gives true while "1e5" and "3" give
     * false. Null throws NullPointerException rather than NumberFormatException, so it is not
     * caught here.
     */
    public static boolean isDecimal(String check) {
        try {
            Double.parseDouble(check);
            if (check.contains(".")) {
                return true;
            }
            return false;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Accepts only values within the int range, so "3000000000" gives false.
     */
    public static boolean isInteger(String check) {
        try {
            Integer.parseInt(check);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True for int-range integers or dotted decimals; "3000000000" fails both tests and gives
     * false.
     */
    public static boolean isNumeric(String check) {
        return isInteger(check) || isDecimal(check);
    }

    /**
     * Accepts eleven-digit mobile numbers with the listed 13x, 15x or 18x prefixes, or landlines
     * written as 0 plus a two-digit code, a dash and 8 digits, or 0 plus a three-digit code, a
     * dash and 7 digits. matches() requires the whole string to match. A null input gives false
     * through the catch.
     */
    public static boolean isValidPhone(String phone) {
        try {
            String regex = "^(((13[0-9])|(15([0-3]|[5-9]))|(18[0,5-9]))\\d{8})|(0\\d{2}-\\d{8})|(0\\d{3}-\\d{7})$";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(phone);
            boolean b = matcher.matches();
            return b;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The local part must start with an alphanumeric character and have at least two characters.
     * It is followed by one or more domain labels ending in '.', and then a top-level domain of at
     * least two letters. A null input gives false through the catch.
     */
    public static boolean isValidEmail(String email) {
        try {
            if (!email.contains("@")) {
                return false;
            }
            Pattern template = Pattern.compile("^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
            Matcher matcher = template.matcher(email);
            return matcher.matches();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * With READ_PHONE_STATE granted, uses the telephony device id or, if that is empty,
     * Build.SERIAL. Without the permission, with an empty result or on an exception, it uses a
     * random UUID, so uncached calls may differ each time.
     */
    public static String getDeviceId(Context context) {
        String did = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                did = tm.getDeviceId();
                if (TextUtils.isEmpty(did)) {
                    did = Build.SERIAL;
                }
            }
        } catch (Exception e) {
            return UUID.randomUUID().toString();
        }
        if (TextUtils.isEmpty(did)) {
            did = UUID.randomUUID().toString();
        }
        // Trimmed ids shorter than 15 characters are right-padded with '0'. For example, "ABC123"
        // becomes "ABC123000000000".
        if (!TextUtils.isEmpty(did) && did.trim().length() < 15) {
            int num = 15 - did.trim().length();
            did = did.trim();
            for (int i = 0; i < num; i++) {
                did = did + "0";
            }
        }
        return did;
    }

    /**
     * Returns 10000000 when the package is not installed or the lookup fails, rather than 0.
     */
    public static int getInstalledVersionCode(String packageName) {
        int ver = 10000000;
        Context c = App.getInstance().getApplicationContext();
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(
                    packageName, 0);
            if (info != null) {
                ver = info.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * Returns the MD5 of this app's own signature as PackageUtils computes it, or "" when none is
     * available.
     */
    public static String getProcessName() {
        App context = App.getInstance();
        String signature = PackageUtils.getSignatureMd5(context.getApplicationContext(), context.getPackageName());
        if (TextUtils.isEmpty(signature)) {
            signature = "";
        }
        return signature;
    }

    /**
     * Lists installed packages other than this store, skipping those on the auto white list and
     * those PackageUtils does not report as user or updated apps. Each package is parsed without
     * resources, and a package that fails to parse is skipped.
     */
    public static List<BaseInfo> getInstalledAppList(Context context) {
        PackageManager mPm = context.getPackageManager();
        List<PackageInfo> list = PackageManagerHelper.getInstance(context).getPackageList();
        List<BaseInfo> appList = new ArrayList<>();
        for (PackageInfo info : list) {
            if (!App.getInstance().getPackageName().equals(info.packageName)) {
                if (!CommonUtils.isInAutoWhiteList(info.packageName)) {
                    if (PackageUtils.isUserOrUpdatedApp(context, info.packageName)) {
                        try {
                            AppSnippet appinfo = new AppSnippet().parse(info, null, mPm, "");
                            appList.add(new AppInfo().parse(appinfo));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        return appList;
    }

    /**
     * Size of the update list that AppInfo reads from its database; the context argument is not
     * used.
     */
    public static int getUpdateAppCount(Context context) {
        List<BaseInfo> baseInfoList = AppInfo.getAllUpdateAppListFromDb(true);
        return baseInfoList.size();
    }

    /**
     * Returns 0 when the display is taller than it is wide. Returns 1 for landscape screens larger
     * than 1440x810, for example 1920x1080. Returns 2 otherwise, for example 1280x720 or a square
     * screen.
     */
    public static int getScreenType(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        if (outMetrics.heightPixels > outMetrics.widthPixels) {
            return 0;
        }
        if (outMetrics.heightPixels > 810 && outMetrics.widthPixels > 1440) {
            return 1;
        }
        return 2;
    }

    public static String getSdkVersionString() {
        int version = getSdkVersion();
        return version + "";
    }

    public static int getSdkVersion() {
        int version = Build.VERSION.SDK_INT;
        return version;
    }

    /**
     * The YunOS and Baidu checks come before Build.BRAND, so those devices report "yunos" or
     * "baidu" whatever their brand value is.
     */
    public static String getBrand() {
        if (CommonUtils.isYunOs()) {
            return "yunos";
        }
        if (CommonUtils.isBaiduDevice()) {
            return "baidu";
        }
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER + "";
    }

    public static String getOsVersion() {
        String version = Build.VERSION.RELEASE;
        Log.e("const", version);
        return version + "";
    }

    /**
     * Strips the "_#Hans" script suffix, so "zh_CN_#Hans" becomes "zh_CN".
     */
    public static String getLocaleName() {
        String locale = Locale.getDefault().toString();
        if (locale.contains("_#Hans")) {
            locale = locale.substring(0, locale.indexOf("_#Hans"));
        }
        return locale;
    }

    @SuppressWarnings("deprecation")
    public static void copyToClipboard(String value) {
        // Below API 11, only the older text ClipboardManager exists and the value is set
        // untrimmed. Newer APIs trim it first.
        if (Build.VERSION.SDK_INT < 11) {
            ClipboardManager clip = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(value);
        } else {
            android.content.ClipboardManager clip = (android.content.ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(value.trim());
        }
    }

    /**
     * Reads ANDROID_ID once and stores whatever comes back, so later calls return the stored
     * value.
     */
    public static String getAndroidId() {
        Context ctx = App.getInstance().getApplicationContext();
        String androidId = AppPrefs.getInstance().getString("androidId", "");
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        AppPrefs.getInstance().put("androidId", androidId);
        return androidId;
    }

    /**
     * Stored as "width*height", for example "1080*1920", on the first call. Later rotation does
     * not change the stored value.
     */
    public static String getResolution() {
        String resolutionInfo = AppPrefs.getInstance().getString("resolutionInfo", "");
        if (!TextUtils.isEmpty(resolutionInfo)) {
            return resolutionInfo;
        }
        DisplayMetrics metrics = App.getInstance().getApplicationContext().getResources().getDisplayMetrics();
        resolutionInfo = metrics.widthPixels + "*" + metrics.heightPixels;
        AppPrefs.getInstance().put("resolutionInfo", resolutionInfo);
        return resolutionInfo;
    }

    /**
     * A non-empty stored name is returned as is, which is why the first branch is empty.
     */
    public static String getDeviceName() {
        String deviceName = AppPrefs.getInstance().getString("deviceName", "");
        if (!TextUtils.isEmpty(deviceName)) {

        } else {
            deviceName = Build.MODEL;
            // A purely numeric or empty model is replaced by the output of a shell command run
            // through ShellUtils. Only non-empty results are stored.
            if (isNumeric(deviceName) || TextUtils.isEmpty(deviceName)) {
                deviceName = ShellUtils.runCmd("hideapi_hook device");
            }
            if (!TextUtils.isEmpty(deviceName)) {
                AppPrefs.getInstance().put("deviceName", deviceName);
            }
        }
        Log.e("const", deviceName);
        return deviceName;
    }

    /**
     * Stores the first getDeviceId result, which keeps a random-UUID fallback the same across
     * calls.
     */
    public static String getImei() {
        Context ctx = App.getInstance().getApplicationContext();
        String imei = AppPrefs.getInstance().getString("imei", "");
        if (TextUtils.isEmpty(imei)) {
            imei = CommonUtils.getDeviceId(ctx);
            AppPrefs.getInstance().put("imei", imei);
        }
        return imei;
    }

    /**
     * Built once from the Android ID and then stored. The ID is read through Settings.System with
     * the Secure key name.
     */
    public static String getUuid() {
        Context ctx = App.getInstance().getApplicationContext();
        String imei = AppPrefs.getInstance().getString("uuid", "");
        if (TextUtils.isEmpty(imei)) {
            String androidId = Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Android ID shared by many devices, so the device id is used instead
            if ("9774d56d682e549c".equals(androidId)) {
                androidId = CommonUtils.getDeviceId(ctx);
            }
            // Base64 of the trimmed ID, without line wrapping, is mixed with the current time in
            // milliseconds. This makes the value depend on when it was first created.
            String id = CommonUtils.interleaveBytes(Base64.encodeToString(androidId.trim().getBytes(), Base64.NO_WRAP), String.valueOf(System.currentTimeMillis()));
            AppPrefs.getInstance().put("uuid", id);
            return id;
        }
        return imei;
    }

    /**
     * Reads /system/build.prop line by line. It returns true at the first line that starts with
     * ro.sys.vendor and contains "yunos" in any case. An unreadable file gives false, and the
     * reader is closed in every case.
     */
    public static boolean isYunOs() {
        String yunos = "yunos";
        final String OS = "ro.sys.vendor";
        BufferedReader reader = null;
        try {

            File file = new File("/system/build.prop");
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(OS)) {
                    if (line.toLowerCase(Locale.getDefault()).contains(yunos)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * Compares the trimmed, lower-cased manufacturer with "baidu".
     */
    public static boolean isBaiduDevice() {
        try {
            String manufacturer = CommonUtils.getManufacturer();
            if (!TextUtils.isEmpty(manufacturer)) {
                manufacturer = manufacturer.toLowerCase(Locale.getDefault()).trim();
                if (manufacturer.equals("baidu")) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Starts the package's launch activity from the application context, but only if PackageUtils
     * reports the package as installed and a launch intent exists. Exceptions are logged and
     * swallowed.
     */
    public static void launchApp(String pkg) {
        try {
            Context ctx = App.getInstance().getApplicationContext();
            if (PackageUtils.isPackageInstalled(pkg)) {
                Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
                if (intent != null) {
                    ctx.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
