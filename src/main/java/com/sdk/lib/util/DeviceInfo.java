/*
 * Static readers of device, SIM, package and preference values, each returning an empty string,
 * zero or false instead of null when a value is missing or a lookup fails. Several values come
 * first from PreferenceStore under fixed keys (imei, province, city, uid, userid). The channel,
 * app key and servers entries come from the host app's manifest meta-data through one shared
 * helper. Version values come from the app's own PackageInfo.
 */
package com.sdk.lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * Device, telephony and package values sent with requests and logs.
 */
public class DeviceInfo {

    public static String getImei(Context context) {
        // A stored "imei" preference wins. The telephony service is asked only when that
        // preference is empty, and its answer is not written back.
        String imei = PreferenceStore.getInstance(context).getString("imei", "");
        if (TextUtils.isEmpty(imei)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm != null ? tm.getDeviceId() : null;
            } catch (Exception e) {
                // Any exception from the telephony call, such as a SecurityException without phone
                // permission, ends in the empty string below.
                imei = null;
            }
        }
        return imei == null ? "" : imei;
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm != null ? tm.getSubscriberId() : null;
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getMac(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Each null step (no service, no connection info, no address) ends in the empty
            // string.
            String mac = wm != null && wm.getConnectionInfo() != null ? wm.getConnectionInfo().getMacAddress() : null;
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getModel(Context context) {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm != null ? tm.getSimOperator() : null;
        return operator == null ? "" : operator;
    }

    /**
     * Read from the application's meta-data; empty when the host app declares none.
     */
    public static String getChannel(Context context) {
        return getMetaData(context, "channel");
    }

    public static String getAppKey(Context context) {
        return getMetaData(context, "appkey");
    }

    public static String getServersSub(Context context) {
        return getMetaData(context, "servers_sub");
    }

    /**
     * The device holds no province or city of its number: empty unless a value was stored.
     */
    public static String getProvince(Context context) {
        return PreferenceStore.getInstance(context).getString("province", "");
    }

    public static String getCity(Context context) {
        return PreferenceStore.getInstance(context).getString("city", "");
    }

    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width then height in pixels joined by "*"; for example, a 1080 by 1920 display gives
        // "1080*1920".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static int getAppVersion(Context context) {
        return getVersionCode(context);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the app's own package info cannot be read.
        return info != null ? info.versionCode : 0;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static String getSdkVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * A random id made on first use and kept in the preferences.
     */
    public static String getUid(Context context) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        String uid = store.getString("uid", "");
        if (TextUtils.isEmpty(uid)) {
            // A random UUID with its dashes removed, which leaves 32 hex characters. It is stored,
            // so later calls return the same id for as long as the preference is kept.
            uid = UUID.randomUUID().toString().replace("-", "");
            store.putValue("uid", uid);
        }
        return uid;
    }

    public static String getUserId(Context context) {
        return PreferenceStore.getInstance(context).getString("userid", "");
    }

    public static String getRuntime(Context context) {
        return System.getProperty("java.vm.version", "");
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        // A null context or an empty package name is answered false without asking the package
        // manager.
        if (context == null || TextUtils.isEmpty(pkg)) return false;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which maps to false.
            return context.getPackageManager().getPackageInfo(pkg, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String getMetaData(Context context, String key) {
        try {
            // GET_META_DATA must be passed, or the returned ApplicationInfo carries no metaData
            // bundle.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            // Bundle.get returns the raw value, so a numeric meta-data entry comes back as its
            // decimal text through toString.
            Object value = meta != null ? meta.get(key) : null;
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            // Any failure, including a missing package, gives the empty string, the same answer as
            // an absent key.
            return "";
        }
    }
}
