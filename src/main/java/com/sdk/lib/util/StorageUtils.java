/*
 * Small static helpers: several names for one mounted-storage check, a timestamp, an md5 sign, a
 * locale-fixed formatter, a named thread factory, gzip of text, clipboard copy and opening the
 * wireless settings.
 */
package com.sdk.lib.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPOutputStream;

/**
 * Storage state, clipboard, settings and small encoding helpers.
 */
public class StorageUtils {

    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalAvailable() {
        return hasExternalStorage();
    }

    public static boolean isSdcardAvailable() {
        return hasExternalStorage();
    }

    public static boolean isStorageAvailable() {
        return hasExternalStorage();
    }

    public static long getTicks() {
        return System.currentTimeMillis();
    }

    /**
     * md5 of the device id joined with the time it is sent with.
     */
    public static String buildSign(String imei, String time) {
        // The id and time are concatenated before hashing, so "abc" and "123" hash as "abc123".
        // The same time value must therefore travel with the sign.
        return Md5Utils.stringMd5(imei + time);
    }

    public static String format(String format, Object... args) {
        // Locale.US keeps digits and decimal points in ASCII form whatever the device language.
        return String.format(Locale.US, format, args);
    }

    public static ThreadFactory threadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                // Every thread from this factory carries the same name and daemon flag.
                Thread result = new Thread(runnable, name);
                result.setDaemon(daemon);
                return result;
            }
        };
    }

    /**
     * gzip of the UTF-8 text.
     */
    public static byte[] toBytes(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(text.getBytes("UTF-8"));
        // close writes the gzip trailer, so reading the buffer before it would give incomplete
        // data.
        gzip.close();
        return out.toByteArray();
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static void openNetworkSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // NEW_TASK is needed to start an activity from a non-activity context such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
