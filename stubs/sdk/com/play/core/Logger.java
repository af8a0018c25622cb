// A plain stand-in for the cloud-game streaming SDK's logger: writes to the Android log.
package com.play.core;

import android.util.Log;

public class Logger {
    private static final String TAG = "PlayCore";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void trace(String message) {
        Log.v(TAG, message);
    }

    public static void verbose(String message) {
        Log.v(TAG, message);
    }
}
