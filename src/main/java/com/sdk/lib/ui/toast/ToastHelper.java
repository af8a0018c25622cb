/*
 * Drives a LoadToastView through a fixed sequence: show it at once, switch it to COMPLETE with the
 * message after 100 ms, then reset it to an empty message and IDLE after a further delay. Both
 * later steps are posted on the caller's Handler, so they run on that Handler's thread. showToast
 * fixes the delay at 3000 ms.
 */
package com.sdk.lib.ui.toast;

import android.content.Context;
import android.os.Handler;

import com.sdk.lib.ui.widgets.toastview.LoadToastView;

/**
 * Toast工具.
 */
public class ToastHelper {

    /**
     * 显示成功msg，3000毫秒提示.
     */
    public static void showToast(final Context context, final Handler handler, final LoadToastView view, final String msg) {
        showToastDelayed(context, handler, view, msg, 3000);
    }

    /**
     * 显示成功msg， delay毫秒提示.
     *
     * @param delay 毫秒
     */
    public static void showToastDelayed(final Context context, final Handler handler, final LoadToastView view,
                                        final String msg, final long delay) {
        // Only show and the first post are covered by this try; the posted runnables run later
        // outside it.
        try {
            view.show();
            // Without a Handler the view is shown but never completed or reset.
            if (handler == null) {
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (handler == null) {
                        return;
                    }
                    view.setMsg(msg);
                    view.setState(LoadToastView.State.COMPLETE);
                    // The delay starts counting from the COMPLETE step, so the view returns to
                    // IDLE 100 ms plus delay after showing.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetToast(context, view);
                        }
                    }, delay);
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void resetToast(Context context, final LoadToastView view) {
        view.setMsg("");
        view.setState(LoadToastView.State.IDLE);
    }
}
