/*
 * Builds a one-button tip dialog about cloud games; the button only closes it.
 */
package com.sdk.cloud.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import com.sdk.cloud.PlayerResources;
import com.sdk.lib.ui.abs.dialog.DialogBuilder;
import com.sdk.lib.util.DisplayUtil;

public class CloudGameTipDialog extends DialogBuilder implements DialogInterface.OnClickListener {

    public CloudGameTipDialog(final Context context) {
        super(context);
        setTitle(PlayerResources.ResString.string_fpsdk_title_cloudgame_tip_shortmsg_title);
        setMessage(PlayerResources.ResString.string_fpsdk_title_cloudgame_tip_longmsg);
        setMessageGravity(Gravity.LEFT);
        setPositiveButton(PlayerResources.ResString.string_fpsdk_button_dialog_play, this);
        // Adds 20dp of padding above and below, converted to pixels for this context's density;
        // left and right padding stay zero.
        setPadding(0,DisplayUtil.dp2px(context,20.0F),0,DisplayUtil.dp2px(context,20.0F));
    }

    /**
     * The play button only dismisses the dialog; no other action follows.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
