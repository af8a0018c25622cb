/*
 * Gatekeeper for starting a cloud item. startDownload checks connectivity and drops taps within
 * 500 ms of the last accepted one. On a mobile connection without mobile play enabled, it asks the
 * user first through OptionDialog. Each accepted path ends in startDownloadNow, which reports the
 * action and then passes the item's fields to PlayManager.startPlay.
 */
package com.sdk.cloud.helper;

import android.content.Context;

import com.sdk.cloud.PlayerResources.ResString;
import com.sdk.cloud.dialog.CloudGameTipDialog;
import com.sdk.cloud.dialog.OptionDialog;
import com.sdk.cloud.callback.ConfirmListener;
import com.sdk.cloud.log.ActionReporter;
import com.sdk.cloud.model.CloudItem;
import com.sdk.lib.network.NetworkUtil;
import com.sdk.lib.play.PlayManager;
import com.sdk.lib.ui.toast.ToastUtils;

public class DownloadStarter {
    /**
     * Shared by all callers in the process; holds the time of the last tap that passed the network
     * check.
     */
    private static long lastClickTime = 0;

    public static void showDialog(Context context) {
        new CloudGameTipDialog(context).create().show();
    }

    public static void startDownload(final Context context, final String appName, final CloudItem item, final int viewType) {
        if (!NetworkUtil.refreshNetworkState(context)) {
            ToastUtils.show(context, ResString.string_fpsdk_hint_error_nonet);
            return;
        }

        // Debounce: with a tap accepted at t=1000 ms, one at t=1300 returns here without moving
        // the timestamp, while one at t=1600 goes through.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        // On this branch the confirm callback is the only route to startDownloadNow; the method
        // itself returns after showing the dialog.
        if (NetworkUtil.getInstance(context).isMobileConnected() && !PlayManager.getInstance().isMobilePlayEnabled(context, false)) {
            String tip_path_prefix = context.getResources().getString(ResString.string_fpsdk_hint_error_mobilenet_play_prefix);
            String tip_path_nrefix = context.getResources().getString(ResString.string_fpsdk_hint_error_mobilenet_play_nrefix);
            String hint_path_size  = context.getResources().getString(ResString.string_fpsdk_hint_error_mobilenet_play_size);

            // The size text is wrapped in HTML font markup colouring it red, placed between the
            // prefix and suffix strings.
            String downSizeText = "<font color='#ff0000'>" + hint_path_size + "</font>";
            String downSizeHint = tip_path_prefix + downSizeText + tip_path_nrefix;

            OptionDialog dialog = new OptionDialog(context, downSizeHint, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    startDownloadNow(context, appName, item, viewType);
                }
            });
            dialog.create().show();
            return;
        }
        startDownloadNow(context, appName, item, viewType);
    }

    private static void startDownloadNow(final Context context, final String appName, final CloudItem item, int viewType) {
        // The action is reported with code -18001 before playback starts, and the same code is
        // passed on to startPlay.
        ActionReporter.reportAction(context, -18001, viewType, item != null ? item.getName() : "0", item.getRatio());
        PlayManager.getInstance().startPlay(context, appName, item.getName(), item.getUrl3(), item.getUpdateTime2()
                , item, item.getVersion(), viewType, -18001);
    }

}
