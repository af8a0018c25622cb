/*
 * Collects request headers and parameters in two string-keyed maps that callers read back through
 * getHeaders and getParams. collectDeviceInfo fills the parameter map with device, app and network
 * details and returns the same object, so calls can be chained. The public static key names are
 * plain strings for callers' own parameters. Putting a key again replaces its earlier value.
 */
package com.sdk.lib.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sdk.lib.util.DeviceInfo;
import com.sdk.lib.util.StorageUtils;

import java.net.URLEncoder;
import java.util.HashMap;

public class RequestParams {

    public static String gameIdKey = "gameid";
    public static String packageNameKey = "packagename";
    public static String uuidKey = "uuid";
    public static String cuidKey = "cuid";
    public static String padTypeKey = "padtype";
    public static String onlineTimeKey = "onlinetime";
    public static String padCodeKey = "padcode";
    public static String appIdKey = "appid";
    public static String packageStateKey = "packagestate";
    public static String pageIndexKey = "pageindex";
    public static String pageSizeKey = "pagesize";
    public static String userTypeKey = "usertype";
    public static String statusKey = "status";


    private HashMap<String, String> headers;
    private HashMap<String, Object> params;

    public RequestParams() {
        headers = new HashMap<>();
        params = new HashMap<>();
    }

    /**
     * An exception from any lookup aborts the remaining puts, logs a warning and still returns
     * this. The map may then hold only the entries added before the failure.
     */
    public RequestParams collectDeviceInfo(Context context) {
        try {
            putParam("imei", DeviceInfo.getImei(context));
            putParam("channel", DeviceInfo.getChannel(context));
            putParam("appkey", DeviceInfo.getAppKey(context));
            // The model name is URL-encoded with the platform default encoding before it is
            // stored, while the other values are stored as returned.
            putParam("model", URLEncoder.encode(DeviceInfo.getModel(context)));
            String broadcast = DeviceInfo.getResolution(context);
            putParam("resolution", broadcast);
            // Numeric values become strings by being concatenated with an empty string.
            putParam("appversion", "" + DeviceInfo.getAppVersion(context));
            broadcast = DeviceInfo.getSdkVersion();
            putParam("sdk", broadcast);
            broadcast = DeviceInfo.getUid(context);
            putParam("uid", broadcast);
            putParam("runtime", "" + DeviceInfo.getRuntime(context));
            putParam("packagename", context.getPackageName());
            // Stores the NetworkUtil code: 0 for none, 1 for Wi-Fi, 2 to 4 for the mobile
            // generation.
            putParam("net", "" + NetworkUtil.getInstance(context).getNetworkType());
            putParam("imsi", DeviceInfo.getImsi(context));
            putParam("androidid", DeviceInfo.getAndroidId(context));
            putParam("ticks", "" + StorageUtils.getTicks());
            putParam("sign", "8192");
            broadcast = DeviceInfo.getUserId(context);
            // userid is added only when it is non-empty, so a missing id leaves the key absent
            // rather than empty.
            if (!TextUtils.isEmpty(broadcast)) {
                putParam("userid", broadcast);
            }
        } catch (Exception e) {
            Log.w("RequestParams", "collectDeviceInfo incomplete", e);
        }
        return this;
    }

    /**
     * Returns the live map rather than a copy, so changes made by the caller affect this object.
     */
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void putParam(String key, Object value) {
        // This null check matters only if a map was never created, since the constructor already
        // allocates both maps.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
    }

    public void putHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
    }

    public HashMap<String, Object> getParams() {
        return params;
    }
}
