/*
 * Converts dp to pixels using the display density, and reads screen sizes and system bar heights
 * from display metrics and framework dimension resources. A null context falls back to the system
 * metrics. The real-size and navigation-bar readers are the exception, because they call into the
 * context.
 */
package com.sdk.lib.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Unit conversion and screen sizes.
 */
public class DisplayUtil {

    public static int dip2px(Context context, int dip) {
        return dpToPx(context, dip);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 10dp at density 2.625 gives 26.25 + 0.5 = 26.75, which casts to 26.
        return (int) (dp * getDisplayMetrics(context).density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * @param real true for the whole display, navigation bar included
     */
    public static int getScreenWidth(Context context, boolean real) {
        return getRealMetrics(context, real).widthPixels;
    }

    public static int getScreenHeight(Context context, boolean real) {
        return getRealMetrics(context, real).heightPixels;
    }

    public static int getDisplayHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int getNavigationBarHeight(Context context) {
        return getDimension(context.getResources(), "navigation_bar_height");
    }

    public static int getStatusBarHeight() {
        return getDimension(Resources.getSystem(), "status_bar_height");
    }

    public static int getStatusBarViewHeight() {
        return getStatusBarHeight();
    }

    private static DisplayMetrics getRealMetrics(Context context, boolean real) {
        if (!real) return getDisplayMetrics(context);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics covers the whole display including system decorations, unlike the
        // resource metrics used when real is false.
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    private static int getDimension(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for an unknown name, which becomes a height of 0 rather than a
        // resources exception.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
