/*
 * Builds a standard title, message and button dialog whose content and buttons depend on the
 * status passed in. onClick dismisses first and then, by mode and by which button was pressed,
 * calls stop, reset or prepare on the controller, making no call at all when the controller is
 * null or its isEmpty returns true. Mode 2 consumes every key and ignores outside touches, so it
 * closes only through one of its buttons.
 */
package com.sdk.lib.play.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sdk.cloud.PlayerResources.ResColor;
import com.sdk.cloud.PlayerResources.ResString;
import com.sdk.lib.play.control.PlayControl.PlayControlBridge;
import com.sdk.lib.ui.abs.dialog.DialogBuilder;
import com.sdk.lib.util.DeviceInfo;

public class TryPlayDialog extends DialogBuilder implements DialogInterface.OnClickListener {
    //1 试玩提示  2 试玩结束  3 网络提示
    public int mode = 1;
    PlayControlBridge playerController;
    int index;

    public TryPlayDialog(Context p, PlayControlBridge playerController, int index, int status) {
        // Uses DialogBuilder's built-in title, message and buttons rather than a custom view.
        super(p);
        this.index = index;
        this.mode = status;
        this.playerController = playerController;
        setTitle(ResString.string_fpsdk_title_dialog_play_tip);
        if (mode == 1) {
            setMessageColor(ResString.string_fpsdk_title_dialog_tryplay_message, ResColor.color_fpsdk_title);
            setPositiveButton(ResString.string_fpsdk_button_dialog_tryplay, this);
        } else if (mode == 2) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes every key, back included.
                    return true;
                }
            });
            setMessageColor(ResString.string_fpsdk_title_dialog_tryplay_end_message, ResColor.color_fpsdk_title);
            setNegativeButton(ResString.string_fpsdk_button_dialog_tryplay_cancel, this);
            // With no target package the dialog has no positive button. Otherwise the label depends on
            // whether that package is installed.
            if (TextUtils.isEmpty(playerController.getTargetPackage())) return;
            boolean state = DeviceInfo.isAppInstalled(context, playerController.getTargetPackage());
            setPositiveButton(!state ? ResString.string_fpsdk_button_dialog_tryplay_download : ResString.string_fpsdk_button_dialog_tryplay_start, this);
        } else if (mode == 3) {
            Resources res = context.getResources();
            String prefix = res.getString(ResString.string_fpsdk_title_dialog_tryplay_net_message_prefix);
            String suffix = res.getString(ResString.string_fpsdk_title_dialog_tryplay_net_message_nrefix);
            // HTML message: the prefix, then the size string in red, then the suffix.
            String message = prefix + "<font color=\'#ff0000\'>" + res.getString(ResString.string_fpsdk_title_dialog_tryplay_net_message_size) + "</font>" + suffix;
            setMessageColor(message, ResColor.color_fpsdk_title);
            setNegativeButton(ResString.string_fpsdk_button_dialog_tryplay_net_ok, this);
            // In mode 3 the negative button carries the ok label and the positive button the
            // cancel label; both reach prepare in onClick.
            setPositiveButton(ResString.string_fpsdk_button_dialog_tryplay_net_cancel, this);
        }
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        // Dismisses before any controller call, so every button closes the dialog even when
        // nothing else happens.
        paramDialogInterface.dismiss();
        switch (paramInt) {
            // Positive: mode 2 calls stop, mode 3 falls through to prepare, and any other mode
            // does nothing more.
            case DialogInterface.BUTTON_POSITIVE: //
                if (mode == 2) {
                    if (playerController != null && !playerController.isEmpty()) {
                        playerController.stop();
                    }
                    return;
                } else if (mode != 3) {
                    return;
                }
                if (playerController == null || playerController.isEmpty()) {
                    return;
                }
                break;
            // The constructor sets no neutral button; if one arrives, mode 3 calls reset and any
            // other mode reaches prepare.
            case DialogInterface.BUTTON_NEUTRAL://
                if (playerController != null && !playerController.isEmpty() && mode == 3) {
                    playerController.reset();
                    return;
                }
                if (playerController == null || playerController.isEmpty())
                    return;
                break;
            // The negative button and any other value reach prepare when a non-empty controller is
            // present, e.g. cancel in mode 2 or ok in mode 3.
            default:
                if (playerController == null || playerController.isEmpty())
                    return;
                break;
        }
        playerController.prepare();
    }

}
