/*
 * Reports connectivity through the system ConnectivityManager and TelephonyManager, both obtained
 * from the application context when the singleton is built. getNetworkType combines the checks
 * into one code: -1 when nothing is connected, a mobile generation (0, 2, 3 or 4) when mobile data
 * is connected, and ConnectivityManager.TYPE_WIFI (1) for Wi-Fi.
 */
package com.galtator.store.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.galtator.store.App;

public class NetworkStateHelper {
    private Context context;
    private ConnectivityManager connectivityManager;
    private TelephonyManager telephonyManager;

    private static NetworkStateHelper instance;

    public NetworkStateHelper() {
        context = App.getInstance().getApplicationContext();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 单例模式创建该类
     * @return NetworkStateHelper
     */
    public static NetworkStateHelper getInstance() {
        // Lazy creation without locking; the first call needs App.getInstance() to already return
        // an application.
        if (null == instance) {
            instance = new NetworkStateHelper();
        }
        return instance;
    }

    /**
     * 获取手机网络代数，将TelephonyManager的net_type转换成对应网络代数
     * @return 手机网络代数
     */
    private int getNetworkGeneration() {
        int netType = telephonyManager.getNetworkType();
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return 0;
            default:
                return 3;
        }
    }

    /**
     * 判断Wi-Fi是否连接状态
     * @return true:已连接
     */
    public boolean isWifiConnected() {
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // True only when a Wi-Fi NetworkInfo exists and its state is CONNECTED.
        return wifiNetworkInfo == null
                ? false
                : wifiNetworkInfo.getState() != NetworkInfo.State.CONNECTED ? false : true;
    }

    /**
     * 判断手机网络是否连接状态
     * @return true：已连接
     */
    public boolean isMobileConnected() {
        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobileNetworkInfo != null && mobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * 获取当前的网络连接状态
     * @return true：已连接
     */
    public boolean isNetworkConnected() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 获取连接网络类型
     * @return -1:网络未连接可用
     *          2:2G
     *          3:3G
     *          4:4G
     *          1:wifi
     *          0:未知移动网络
     */
    public int getNetworkType() {
        int netType = -1;
        // The active network must be connected first; mobile is then checked before Wi-Fi, so if
        // both report connected the mobile generation is returned. A connected network that is
        // neither mobile nor Wi-Fi leaves -1.
        if (isNetworkConnected()) {
            if (isMobileConnected()) {
                netType = getNetworkGeneration();
            } else if (isWifiConnected()) {
                netType = ConnectivityManager.TYPE_WIFI;
            }
        }
        return netType;
    }
}
