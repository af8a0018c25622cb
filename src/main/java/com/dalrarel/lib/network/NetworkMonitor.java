/*
 * Answers connectivity questions from the system ConnectivityManager and TelephonyManager, both
 * fetched once in the constructor. getNetworkStatus gives the summary: it checks the active
 * network first, then Wi-Fi, then mobile, and for mobile maps the telephony network type to a
 * coarse generation number. The boolean checks swallow any exception and report false, so callers
 * see a failure as not connected.
 */
package com.dalrarel.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkMonitor {
    /**
     * Created lazily by getInstance and kept for the process; a context passed on later calls is
     * ignored.
     */
    private static NetworkMonitor instance;
    private Context context;
    private ConnectivityManager connectivityManager;
    private TelephonyManager telephonyManager;

    public NetworkMonitor(Context context) {
        // Keeping the application context rather than the caller's avoids holding an Activity for
        // the singleton's lifetime.
        this.context = context.getApplicationContext();
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static NetworkMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkMonitor(context.getApplicationContext());
        }
        return instance;
    }

    // 2 for unknown and 2G-class types, 4 for LTE, 3 for everything else
    private int getMobileNetworkType() {
        // For example NETWORK_TYPE_EDGE gives 2, while NETWORK_TYPE_HSPA matches neither test and
        // falls through to 3.
        int mobileNetType = telephonyManager.getNetworkType();
        if (mobileNetType == TelephonyManager.NETWORK_TYPE_LTE) {
            return 4;
        }
        if (mobileNetType == TelephonyManager.NETWORK_TYPE_UNKNOWN || mobileNetType == TelephonyManager.NETWORK_TYPE_GPRS
                || mobileNetType == TelephonyManager.NETWORK_TYPE_EDGE || mobileNetType == TelephonyManager.NETWORK_TYPE_CDMA
                || mobileNetType == TelephonyManager.NETWORK_TYPE_1xRTT) {
            return 2;
        }
        return 3;
    }

    public boolean isWifiConnected() {
        boolean mIsWifiConnected = false;
        try {
            NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Requires the state to be exactly CONNECTED, so a network still CONNECTING counts as
            // false.
            mIsWifiConnected = info != null && info.getState() == NetworkInfo.State.CONNECTED;
        } catch (Exception e) {
        }
        return mIsWifiConnected;
    }

    public boolean isMobileConnected() {
        boolean mIsMobileConnected = false;
        try {
            NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            mIsMobileConnected = info != null && info.getState() == NetworkInfo.State.CONNECTED;
        } catch (Exception e) {
        }
        return mIsMobileConnected;
    }

    public boolean isNetworkConnected() {
        boolean isConnected = false;
        try {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            isConnected = (activeNetworkInfo != null) && activeNetworkInfo.isConnected();
        } catch (Exception e) {
        }
        return isConnected;
    }

    // 1 for wifi, the mobile type for mobile, 0 when not connected
    public int getNetworkStatus() {
        // An active connection that is neither Wi-Fi nor mobile, such as Ethernet, falls through
        // to 0.
        if (isNetworkConnected()) {
            if (isWifiConnected()) {
                return 1;
            } else if (isMobileConnected()) {
                return getMobileNetworkType();
            }
        }
        return 0;
    }
}
