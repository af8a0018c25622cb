/*
 * Shows a waiting dialog with a running hours:minutes:seconds counter and a tip that names the
 * number of waiting users. Building the view starts a java.util.Timer that ticks once a second on
 * its own thread; each tick advances the counter, asks the controller to refresh its state
 * whenever the seconds field is a multiple of interval, and posts the new digits to the
 * controller's Handler so the TextViews are changed there. The timer runs until stopTimer, which
 * every click on the exit area calls; the back key calls prepare but neither stops the timer nor
 * dismisses the dialog.
 */
package com.sdk.lib.play.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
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
import com.sdk.lib.util.FormatUtils;
import com.sdk.lib.util.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

public class PlayWaitDialog extends DialogBuilder implements DialogInterface.OnClickListener, View.OnClickListener {
    private Context context4;
    private int playId;
    private int mode;
    /**
     * Elapsed-time counters, written on the Timer thread and read by the Runnable posted to the
     * handler.
     */
    private int seconds = 0;
    private int minutes = 0;
    private int hours = 0;
    private Timer timer;

    private int waitingUsers;
    /**
     * Seconds between state refreshes; the constructor and updateWaitTip overwrite this default,
     * and onTimerTick puts back 30 for any value of 0 or less.
     */
    private int interval = 30;
    private ListItem playItem;
    private TextView nameView;
    private PlayControlBridge playerController;
    private TextView secondView;
    private TextView minuteView;
    private TextView hourView;

    public PlayWaitDialog(Context p, PlayControlBridge playerController, int playId, int mode, ListItem item, int waitingUsers, int interval) {
        super(p, 4);
        this.context4 = p;
        this.playItem = item;
        this.playId = playId;
        this.waitingUsers = waitingUsers;
        this.interval = interval;
        this.mode = mode;
        this.playerController = playerController;
        // Outside touches are ignored and every key is consumed; back also calls prepare, leaving
        // the dialog and its timer as they are.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (PlayWaitDialog.this.playerController != null) {
                        PlayWaitDialog.this.playerController.prepare();
                    }
                }
                return true;
            }
        });
        setCustomView(createView());
        setPadding(0, 0, 0, 0);
        setMargins(0, 0, 0, 0);
    }


    private void startTimer() {
        // Cancels any earlier Timer first so that a second call does not leave two timers ticking
        // the same counters.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();

        // First tick after one second, then once a second.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onTimerTick();
            }
        }, 1000, 1000);
    }

    /**
     * Carries seconds into minutes and minutes into hours: at 00:59:59 one tick makes seconds 60,
     * reset to 0 with minutes 60, reset to 0 with hours 1, shown as 01:00:00.
     */
    private void onTimerTick() {
        //计时一次加1s
        seconds++;
        if (seconds >= 60) {
            seconds = 0;
            minutes++;
        }
        if (minutes >= 60) {
            minutes = 0;
            hours++;
        }
        //每interval 秒更新一次状态
        int tickInterval = interval;
        // Keeps the modulo below from dividing by zero when interval is 0 or negative.
        if (tickInterval <= 0)
            interval = tickInterval = 30;

        // Tests only the seconds field, which wraps at 60: with interval 30 this fires at :00 and
        // :30 of every minute, with 90 only at :00.
        if (seconds % tickInterval == 0) {
            playerController.setState(playerController.getIndex());
        }
        // After 24 hours the counter starts again from 00:00:00.
        if (hours >= 24) {
            hours = 0;
            minutes = 0;
            seconds = 0;
        }

        // Without a handler the counters still advance but the shown time does not change.
        if (playerController.getHandler() != null) {
            playerController.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Single digits get a leading zero, so 7 shows as 07.
                    hourView.setText((hours < 10 ? "0" + hours : hours + "") );
                    minuteView.setText((minutes < 10 ? "0" + minutes : minutes + ""));
                    secondView.setText(seconds < 10 ? "0" + seconds : seconds + "");

                }
            });
        }

    }


    public View createView() {
        View view = LayoutInflater.from(context4).inflate(ResLayout.layout_fpsdk_dialog_playwait, null);
        ImageView imageView = view.findViewById(ResId.icon);

        // Kept in fields because updateWaitTip and each timer tick write to these views after
        // createView returns.
        nameView = view.findViewById(ResId.name);

        hourView = view.findViewById(ResId.hour);

        minuteView = view.findViewById(ResId.minute);

        secondView = view.findViewById(ResId.second);

        View layoutExit = view.findViewById(ResId.layout_exit);

        layoutExit.setOnClickListener(this);

        if (playItem != null && playItem instanceof CloudItem) {
            CloudItem cloudItem = (CloudItem) playItem;

            ActionReporter.reportAction(context4, mode, playId, cloudItem.getName(), cloudItem.getRatio());

            ImageLoader.getInstance(context4).display(cloudItem.getIcon(), imageView);

            // The tip is set only for a CloudItem; for other items nameView keeps its layout text.
            updateWaitTip(waitingUsers, interval);
        }
        // The timer starts whether or not the item is a CloudItem.
        startTimer();
        return view;
    }



    /**
     * Can be called again later to refresh the tip; a count of 0 or less is shown as 1.
     */
    public void updateWaitTip(int waitinguser, int interval) {
        try {
            this.waitingUsers = waitinguser;
            this.interval = interval;
            if (waitingUsers <= 0) {
                waitingUsers = 1;
            }
            // Math.random() is in [0, 1), so 1 + 2r is in [1, 3) and floor gives 1 or 2, which
            // fills the second format argument.
            int y = (int) Math.floor(1 + (Math.random() * 2));

            nameView.setText(Html.fromHtml(context4.getResources().getString(ResString.string_fpsdk_hint_play_waituser_tip, FormatUtils.formatColorText(" " + waitingUsers + " ", "#ffca00"), y)));

        } catch (Exception ex) {
            // Any exception is printed and the tip keeps its previous text.
            ex.printStackTrace();
        }

    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    @Override
    public void onClick(View v) {
        // Only layoutExit is given this listener in createView, so such a click stops the timer,
        // dismisses the dialog and calls prepare.
        stopTimer();
        if (dialog != null)
            dialog.dismiss();
        if (v.getId() == ResId.layout_exit) {
            playerController.prepare();
        }
    }

}
