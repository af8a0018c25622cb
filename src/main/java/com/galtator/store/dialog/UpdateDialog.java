/*
 * Offers an app update in a builder dialog and, once confirmed, queues the new version for
 * download. The static show method builds the dialog only for a live activity and makes it
 * non-cancelable, so only its two buttons close it. Both buttons log a statistic and store whether
 * the user chose later. The update button also records the update method and sets the download
 * type before enqueuing.
 */
package com.galtator.store.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.dalrarel.sdk.download.DownloadService;
import com.dalrarel.sdk.download.DownloadTask;
import com.galtator.store.App;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.helper.AppPrefs;
import com.galtator.store.helper.StatisticsHelper;
import com.galtator.store.support.SnackbarHelper;

public class UpdateDialog extends DialogBuilder implements DialogInterface.OnClickListener {
    private TextView messageText;
    private TextView updateInfoText;
    private View view;
    /**
     * Filled from info in bindViews, which the constructor runs before reportShown reads it.
     */
    private int versionCode;
    private BaseInfo info;
    public UpdateDialog(Context context, final BaseInfo info) {
        super(context);
        this.info = info;
        view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_update, null);
        setCustomView(view);
        bindViews(context);
        setTitle(R.string.dialog_title_update);
        setNegativeButton(R.string.btn_later, this);
        setPositiveButton(R.string.btn_update_rightnow, this);
        reportShown(context);
    }
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void show(Activity activity, final BaseInfo info) {
        // No dialog is shown for a null info or for an activity that is finishing or destroyed.
        // isDestroyed needs API 17, which the TargetApi annotation marks. Any exception while
        // building or showing is swallowed.
        if (info == null) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }

        if (activity.isDestroyed()) {
            return;
        }

        try {
            UpdateDialog builder = new UpdateDialog(activity, info);
            Dialog dialog = builder.getDialog();
            // Back presses and touches outside the dialog don't close it; only a button does.
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
        }
    }

    private void bindViews(Context context) {
        messageText = (TextView) view.findViewById(R.id.message);
        updateInfoText = (TextView) view.findViewById(R.id.update_info);

        versionCode = info.getVersionCode();
        messageText.setText(info.getBaseDescript());
        updateInfoText.setText(context.getResources().getString(R.string.update_new_version, info.getVersionName()));
    }

    public void reportShown(Context context) {
        StatisticsHelper.logEventText(context, 1100, 200, "" + versionCode, "-1");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Stores updateMethod 1 and clears isClickLater, sets the download type to 3 and
                // queues the task with the application context, which outlives the activity that
                // showed the dialog.
                reportStat(1102, info);
                AppPrefs.getInstance().put("updateMethod", 1);
                info.setDownDoiType(3);
                DownloadTask task = DownloadTask.fromDownloadInfo(info);
                DownloadService.enqueueTask(App.getInstance().getApplicationContext(), 0, task);
                SnackbarHelper.showMessage(R.string.prompt_add_down);
                AppPrefs.getInstance().put("isClickLater", false);
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // Later only logs and sets isClickLater; no download is queued.
                reportStat(1101, info);
                AppPrefs.getInstance().put("isClickLater", true);
                dialog.dismiss();
                break;
        }
    }

}
