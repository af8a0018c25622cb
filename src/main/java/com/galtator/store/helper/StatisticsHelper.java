/*
 * Static logging entry points that take a context, numeric event and screen ids, and name, value
 * or timing data.
 */
package com.galtator.store.helper;

import android.content.Context;

public class StatisticsHelper {

    public static void logEventDetail(final Context context, final int id, final int screen, final int type, final String name, final String value) {
    }

    public static void logEvent(final Context context, final int id, final int screen) {
    }

    public static void logEventText(final Context context, final int id, final int screen, final String name, final String value) {
        // Passes 0 as id, followed by this method's id and screen in the next two slots.
        logEventDetail(context, 0, id, screen, name, value);
    }

    public static void logTiming(final Context context, final int id, final int screen, final long time, final long startTime) {
    }
}
