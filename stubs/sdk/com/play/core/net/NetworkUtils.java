// A plain stand-in for the cloud-game streaming SDK's network helper, read from the
// ConnectivityManager.
package com.play.core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    // The type the player treats as no network.
    public static final int NONE = 177;

    public static int getNetworkType(Context context) {
        NetworkInfo info = getInfo(context);
        return info != null && info.isConnected() ? info.getType() : NONE;
    }

    public static boolean isConnecting(Context context) {
        NetworkInfo info = getInfo(context);
        return info != null && info.isConnectedOrConnecting() && !info.isConnected();
    }

    private static NetworkInfo getInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
