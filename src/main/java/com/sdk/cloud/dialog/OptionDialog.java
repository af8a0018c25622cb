/*
 * Builds a dialog with a caller-supplied message and two buttons that share one click handler,
 * holding an optional ConfirmListener.
 */
package com.sdk.cloud.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.sdk.cloud.PlayerResources;
import com.sdk.cloud.callback.ConfirmListener;
import com.sdk.lib.ui.abs.dialog.DialogBuilder;

public class OptionDialog extends DialogBuilder implements DialogInterface.OnClickListener {

    ConfirmListener callback;

    /**
     * The callback may be null; onClick checks it before calling it.
     */
    public OptionDialog(Context context, String message, ConfirmListener callback) {
        super(context);
        this.callback = callback;
        setTitle(PlayerResources.ResString.string_fpsdk_title_dialog_title);
        setMessage(message);
        setPositiveButton(PlayerResources.ResString.string_fpsdk_button_cancel, this);
        setNegativeButton(PlayerResources.ResString.string_fpsdk_button_ok, this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            if (callback != null) {
                callback.onConfirm();
            }
        }
        // Dismissal comes after the listener check, so each click closes the dialog whether or not
        // the callback ran.
        dialog.dismiss();
    }

}
