/*
 * Shows short toasts from text or a string resource. A null context shows nothing, and the
 * application context is used so the toast does not depend on the caller's lifetime.
 */
package com.sdk.lib.ui.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Plain short toasts.
 */
public class ToastUtils {

    public static void show(Context context, String msg) {
        showToast(context, msg);
    }

    public static void show(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showToast(Context context, int resId) {
        if (context == null) return;
        showToast(context, context.getResources().getString(resId));
    }

    public static void showToast(Context context, String msg) {
        if (context == null) return;
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
