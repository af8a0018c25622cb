/*
 * Turns numbers into display strings: counts, file sizes, durations and colored HTML text.
 */
package com.sdk.lib.util;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;

public class FormatUtils {

    public static String formatDecimal(double decimal) {
        BigDecimal d = BigDecimal.valueOf(decimal);
        // Rounds half-up to two places, e.g. 2.345 becomes "2.35".
        d = d.setScale(2, BigDecimal.ROUND_HALF_UP);
        return d.toString();
    }

    public static String formatCount(int droidCount) {

        // Counts above 10,000 are shown in ten-thousands, e.g. 12345 gives "1.23万". Counts above
        // 100,000,000 are shown in hundred-millions. Exactly 10,000 prints "10000".
        return (droidCount > 10000 && droidCount <= 100000000) ? "" + formatDecimal(droidCount / 10000.0) + "万"
                : droidCount > 100000000 ? "" + formatDecimal(droidCount / 100000000.0) + "亿"
                : droidCount + "";
    }

    /**
     * 转换文件大小
     */
    public static final String formatSize(long fileSize) {
        if (fileSize > -1) {
            double temp = fileSize / 1024.0 / 1024.0;
            BigDecimal b = new BigDecimal(temp);
            // Always rounds up, so 1,048,577 bytes (just over 1 MiB) gives "1.1M". Negative sizes
            // print unchanged.
            double f1 = b.setScale(1, BigDecimal.ROUND_UP).doubleValue();
            return f1 + "M";
        }
        return "" + fileSize;
    }

    public static String formatDuration(Context context, long duration) {
        return formatDurationWithUnit(context, duration, "");
    }

    public static String formatDurationWithUnit(Context context, long duration, String unit) {
        final long minutes = duration / (60 * 1000);
        final long seconds = (duration % (60 * 1000)) / 1000;
        // Durations under one second give "". 125000 ms gives "2 : 5", with no zero padding.
        if (minutes <= 0 && seconds <= 0) {
            return "";
        }

        // Any non-empty unit selects the fixed 分/秒 wording; the unit's own value is never
        // inserted.
        return TextUtils.isEmpty(unit) ? minutes + " : " + seconds : minutes + " 分 " + seconds + " 秒";
    }

    public static String formatColorText(String text, String color) {
        return "<font color='" + color + "'>" + text + "</font>";
    }

}
