/*
 * Reads the device's connectivity from ConnectivityManager and TelephonyManager and reduces it to
 * a small code: 0 for none, 1 for Wi-Fi, and 2, 3 or 4 for the mobile generation. getNetworkType
 * runs the instance checks in order: any active connection, then Wi-Fi, then mobile, then the
 * telephony network type. Static helpers also detect WAP-named mobile networks and record the
 * access point name in shared static state. Another helper rewrites a URL to go through a fixed
 * address, with the real host carried in a header.
 */
package com.sdk.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class NetworkUtil {
    /**
     * Written only by refreshNetworkState. It is empty when there is no usable network, "wifi" on
     * Wi-Fi, and otherwise the lower-cased extra info, or empty when that is null.
     */
    private static String apnName;
    /**
     * Lazily created singleton, so the first context passed in fixes the application context used
     * from then on.
     */
    private static NetworkUtil instance;
    private ConnectivityManager mCm;
    private TelephonyManager mTm;
    private Context appContext;

    public NetworkUtil(Context context) {
        // The application context is kept so the long-lived instance does not hold on to an
        // activity.
        appContext = context.getApplicationContext();
        mCm = (ConnectivityManager) this.appContext.getSystemService("connectivity");
        mTm = (TelephonyManager) this.appContext.getSystemService("phone");
    }

    public static NetworkUtil getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkUtil(context.getApplicationContext());
        }
        return instance;
    }

    public static HttpURLConnection openProxyConnection(String url) throws IOException {
        URL url2 = new URL(url);
        String host = url2.getHost();
        int port = url2.getPort();
        // getPort returns -1 when the URL names no port, so only the bare host text is replaced.
        if (port == -1) {
            url = url.replaceAll(host, "10.0.0.172:80");
        } else {
            url = url.replaceAll(host + ":" + port, "10.0.0.172:80");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (port != -1) {
            host = host + ":" + port;
        }
        connection.setRequestProperty("Host", "10.0.0.172");
        connection.setRequestProperty("X-Online-Host", host);
        return connection;
    }

    /**
     * Returns true only when the active network is of type MOBILE and its extra info matches one
     * of four WAP names, ignoring case. No active network gives false.
     */
    public static boolean isWapConnection(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context
                .getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return false;
        }
        String typeName = activeNetworkInfo.getTypeName();
        String extraInfo = activeNetworkInfo.getExtraInfo();
        if ("MOBILE".equalsIgnoreCase(typeName)
                && (("cmwap".equalsIgnoreCase(extraInfo)) || ("3gwap"
                .equalsIgnoreCase(extraInfo))
                || ("uniwap".equalsIgnoreCase(extraInfo)) || ("ctwap"
                .equalsIgnoreCase(extraInfo)))) {
            return true;
        }
        return false;
    }

    /**
     * Returns true and updates apnName when an active, available network exists. If there is no
     * such network, apnName is cleared and the result is false. An exception returns false and
     * leaves apnName unchanged.
     */
    public static boolean refreshNetworkState(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
                apnName = "";
                return false;
            }
            // On Wi-Fi the type name is lower-cased to "wifi"; otherwise the network's extra info
            // is used, with null mapped to an empty string.
            String extra = activeNetworkInfo.getTypeName().equals("WIFI") ? activeNetworkInfo.getTypeName().toLowerCase(Locale.ENGLISH) : activeNetworkInfo.getExtraInfo() == null ? "" : activeNetworkInfo.getExtraInfo().toLowerCase(Locale.ENGLISH);
            apnName = extra;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取移动网络类型<br>
     * 2 : 2G<br>
     * 3 : 3G<br>
     * 4 : 4G<br>
     */
    private int getNetworkGeneration() {
        // Maps the raw telephony code: 13 gives 4, the five listed codes give 2, and any other
        // code gives 3.
        int networkType = mTm.getNetworkType();
        switch (networkType) {
            case 13:
                return 4;
            case 4:
            case 7:
            case 2:
            case 1:
            case 0:
                return 2;
            default:
                return 3;
        }
    }

    public boolean isWifiConnected() {
        boolean isConnected = false;
        // Exceptions are swallowed and reported as not connected.
        try {
            NetworkInfo networkInfo = mCm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                isConnected = true;
            }
        } catch (Exception e) {
        }
        return isConnected;
    }

    /**
     * @return true 是手机网络连接
     */
    public boolean isMobileConnected() {
        boolean isConnected = false;
        try {
            NetworkInfo networkInfo = mCm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                isConnected = true;
            }
        } catch (Exception e) {
        }
        return isConnected;
    }

    /**
     * @return true 有网络连接
     */
    public boolean isConnected() {
        boolean result = false;
        try {
            // Checks only the active network, while isWifiConnected and isMobileConnected query
            // each transport separately.
            NetworkInfo netinfo = mCm.getActiveNetworkInfo();
            if (netinfo != null) {
                result = netinfo.isConnected();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取当前网络类型<br>
     * 0: 未联网<br>
     * 1: WIFI<br>
     * 2: 2G<br>
     * 3: 3G<br>
     * 4: 4G<br>
     */
    public int getNetworkType() {
        // An active network that is connected but neither Wi-Fi nor mobile also ends at 0, the
        // same code as no connection.
        if (isConnected()) {
            // 有Wifi连接
            if (isWifiConnected()) {
                return 1;
            }
            // 移动网络
            else if (isMobileConnected()) {
                return getNetworkGeneration();
            }
        }
        return 0;
    }
}
