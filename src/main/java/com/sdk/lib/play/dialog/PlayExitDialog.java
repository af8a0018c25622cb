/*
 * Builds a dialog for a play error code from a custom layout that shows the item's icon, its code
 * and the given message in red, and reports the code to ActionReporter when the item is a
 * CloudItem. Three clickable areas route to the PlayControlBridge: the exit area dismisses and
 * calls prepare, the download area dismisses and calls stop, and the third copies a string
 * resource to the clipboard and passes another resource id to seekTo. For error code -24002 the
 * dialog cannot be closed by touching outside or by any key.
 */
package com.sdk.lib.play.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdk.cloud.PlayerResources.ResId;
import com.sdk.cloud.PlayerResources.ResLayout;
import com.sdk.cloud.PlayerResources.ResString;
import com.sdk.cloud.model.CloudItem;
import com.sdk.cloud.log.ActionReporter;
import com.sdk.lib.play.control.PlayControl.PlayControlBridge;
import com.sdk.lib.ui.abs.dialog.DialogBuilder;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.util.DeviceInfo;
import com.sdk.lib.util.FormatUtils;
import com.sdk.lib.util.ImageLoader;
import com.sdk.lib.util.StorageUtils;

public class PlayExitDialog extends DialogBuilder implements DialogInterface.OnClickListener, View.OnClickListener {
    Context context2;
    int playId;
    public int errorCode;
    ListItem item;
    String content;
    PlayControlBridge playerController;

    public PlayExitDialog(Context p, PlayControlBridge playerController, int playId, int errorCode, ListItem item, String content) {
        super(p, 5);
        this.context2 = p;
        this.item = item;
        this.content = content;
        this.playId = playId;
        this.errorCode = errorCode;
        this.playerController = playerController;
        // For -24002 the key listener returns true for every key, so back is consumed as well;
        // other codes keep DialogBuilder's default key and outside-touch handling.
        if (this.errorCode == -24002) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
        }
        // The view is built only after the fields are set, because createView reads item, content,
        // errorCode and playId.
        setCustomView(createView());
        setPadding(0, 0, 0, 0);
        setMargins(0, 0, 0, 0);
    }


    public View createView() {
        View view = LayoutInflater.from(context2).inflate(ResLayout.layout_fpsdk_dialog_playexit, null);
        ImageView imageView = view.findViewById(ResId.icon);
        TextView nameView = view.findViewById(ResId.name);
        TextView proView = view.findViewById(ResId.content);

        TextView btnQQ = view.findViewById(ResId.btn_copy);
        TextView btnDownload = view.findViewById(ResId.btn_download);

        View layoutDownload = view.findViewById(ResId.layout_download);
        View layoutExit = view.findViewById(ResId.layout_exit);
        View layoutQQ = view.findViewById(ResId.layout_qq);

        // Underlines the copy button's label.
        btnQQ.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The root view gets this listener too, but onClick(View) acts only on the three layout
        // ids it checks.
        view.setOnClickListener(this);
        layoutQQ.setOnClickListener(this);
        layoutDownload.setOnClickListener(this);
        layoutExit.setOnClickListener(this);

        // instanceof already fails for null, so a null or non-CloudItem item skips the report and
        // leaves the icon, name and message at their layout defaults.
        if (item != null && item instanceof CloudItem) {
            CloudItem cloudItem = (CloudItem) item;
            ActionReporter.reportAction(context2, errorCode, playId, cloudItem.getName(), cloudItem.getRatio());
            ImageLoader.getInstance(context2).display(cloudItem.getIcon(), imageView);
            nameView.setText(cloudItem.getCode());
            // The message is padded with one space on each side, wrapped in red by
            // formatColorText, and the result is parsed as HTML.
            proView.setText(Html.fromHtml(FormatUtils.formatColorText(" " + content + " ", "#da4444")));
            // The label changes only when getUrl3 names a package: the download text if it is not
            // installed, the open text if it is; otherwise the layout's text stays.
            if (!TextUtils.isEmpty(cloudItem.getUrl3())) {
                boolean exist = DeviceInfo.isAppInstalled(context2, cloudItem.getUrl3());
                btnDownload.setText(!exist ? ResString.string_fpsdk_title_leader_download : ResString.string_fpsdk_title_leader_open);
            }
        }
        return view;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        paramDialogInterface.dismiss();

    }


    @Override
    public void onClick(View v) {
        // Exit and download dismiss before calling the controller; the copy branch leaves the
        // dialog open.
        if (v.getId() == ResId.layout_exit) {
            if (dialog != null) dialog.dismiss();
            playerController.prepare();
        } else if (v.getId() == ResId.layout_download) {
            if (dialog != null) dialog.dismiss();
            playerController.stop();
        } else if (v.getId() == ResId.layout_qq) {
            Resources res = context2.getResources();
            String qq = res.getString(ResString.string_fpsdk_title_leader_qq_value);
            StorageUtils.copyToClipboard(context2, qq);
            playerController.seekTo(ResString.string_fpsdk_hint_success_leader_qq_copy);

        }
    }


}
