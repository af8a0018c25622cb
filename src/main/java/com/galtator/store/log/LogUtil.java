/*
 * Writes a debug log line tagged with the given class's simple name.
 */
package com.galtator.store.log;

import android.util.Log;

public class LogUtil {

    public static void log(Class<?> clazz, String msg) {
        Log.d(clazz.getSimpleName(), String.valueOf(msg));
    }
}
