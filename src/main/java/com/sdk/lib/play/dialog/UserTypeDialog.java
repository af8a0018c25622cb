/*
 * Shows a two-choice dialog from a custom layout and, for a CloudItem, reports the dialog type to
 * ActionReporter. The negative area sets controller state 0 and the positive area state 1, each
 * after dismissing the dialog. Back also dismisses and sets state 0, while outside touches and
 * other keys are ignored.
 */
package com.sdk.lib.play.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.sdk.cloud.PlayerResources.ResId;
import com.sdk.cloud.PlayerResources.ResLayout;
import com.sdk.cloud.model.CloudItem;
import com.sdk.cloud.log.ActionReporter;
import com.sdk.lib.play.control.PlayControl.PlayControlBridge;
import com.sdk.lib.ui.abs.dialog.DialogBuilder;
import com.sdk.lib.ui.abs.model.ListItem;

public class UserTypeDialog extends DialogBuilder implements DialogInterface.OnClickListener, View.OnClickListener {
    private Context context3;
    private int playId;
    private int dialogType;
    private ListItem playItem;
    private PlayControlBridge playerController;

    public UserTypeDialog(Context p, PlayControlBridge playerController, int playId, int dialogType, ListItem item) {
        super(p, 4);
        this.context3 = p;
        this.playItem = item;
        this.playId = playId;
        this.dialogType = dialogType;
        this.playerController = playerController;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses and sets state 0 after only a null check; the click path also
                // skips the call when isEmpty is true.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    UserTypeDialog.this.dialog.dismiss();
                    if (UserTypeDialog.this.playerController != null) {
                        UserTypeDialog.this.playerController.setState(0);
                    }
                }
                // Returning true consumes every key, so no other key closes the dialog.
                return true;
            }
        });
        setCustomView(createView());
        setPadding(0, 0, 0, 0);
        setMargins(0, 0, 0, 0);
    }


    public View createView() {
        View view = LayoutInflater.from(context3).inflate(ResLayout.layout_fpsdk_dialog_play_usertype, null);
        View layout_negative = view.findViewById(ResId.layout_negative);
        View layout_positive = view.findViewById(ResId.layout_positive);
        layout_negative.setOnClickListener(this);
        layout_positive.setOnClickListener(this);
        // A null or non-CloudItem item skips the report; the two choices work either way.
        if (playItem != null && playItem instanceof CloudItem) {
            CloudItem cloudItem = (CloudItem) playItem;
            ActionReporter.reportAction(context3, dialogType, playId, cloudItem.getName(), cloudItem.getRatio());
        }
        return view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    @Override
    public void onClick(View v) {
        // Dismisses for any registered click before checking the controller, so the dialog closes
        // even when no state is set.
        if (dialog != null)
            dialog.dismiss();
        if (v.getId() == ResId.layout_negative) {
            if (playerController == null || playerController.isEmpty()) return;
            playerController.setState(0);
        } else if (v.getId() == ResId.layout_positive) {
            if (playerController == null || playerController.isEmpty()) return;
            playerController.setState(1);
        }
    }


}
