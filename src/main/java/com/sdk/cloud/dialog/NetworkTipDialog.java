/*
 * Builds a dialog whose title, message and both button texts come from fixed network-related
 * resources; both buttons use one handler that may notify a ConfirmListener and then closes the
 * dialog.
 */
package com.sdk.cloud.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.sdk.cloud.PlayerResources;
import com.sdk.cloud.callback.ConfirmListener;
import com.sdk.lib.ui.abs.dialog.DialogBuilder;

public class NetworkTipDialog extends DialogBuilder implements DialogInterface.OnClickListener {

    ConfirmListener callback;

    /**
     * Unlike the other confirm dialogs, the message comes from a string resource rather than from
     * a caller argument.
     */
    public NetworkTipDialog(final Context context, ConfirmListener callback) {
        super(context);
        this.callback = callback;
        setTitle(PlayerResources.ResString.string_fpsdk_title_dialog_net_title);
        setMessage(PlayerResources.ResString.string_fpsdk_title_dialog_net_message);
        setNegativeButton(PlayerResources.ResString.string_fpsdk_button_net_ok, this);
        setPositiveButton(PlayerResources.ResString.string_fpsdk_button_net_cancel, this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            if (callback != null) {
                callback.onConfirm();
            }
        }
        // Runs after the listener check, so every button click dismisses the dialog.
        dialog.dismiss();
    }
}
