/*
 * Hosts a time-limited cloud play session on Android. initView reads the extras packed by launch,
 * attaches a PlayerFragment, registers this activity with PlayManager and DownloadDispatcher, and
 * starts PlayManager init. onInitSuccess or detachItem then run prepareTimeLimit, which opens the
 * PlayPresenter purchase flow, shows a UserTypeDialog, or calls setState. attachItem starts
 * playback with settings taken from the active PlaySchedule. After onPlayStarted, a one-second
 * countdown on the inherited handler lowers remainMillis, polls the presenter every minute, slides
 * in a download banner below a threshold and shows the try-end dialog at zero. Many paths end in
 * prepare(), which finishes the activity.
 */
package com.sdk.lib.play.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;

import com.play.core.InitListener;
import com.play.core.PlayError;
import com.play.core.PlaySDKManager;
import com.play.core.PlaySDKManager.DecoderType;
import com.play.core.PlaySDKManager.GradeLevel;
import com.play.core.PlaySDKManager.ResolutionLevel;
import com.brivitor.app.play.PlayerFragment;
import com.sdk.cloud.PlayerResources;
import com.sdk.cloud.callback.ConfirmListener;
import com.sdk.cloud.callback.DownloadProgressListener;
import com.sdk.cloud.dialog.NetworkTipDialog;
import com.sdk.cloud.helper.DownloadDispatcher;
import com.sdk.cloud.model.CloudItem;
import com.sdk.cloud.log.ActionReporter;
import com.sdk.cloud.log.LogEvent;
import com.sdk.cloud.widgets.DownloadView;
import com.sdk.lib.download.storage.ApkInstaller;
import com.sdk.lib.network.NetworkUtil;
import com.sdk.lib.play.PlayErrorListener;
import com.sdk.lib.play.PlayListener;
import com.sdk.lib.play.PlayManager;
import com.sdk.lib.play.PlayStateListener;
import com.sdk.lib.play.control.PlayControl.PlayControlBridge;
import com.sdk.lib.play.control.PlayControl.PlayControlHost;
import com.sdk.lib.play.dialog.PlayExitDialog;
import com.sdk.lib.play.dialog.PlayWaitDialog;
import com.sdk.lib.play.dialog.TryPlayDialog;
import com.sdk.lib.play.dialog.UserTypeDialog;
import com.sdk.lib.play.listener.PlayProgressListener;
import com.sdk.lib.play.model.PlayDetail;
import com.sdk.lib.play.model.PlaySchedule;
import com.sdk.lib.play.presenter.PlayPresenter;
import com.sdk.lib.play.widgets.TouchView;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.abs.dialog.BaseActivity;
import com.sdk.lib.ui.toast.ToastHelper;
import com.sdk.lib.ui.toast.ToastUtils;
import com.sdk.lib.ui.widgets.LoadingPlayView;
import com.sdk.lib.ui.widgets.toastview.LoadToastView;
import com.sdk.lib.util.DeviceInfo;
import com.sdk.lib.util.DisplayUtil;
import com.sdk.lib.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayActivity extends BaseActivity<PlayControlHost> implements View.OnClickListener, InitListener, DownloadProgressListener, ConfirmListener, PlayListener, PlayStateListener, PlayErrorListener, PlayControlBridge, PlayProgressListener {

    /**
     * Merges download progress callbacks and applies them on this handler's looper. Each new
     * update first drops any still-queued update for the same package, so only the latest progress
     * is applied.
     */
    class ProgressHandler extends Handler {
        /**
         * The one message code, 1. It is used both to send and to match messages.
         */
        final int messageWhat;

        ProgressHandler() {
            messageWhat = 1;
        }

        public void sendProgress(String targetPkg, String progress, int state) {
            // removeMessages compares msg.obj by reference. Only queued messages that carry this
            // same String instance are dropped.
            removeMessages(messageWhat, targetPkg);
            Message message = obtainMessage(messageWhat);
            // obj exists only so removeMessages can match. handleMessage reads the values from the
            // Bundle.
            message.obj = targetPkg;
            message.getData().putString("targetPkg", targetPkg);
            message.getData().putString("progress", progress);
            message.getData().putInt("state", state);
            sendMessage(message);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == messageWhat) {
                // Defaults when a key is missing: an empty package, which ends handling below;
                // progress "0%"; and state 0.
                String targetPkg = message.getData().getString("targetPkg", "");
                String progress = message.getData().getString("progress", "0%");
                int state = message.getData().getInt("state", 0);
                CloudItem item;
                if (TextUtils.isEmpty(targetPkg)) {
                    return;
                }
                // Only a CloudItem whose getUrl3 equals the package is updated. When playInfo is
                // not a CloudItem, the item update is skipped but the download view is still
                // refreshed.
                if (playInfo instanceof CloudItem) {
                    item = (CloudItem) playInfo;
                    if (!targetPkg.equals(item.getUrl3())) {
                        return;
                    }
                    // The item's position and payload fields carry the download state and progress
                    // text into the refresh below.
                    item.setPosition(state);
                    item.setPayload(progress);
                }
                DownloadDispatcher.refreshDownloadState(getActivity(), playInfo, downloadView, null, false);
            }
        }
    }
    /**
     * Set from the "screen" extra, or from CloudItem.getVersion in detachItem. getCurrentPosition
     * returns it.
     */
    private int screenType = 0;

    /**
     * Set to null in releaseResources after its queue is cleared.
     */
    private ProgressHandler progressHandler = new ProgressHandler();
    /**
     * Replaced by attachItem from a PlayDetail. findSelectedItem searches it and setRepeatMode
     * indexes it.
     */
    private List<ListItem> playItems = new ArrayList<>();
    /**
     * The last value given to setState. getIndex returns it.
     */
    private int qualityIndex = 0;
    /**
     * Milliseconds left in the session. It starts at the seconds value times 1000 and drops by
     * 1000 on each countdown tick. isPlaying reports true once it is 0 or less.
     */
    private long remainMillis;
    /**
     * Holds the starting limit in milliseconds, the same value remainMillis starts from. It is
     * returned by getDuration and shown by showRemainToast.
     */
    private long totalMinutes;
    /**
     * remainMillis at prepareTimeLimit minus getFileSize2 seconds. Example: a 300 s limit with
     * getFileSize2 of 0 (treated as 60) gives 240000, so the banner slides in after 60 ticks.
     */
    private long downloadThresholdMillis;
    private int sourceFrom;
    /**
     * Makes the download banner slide in at most once per activity.
     */
    private boolean downloadShown;
    /**
     * Set once by onPlayStarted. It gates reportStop and the back-key handling.
     */
    private boolean playStarted;
    /**
     * Turns true once a quality is chosen in onProgressChanged or reset. From then on
     * showQualitySuccess shows its toast.
     */
    private boolean qualitySet;
    /**
     * Created lazily by setState or openPurchase and bound to this activity.
     */
    private PlayPresenter playTimer;
    private ListItem playInfo;
    private Dialog payDialog;
    /**
     * Holds the UserTypeDialog. showTryEndDialog and releaseResources dismiss it if it is still
     * showing.
     */
    private Dialog pendingDialog;
    /**
     * Created by the first onWaitUpdate. Later updates reuse it instead of opening a new dialog.
     */
    private PlayWaitDialog qualityDialog;
    private Dialog waitDialog;
    private ConnectivityReceiver networkReceiver;
    /**
     * Used to skip the first CONNECTIVITY_CHANGE broadcast. That broadcast is sticky and is
     * delivered as soon as the receiver is registered.
     */
    private boolean networkInitialized;
    /**
     * Makes the PLAYFAIL report go out at most once, even if onPlayError repeats.
     */
    private boolean playFailReported;
    /**
     * Set by a download click. It tells startPlay not to finish the activity, and startPlay clears
     * it again.
     */
    private boolean downloadClicked;
    private TextView netDelayView;
    private TextView remainTimeView;
    private TextView qualityView;
    private TextView fpsView;
    private TextView bitrateView;
    private TextView encodeView;
    private TextView resolutionView;
    private TextView frameInfoView;
    /**
     * Counts up 1000 per tick. When it reaches 60000 it triggers a presenter state request and
     * resets to 0.
     */
    private int elapsedMillis;
    /**
     * The "type" extra. getColumnCount returns it, and it is passed to dialogs and reports.
     */
    private int playType;
    private String packageName;
    private String contentId;
    private String clientUid;
    /**
     * The index of the active schedule, or of the last setRepeatMode position. getBufferedPercent
     * returns it.
     */
    private int selectedIndex;
    private PlayerFragment contentFragment;
    private LoadingPlayView loadingView;
    private LoadToastView toastView;
    private TouchView touchView;
    private DownloadView downloadView;
    private View downloadLayout;
    private View closeLayout;
    private View playDownloadView;
    /**
     * One countdown tick. It decrements before onTick so the download threshold is compared
     * against the new value, then asks scheduleCountdown whether to post the next tick.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            remainMillis = remainMillis - 1000;
            String remain = FormatUtils.formatDuration(getActivity(), remainMillis);
            touchView.setTime(getResources().getString(PlayerResources.ResString.string_fpsdk_hint_time_counter, remain));
            onTick();
            scheduleCountdown();
        }
    };


    /**
     * Steps quality down automatically based on the delay in msg.arg1. Example: with the current
     * level at HD and arg1 = 150, the value is over 100, so ORDINARY is applied and announced.
     * getGradeLevel also records the level through setAutoPlay.
     */
    private Handler gradeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int delay = msg.arg1;
            int newLevel = getGradeLevel();
            // Once a quality is picked in onProgressChanged or reset, downgrades stop; initView
            // clears the flag for each new activity.
            if (PlayManager.getInstance().isManualQualityChanged(getActivity())) {
                return;
            }
            // Thresholds: HD drops to ORDINARY above 100, ORDINARY to HS above 200, and HS to LS
            // above 200. LS or any other level is left as is.
            if (newLevel == GradeLevel.GRADE_LEVEL_HD.ordinal() && delay > 100) {
                showAutoQualityToast(GradeLevel.GRADE_LEVEL_ORDINARY.ordinal());
            } else if (newLevel == GradeLevel.GRADE_LEVEL_ORDINARY.ordinal() && delay > 200) {
                showAutoQualityToast(GradeLevel.GRADE_LEVEL_HS.ordinal());
            } else if (newLevel == GradeLevel.GRADE_LEVEL_HS.ordinal()) {
                if (delay > 200) {
                    showAutoQualityToast(GradeLevel.GRADE_LEVEL_LS.ordinal());
                }
            }
        }
    };

    /**
     * Packs the arguments as extras that initView reads back. "time" is in seconds, since initView
     * multiplies it by 1000. NEW_TASK allows starting from a non-activity context.
     */
    public static void launch(Context context, String clientUid, String uuid, String pkg, long time, ListItem item, int screen, int from, int type) {
        Intent intent = new Intent(context, PlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pkg", pkg);
        intent.putExtra("id", uuid);
        intent.putExtra("cuid", clientUid);
        intent.putExtra("type", type);
        intent.putExtra("from", from);
        intent.putExtra("time", time);
        intent.putExtra("info", item);
        intent.putExtra("screen", screen);
        context.startActivity(intent);
    }

    /**
     * Steps 1 to 4 map to progressively lower resolutions. Any other step, including 0, maps to
     * LEVEL_DEFAULT.
     */
    private ResolutionLevel mapResolution(int step) {
        if (step == 4) {
            return ResolutionLevel.LEVEL_288_512;
        } else if (step == 3) {
            return ResolutionLevel.LEVEL_368_652;
        } else if (step == 2) {
            return ResolutionLevel.LEVEL_480_856;
        } else if (step == 1) {
            return ResolutionLevel.LEVEL_720_1280;
        } else {
            return ResolutionLevel.LEVEL_DEFAULT;
        }
    }

    /**
     * Only retry 1 selects X264. Every other value, including 2, gives VPU.
     */
    private DecoderType mapCodec(int retry) {
        if (retry == 1) {
            return DecoderType.X264;
        } else if (retry == 2) {
            return DecoderType.VPU;
        } else {
            return DecoderType.VPU;
        }
    }

    /**
     * Always records the grade with setAutoPlay first. A toast follows only after the user has
     * picked a quality, and only for the five known grades.
     */
    private void showQualitySuccess(int grade) {
        PlayManager.getInstance().setAutoPlay(getActivity(), grade);
        if (!qualitySet) {
            return;
        }
        Activity activity = getActivity();
        int resId;
        if (grade == GradeLevel.GRADE_LEVEL_HD.ordinal()) {
            resId = PlayerResources.ResString.string_fpsdk_hint_success_quality_hd;
        } else if (grade == GradeLevel.GRADE_LEVEL_ORDINARY.ordinal()) {
            resId = PlayerResources.ResString.string_fpsdk_hint_success_quality_ordnary;
        } else if (grade == GradeLevel.GRADE_LEVEL_HS.ordinal()) {
            resId = PlayerResources.ResString.string_fpsdk_hint_success_quality_hs;
        } else if (grade == GradeLevel.GRADE_LEVEL_LS.ordinal()) {
            resId = PlayerResources.ResString.string_fpsdk_hint_success_quality_ls;
        } else if (grade == GradeLevel.GRADE_LEVEL_AUTO.ordinal()) {
            resId = PlayerResources.ResString.string_fpsdk_hint_success_quality_auto;
        } else {
            return;
        }
        ToastUtils.showToast(activity, resId);
    }

    /**
     * setOption runs before the grade check. An HD or AUTO grade is therefore applied but shown no
     * toast. The toast goes through ToastHelper into the LoadToastView.
     */
    private void showAutoQualityToast(int grade) {
        Activity activity;
        Handler handler;
        LoadToastView loadToastView;
        int resId;
        PlayManager.getInstance().setOption(grade, false);
        if (grade == GradeLevel.GRADE_LEVEL_ORDINARY.ordinal()) {
            activity = getActivity();
            handler = getHandler();
            loadToastView = toastView;
            resId = PlayerResources.ResString.string_fpsdk_hint_auto_quality_ordnary;
        } else if (grade == GradeLevel.GRADE_LEVEL_HS.ordinal()) {
            activity = getActivity();
            handler = getHandler();
            loadToastView = toastView;
            resId = PlayerResources.ResString.string_fpsdk_hint_auto_quality_hs;
        } else if (grade == GradeLevel.GRADE_LEVEL_LS.ordinal()) {
            activity = getActivity();
            handler = getHandler();
            loadToastView = toastView;
            resId = PlayerResources.ResString.string_fpsdk_hint_auto_quality_ls;
        } else {
            return;
        }
        ToastHelper.showToast(activity, handler, loadToastView, getResources().getString(resId));
    }

    /**
     * Closes the touch menu and dismisses the pending user-type dialog unless the activity is
     * finishing. It then shows the end-of-trial PlayExitDialog with code -24002. Any exception is
     * printed and swallowed.
     */
    public void showTryEndDialog() {
        try {
            if (touchView != null && touchView.isMenuShowing()) {
                touchView.dismissMenu();
            }
            if (pendingDialog != null && pendingDialog.isShowing() && !isEmpty()) {
                pendingDialog.dismiss();
            }
            new PlayExitDialog(getActivity(), this, getColumnCount(), -24002, playInfo, getResources().getString(PlayerResources.ResString.string_fpsdk_title_dialog_tryplay_end_message)).getDialog().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When there is no CloudItem, it returns the HS ordinal without recording it. On a mobile
     * connection the item's rating is raised one step and capped at LS. Example: rating 1 gives 2.
     * attachItem uses the result as an index into GradeLevel.values().
     */
    public int getGradeLevel() {
        int level = GradeLevel.GRADE_LEVEL_HS.ordinal();
        if (!(playInfo instanceof CloudItem)) {
            return level;
        }
        CloudItem item = (CloudItem) playInfo;
        if (NetworkUtil.getInstance(getActivity()).isMobileConnected()) {
            level = item.getRating() + 1;
            if (level > GradeLevel.GRADE_LEVEL_LS.ordinal()) {
                level = GradeLevel.GRADE_LEVEL_LS.ordinal();
            }
        } else {
            level = item.getRating();
        }
        PlayManager.getInstance().setAutoPlay(getActivity(), level);
        return level;
    }

    /**
     * 准备任务
     */
    public void prepareTimeLimit() {
        // A missing or non-CloudItem playInfo ends this method with no effect.
        CloudItem item = null;
        if (playInfo instanceof CloudItem) {
            item = (CloudItem) playInfo;
        }
        if (item == null) {
            return;
        }
        // No time limit (getUpdateTime2 of 0 or less) and an empty item code send the user to the
        // purchase flow instead.
        if ((item.getUpdateTime2() <= 0) && TextUtils.isEmpty(item.getItemCode())) {
            openPurchase();
        } else {
            long duringTime = item.getFileSize2();
            if (duringTime == 0) {
                duringTime = 60;
            }
            // Uses remainMillis as it stands now. Example: remainMillis 180000 and getFileSize2 30
            // give a threshold of 150000.
            downloadThresholdMillis = remainMillis - duringTime * 1000;
            // A paid item first shows a UserTypeDialog with code -24003. Otherwise setState(0)
            // sets up the presenter directly.
            if (item.isPaid()) {
                pendingDialog = new UserTypeDialog(getActivity(), this, getColumnCount(), -24003, playInfo).getDialog();
                pendingDialog.show();
            } else {
                setState(0);
            }
        }
    }

    /**
     * Uses the schedule's getEnd, then the CloudItem's video height, and falls back to 20.
     */
    public int getFps(PlaySchedule bean) {
        if (bean != null) {
            return bean.getEnd();
        } else if (playInfo instanceof CloudItem) {
            return ((CloudItem) playInfo).getVideoHeight();
        }
        return 20;
    }

    @Override
    public void onNetDelay(final int delay) {
        postTouchCommand(3, delay, -1);
    }
    @Override
    public void onBitrateChanged(final int down, final int up) {
        postTouchCommand(8, down, up);
    }

    /**
     * Reports INITFAIL for a CloudItem, shows the default message through seekTo, and then closes
     * the activity after a short delay through release.
     */
    @Override
    public void onInitError(int errorCode, String message) {
        try {
            if (playInfo instanceof CloudItem) {
                CloudItem item = (CloudItem) playInfo;
                ActionReporter.reportCrash(getActivity(), getColumnCount(), getSourceFrom(), item.getName(), item.getRatio(), LogEvent.Kind.INITFAIL.ordinal(), message);
            }
            int msg = PlayerResources.ResString.string_fpsdk_title_play_msg_default;
            seekTo(msg);
            release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the start time to the config. It is skipped when no config is set.
     */
    public void reportStart() {
        if (PlayManager.getInstance().getConfig() != null) {
            PlayManager.getInstance().getConfig().onPlayPositionChanged(playInfo, System.currentTimeMillis());
        }
    }

    /**
     * Sends the stop time only if playback actually started, so a failed start produces no stop
     * report.
     */
    public void reportStop() {
        if (PlayManager.getInstance().getConfig() != null && playStarted) {
            PlayManager.getInstance().getConfig().onSeekDone(playInfo, System.currentTimeMillis());
        }
    }

    public void onEnterPlay() {

    }

    public void onLeavePlay() {

    }

    /**
     * Only the first error is reported, but every error shows a message and schedules the close. A
     * system event code switches to the network-error text.
     */
    @Override
    public void onPlayError(PlayError error) {
        if (!playFailReported) {
            playFailReported = true;
            if (playInfo instanceof CloudItem) {
                CloudItem item = (CloudItem) playInfo;
                ActionReporter.reportCrash(getActivity(), getColumnCount(), getSourceFrom(), item.getName(), item.getRatio(), LogEvent.Kind.PLAYFAIL.ordinal(), error.getMessage());
            }
        }
        int msg = PlayerResources.ResString.string_fpsdk_title_play_msg_default;

        if (PlayManager.getInstance().isSystemEvent(error.getCode())) {
            msg = PlayerResources.ResString.string_fpsdk_title_play_msg_neterror_default;
        }

        seekTo(msg);
        release();
    }

    @Override
    public void bind(PlayControlHost host) {
        this.presenter = host;
    }

    /**
     * A PlayDetail ends any waiting dialog and starts playback. The active schedule supplies the
     * codec, resolution, width, fps and height. When there is no active schedule, each getter
     * falls back to the CloudItem or to fixed defaults.
     */
    @Override
    public void attachItem(ListItem item) {
        if (item instanceof PlayDetail) {
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
                seekTo(PlayerResources.ResString.string_fpsdk_hint_play_waitend);
            }
            PlayDetail list = (PlayDetail) item;
            playItems = list.getItems();
            PlaySchedule bean = findSelectedItem();
            PlayManager.getInstance().play(list.getTitle(), GradeLevel.values()[getGradeLevel()], getTargetPackage(), isAutoBitrate(bean), false, getCodec(bean), getLevel(bean), getWidth(bean), getFps(bean), getHeight(bean));
        }
    }


    @Override
    public void onPlayEvent(String url, int err) {

    }

    /**
     * The success toast and setAutoPlay run on the handler's thread. Without a handler neither
     * happens, and only the touch command is posted.
     */
    @Override
    public void onQualitySwitched(final int grade) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showQualitySuccess(grade);
                }
            });
        }
        postTouchCommand(4, grade, -1);
    }

    @Override
    public void onFrameSizeChanged(final int width, final int height) {
        postTouchCommand(2, width, height);
    }

    /**
     * A CloudItem becomes the new playInfo. The limit is reset from getUpdateTime2 seconds and the
     * package, id and screen are updated before prepareTimeLimit runs. Any other item is ignored.
     */
    @Override
    public void detachItem(ListItem item) {
        if (item instanceof CloudItem) {
            this.playInfo = item;
            CloudItem extra = (CloudItem) playInfo;
            remainMillis = totalMinutes = extra.getUpdateTime2() * 1000L;
            packageName = extra.getUrl3();
            if (TextUtils.isEmpty(packageName)) {
                packageName = "";
            }
            contentId = extra.getName();
            screenType = extra.getVersion();
            prepareTimeLimit();
        }
    }

    /**
     * Uses the schedule's getLimit, with 0 treated as unset. Both an unset limit and a missing
     * schedule give -1.
     */
    public int getHeight(PlaySchedule bean) {
        if (bean != null) {
            int height = bean.getLimit();
            if (height == 0) {
                return -1;
            }
            return height;
        }
        return -1;
    }

    /**
     * Uses the schedule's getStart, then the CloudItem's video width, and falls back to 1.
     */
    public int getWidth(PlaySchedule bean) {
        if (bean != null) {
            return bean.getStart();
        } else if (playInfo instanceof CloudItem) {
            return ((CloudItem) playInfo).getVideoWidth();
        }
        return 1;
    }

    /**
     * The first call builds and shows the wait dialog with code -24004. Later calls only update
     * its counters.
     */
    @Override
    public void onWaitUpdate(int countAll, int countNotify) {
        if (qualityDialog == null) {
            qualityDialog = new PlayWaitDialog(getActivity(), this, getColumnCount(), -24004, playInfo, countAll, countNotify);
            waitDialog = qualityDialog.getDialog();
            waitDialog.show();
        } else {
            qualityDialog.updateWaitTip(countAll, countNotify);
        }
    }

    @Override
    public String getTargetPackage() {
        return packageName;
    }

    /**
     * Reached when a dialog given this listener is confirmed. It continues straight to startPlay.
     */
    @Override
    public void onConfirm() {
        startPlay();
    }



    @Override
    public String getSource() {
        return clientUid;
    }

    @Override
    public void onResolutionChanged(int level) {
        postTouchCommand(5, level, -1);
    }

    @Override
    public int getColumnCount() {
        return playType;
    }

    /**
     * A schedule maps its step through mapResolution. Without one, the CloudItem's own level or
     * LEVEL_DEFAULT is used.
     */
    public ResolutionLevel getLevel(PlaySchedule bean) {
        if (bean != null) {
            return mapResolution(bean.getStep());
        } else if (playInfo instanceof CloudItem) {
            return ((CloudItem) playInfo).getVideoLevel();
        }
        return ResolutionLevel.LEVEL_DEFAULT;
    }

    /**
     * A schedule maps its retry through mapCodec. Without one, the CloudItem's codec or VPU is
     * used.
     */
    public DecoderType getCodec(PlaySchedule bean) {
        if (bean != null) {
            return mapCodec(bean.getRetry());
        } else if (playInfo instanceof CloudItem) {
            return ((CloudItem) playInfo).getVideoCodec();
        }
        return DecoderType.VPU;
    }

    /**
     * Needs both a config and playInfo. On a mobile connection, an item with slot 5 or 0 whose
     * package is not installed gets the network tip dialog instead of starting.
     */
    private void checkNetworkThenPlay() {
        if (PlayManager.getInstance().getConfig() == null || playInfo == null) {
            return;
        }
        CloudItem item = (CloudItem) playInfo;

        if (NetworkUtil.getInstance(this).isMobileConnected()) {
            if (item.getSlot() == 5 || item.getSlot() == 0) {
                if (!ApkInstaller.isPackageInstalled(getActivity(), item.getUrl3())) {
                    showPayDialog();
                    return;
                }
            }
        }
        startPlay();
    }


    /**
     * Opens the touch view's menu. Exceptions are printed and ignored.
     */
    private void stopTouchView() {
        try {
            if (touchView != null) {
                touchView.showMenu();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onModeChanged(int level) {
        postTouchCommand(6, level, -1);
    }

    @Override
    public void onNetDelayLevel(int level) {
        postTouchCommand(7, level, -1);
    }

    @Override
    public long getDuration() {
        return totalMinutes;
    }

    @Override
    public void onSpareEvent(int state) {

    }

    /**
     * With no schedule, automatic bitrate stays on.
     */
    public boolean isAutoBitrate(PlaySchedule bean) {
        return bean != null ? bean.isEnabled() : true;
    }

    /**
     * Skipped when the starting limit equals 65535 seconds in milliseconds. Otherwise the full
     * limit is formatted with "#" as the unit argument.
     */
    private void showRemainToast() {
        if (totalMinutes == 65535 * 1000) {
            return;
        }
        String remainPlay = FormatUtils.formatDurationWithUnit(getActivity(), totalMinutes, "#");
        ToastHelper.showToast(getActivity(), getHandler(), toastView, getResources().getString(PlayerResources.ResString.string_fpsdk_hint_time_counter, remainPlay));
    }

    /**
     * Limits are whole seconds times 1000 and each tick removes exactly 1000, so the 60000 check
     * is hit exactly once. removeCallbacks keeps at most one tick pending. At zero, the countdown
     * stops and the end dialog opens.
     */
    private void scheduleCountdown() {
        if (handler != null) {
            if (remainMillis > 0) {
                if (remainMillis == 60 * 1000) {
                    showMessage(getResources().getString(PlayerResources.ResString.string_fpsdk_hint_play_will_end));
                }
                handler.removeCallbacks(countdownTask);
                handler.postDelayed(countdownTask, 1000);
            } else {
                handler.removeCallbacks(countdownTask);
                if (isPlaying()) {
                    showTryEndDialog();
                }
            }
        }
    }

    /**
     * Reports whether the activity is finishing. showTryEndDialog checks this before dismissing
     * the pending dialog.
     */
    @Override
    public boolean isEmpty() {
        return isFinishing();
    }


    /**
     * Notifies the presenter and sends the stop report before the activity actually finishes.
     */
    @Override
    public void finish() {
        if (playTimer != null) {
            playTimer.subscribe();
            reportStop();
        }
        onLeavePlay();
        super.finish();
    }

    /**
     * Tears down in order: the download listener, both handlers' queues (then nulls them), the
     * presenter, the wait-dialog timer, open dialogs, the network receiver, and finally
     * PlayManager itself.
     */
    @Override
    public void releaseResources() {
        super.releaseResources();
        DownloadDispatcher.removeListener(this);
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
        if (gradeHandler != null) {
            gradeHandler.removeCallbacksAndMessages(null);
            gradeHandler = null;
        }
        if (playTimer != null) {
            playTimer.reset();
        }
        if (qualityDialog != null) {
            qualityDialog.stopTimer();
        }
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }
        unregisterNetworkReceiver();
        PlayManager.getInstance().release();
    }

    // Only command 1 (network quality) reaches the touch view; other commands are ignored.
    private void postTouchCommand(final int command, final int graded, final int net) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    switch (command) {
                        case 1:
                            if (touchView != null) {
                                touchView.updateNetQuality(graded);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }



    @Override
    public void onIdleEvent(int err) {
    }

    /**
     * Operation codes: 1 is ignored; 2 finishes the activity; 8 runs stop; 3 re-checks on a mobile
     * connection or picks HD otherwise; 4 to 7 fix ORDINARY, HS, LS or AUTO as a manual choice.
     * Only AUTO passes true to setOption. Any other code does nothing.
     */
    @Override
    public void onProgressChanged(int operation) {
        if (operation != 1) {
            if (operation == 2) {
                prepare();
            } else if (operation == 8) {
                stop();
            } else if (operation == 3) {
                if (NetworkUtil.getInstance(getActivity()).isMobileConnected()) {
                    checkNetworkAndPlay();
                } else {
                    reset();
                }
            } else {
                int resId;
                if (operation == 4) {
                    qualitySet = true;
                    PlayManager.getInstance().setAutoPlay(getActivity(), GradeLevel.GRADE_LEVEL_ORDINARY.ordinal());
                    PlayManager.getInstance().setManualQualityChanged(getActivity(), true);
                    PlayManager.getInstance().setOption(GradeLevel.GRADE_LEVEL_ORDINARY.ordinal(), false);
                    resId = PlayerResources.ResString.string_fpsdk_hint_quality_ordnary;
                } else if (operation == 5) {
                    qualitySet = true;
                    PlayManager.getInstance().setAutoPlay(getActivity(), GradeLevel.GRADE_LEVEL_HS.ordinal());
                    PlayManager.getInstance().setManualQualityChanged(getActivity(), true);
                    PlayManager.getInstance().setOption(GradeLevel.GRADE_LEVEL_HS.ordinal(), false);
                    resId = PlayerResources.ResString.string_fpsdk_hint_quality_hs;
                } else if (operation == 6) {
                    qualitySet = true;
                    PlayManager.getInstance().setAutoPlay(getActivity(), GradeLevel.GRADE_LEVEL_LS.ordinal());
                    PlayManager.getInstance().setManualQualityChanged(getActivity(), true);
                    PlayManager.getInstance().setOption(GradeLevel.GRADE_LEVEL_LS.ordinal(), false);
                    resId = PlayerResources.ResString.string_fpsdk_hint_quality_ls;
                } else if (operation == 7) {
                    qualitySet = true;
                    PlayManager.getInstance().setAutoPlay(getActivity(), GradeLevel.GRADE_LEVEL_AUTO.ordinal());
                    PlayManager.getInstance().setManualQualityChanged(getActivity(), true);
                    PlayManager.getInstance().setOption(GradeLevel.GRADE_LEVEL_AUTO.ordinal(), true);
                    resId = PlayerResources.ResString.string_fpsdk_hint_quality_auto;
                } else {
                    return;
                }
                ToastUtils.showToast(getActivity(), resId);
            }
        }
    }

    @Override
    public void onNetQualityChanged(int status) {
        postTouchCommand(1, status, -1);
    }

    /**
     * Stores the state and makes sure a presenter exists before unchecking it.
     */
    @Override
    public void setState(int state) {
        qualityIndex = state;
        if (playTimer == null) {
            playTimer = new PlayPresenter().bind(this);
        }
        playTimer.setChecked(false);
    }


    /**
     * Clears the download flag, so if checkNetworkThenPlay reaches startPlay, the activity
     * finishes after the play callback.
     */
    @Override
    public void stop() {
        downloadClicked = false;
        checkNetworkThenPlay();
    }

    private void showPayDialog() {
        payDialog = new NetworkTipDialog(getActivity(), this).getDialog();
        payDialog.show();
    }

    /**
     * The parameter is a string resource id. The text goes to showMessage, which shows a toast and
     * forwards it to the config.
     */
    @Override
    public void seekTo(int string) {
        String ms = getResources().getString(string);
        showMessage(ms);
    }

    @Override
    public int getLayoutId() {
        return PlayerResources.ResLayout.activity_fpsdk_play;
    }

    /**
     * Only a PlaySchedule at the given position is applied. Its fps, level and width go to
     * PlayManager and the index is recorded. Other items are ignored.
     */
    @Override
    public void setRepeatMode(int position) {
        if (playItems != null && position < playItems.size()) {
            ListItem item = playItems.get(position);
            if (item instanceof PlaySchedule) {
                PlaySchedule bean = (PlaySchedule) item;
                PlayManager.getInstance().setPlayerState(getFps(bean));
                PlayManager.getInstance().setCallback(getLevel(bean));
                PlayManager.getInstance().setPlayMode(getWidth(bean));
                selectedIndex = position;
            }
        }
    }

    /**
     * Reads the extras first, because the views, listeners and download refresh below depend on
     * them. It clears the manual-quality flag for this session. PlayManager init is started last
     * with this activity as its listener.
     */
    @Override
    public void initView() {
        playType = getIntent().getIntExtra("type", 0);
        sourceFrom = getIntent().getIntExtra("from", 0);
        remainMillis = totalMinutes = getIntent().getLongExtra("time", 0) * 1000;
        packageName = getIntent().getStringExtra("pkg");
        if (TextUtils.isEmpty(packageName)) {
            packageName = "";
        }
        contentId = getIntent().getStringExtra("id");
        clientUid = getIntent().getStringExtra("cuid");
        playInfo = (ListItem) getIntent().getParcelableExtra("info");
        screenType = getIntent().getIntExtra("screen", 0);
        contentFragment = new PlayerFragment();
        getSupportFragmentManager().beginTransaction().replace(PlayerResources.ResId.content, contentFragment).commit();
        loadingView = (LoadingPlayView) findViewById(PlayerResources.ResId.loading);
        touchView = (TouchView) findViewById(PlayerResources.ResId.touch);
        downloadView = (DownloadView) findViewById(PlayerResources.ResId.download);
        downloadLayout = findViewById(PlayerResources.ResId.layout_download);
        closeLayout = findViewById(PlayerResources.ResId.layout_close);
        playDownloadView = findViewById(PlayerResources.ResId.iv_play_download);
        netDelayView = (TextView) findViewById(PlayerResources.ResId.tv_netdelay);
        frameInfoView = (TextView) findViewById(PlayerResources.ResId.tv_frameinfo);
        remainTimeView = (TextView) findViewById(PlayerResources.ResId.tv_remaintime);
        qualityView = (TextView) findViewById(PlayerResources.ResId.tv_quality);
        fpsView = (TextView) findViewById(PlayerResources.ResId.tv_fps);
        bitrateView = (TextView) findViewById(PlayerResources.ResId.tv_bitrate);
        encodeView = (TextView) findViewById(PlayerResources.ResId.tv_encode);
        resolutionView = (TextView) findViewById(PlayerResources.ResId.tv_resolution);
        touchView.setOnMenuClickListener(this);
        toastView = (LoadToastView) findViewById(PlayerResources.ResId.time);
        // Moves the toast view 44 dp upward.
        toastView.setTranslationY(-DisplayUtil.dpToPx(getActivity(), 44.0F));
        PlaySDKManager.getInstance().setPlayerFragment(contentFragment);
        PlayManager.getInstance().addPlayListener(this);
        PlayManager.getInstance().addPlayStateListener(this);
        PlayManager.getInstance().addPlayErrorListener(this);
        PlayManager.getInstance().setManualQualityChanged(this, false);
        touchView.setVisibility(View.GONE);
        touchView.setView(this);
        networkInitialized = false;
        registerNetworkReceiver();
        initEmpty();
        DownloadDispatcher.addListener(this, getClass().getSimpleName());
        DownloadDispatcher.refreshDownloadState(getActivity(), playInfo, downloadView, null, false);
        downloadView.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        playDownloadView.setOnClickListener(this);
        PlayManager.getInstance().init(getApplication(), true, this);
    }

    /**
     * Returns the first active schedule and records its index. It returns null when the list is
     * empty or no schedule is active.
     */
    private PlaySchedule findSelectedItem() {
        if (playItems != null && playItems.size() > 0) {
            for (int i = 0; i < playItems.size(); i++) {
                ListItem item = playItems.get(i);
                if (item instanceof PlaySchedule) {
                    PlaySchedule bean = (PlaySchedule) item;
                    if (bean.isActive()) {
                        selectedIndex = i;
                        return bean;
                    }
                }
            }
        }
        return null;
    }
    private void initEmpty() {

    }
    /**
     * Listens with top priority for connectivity and Wi-Fi state changes. The receiver acts only
     * on connectivity changes.
     */
    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(Integer.MAX_VALUE);
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        networkReceiver = new ConnectivityReceiver();
        registerReceiver(networkReceiver, intentFilter);
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    /**
     * With no connection, it shows the network error and finishes. On a mobile connection it shows
     * TryPlayDialog with code 3. On any other connection it does nothing.
     */
    public void checkNetworkAndPlay() {
        if (!NetworkUtil.getInstance(getActivity()).isConnected()) {
            int msg = PlayerResources.ResString.string_fpsdk_title_play_msg_neterror_default;
            seekTo(msg);
            prepare();
        } else if (NetworkUtil.getInstance(getActivity()).isMobileConnected()) {
            Dialog dialog = new TryPlayDialog(getActivity(), this, getColumnCount(), 3).getDialog();
            dialog.show();
        }
    }

    /**
     * Routes each update through progressHandler, so queued updates for the same package are
     * merged before they are applied.
     */
    @Override
    public void onProgress(String targetPkg, String progress, int state) {
        progressHandler.sendProgress(targetPkg, progress, state);
    }

    public void setLoadingState(int state) {
        loadingView.setState(state == 0 ? 0 : state);
    }

    @Override
    public String getErrorMessage() {
        return contentId;
    }

    /**
     * Finishes the activity 1000 ms later through the handler, or at once when there is no
     * handler.
     */
    @Override
    public void release() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    prepare();
                }
            }, 1000);
        } else {
            prepare();
        }
    }

    @Override
    public int getBufferedPercent() {
        return selectedIndex;
    }

    /**
     * Closes the activity. Many error and exit paths end here.
     */
    @Override
    public void prepare() {
        finish();
    }

    /**
     * A tap on either download view sets the flag and runs the network check. Both download taps
     * and the close button then hide the download banner. Any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == PlayerResources.ResId.download || v.getId()== PlayerResources.ResId.iv_play_download) {
            downloadClicked = true;
            checkNetworkThenPlay();
        } else if (v.getId() != PlayerResources.ResId.layout_close) {
            return;
        }
        downloadLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * For HOME, MENU and BACK: an open menu is closed first. During a running countdown after
     * playback started, the menu opens instead of leaving. Otherwise the default handling applies.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_HOME || i == KeyEvent.KEYCODE_MENU || i == KeyEvent.KEYCODE_BACK) {
            if (touchView != null && touchView.isMenuShowing()) {
                touchView.dismissMenu();
                return true;
            } else if (remainMillis > 0 && playStarted) {
                stopTouchView();
                return true;
            }
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public int getCurrentPosition() {
        return screenType;
    }

    /**
     * Runs once per activity. After 500 ms it reports success, hides the loading view, shows the
     * touch view, starts the countdown and reports the start. Without a handler the flag is still
     * set, but none of this runs.
     */
    @Override
    public void onPlayStarted() {
        if (playStarted) {
            return;
        }
        playStarted = true;
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playInfo instanceof CloudItem) {
                        CloudItem item = (CloudItem) playInfo;
                        ActionReporter.reportCrash(getActivity(), getColumnCount(), getSourceFrom(), item.getName(), item.getRatio(), LogEvent.Kind.PLAYSUCCESS.ordinal(), "");
                    }

                    setLoadingState(0);
                    touchView.setVisibility(View.VISIBLE);
                    scheduleCountdown();
                    showRemainToast();
                    reportStart();
                    onEnterPlay();
                }
            }, 500);
        }
    }

    /**
     * Fixes HD as a manual choice. This stops the automatic downgrades and enables success toasts.
     */
    @Override
    public void reset() {
        qualitySet = true;
        PlayManager.getInstance().setAutoPlay(getActivity(), GradeLevel.GRADE_LEVEL_HD.ordinal());
        PlayManager.getInstance().setManualQualityChanged(getActivity(), true);
        PlayManager.getInstance().setOption(GradeLevel.GRADE_LEVEL_HD.ordinal(), false);
        ToastUtils.showToast(getActivity(), PlayerResources.ResString.string_fpsdk_hint_quality_hd);
    }

    /**
     * Stamps playInfo with the type and source, then notifies the config. Unless a download click
     * led here, the activity then finishes.
     */
    private void startPlay() {
        if (playInfo != null) {
            playInfo.setId(getColumnCount());
            playInfo.setUpdateTime((long) getSourceFrom());
            PlayManager.getInstance().getConfig().onPlayStarted(playInfo);
        }
        if (!downloadClicked) {
            prepare();
        }
        downloadClicked = false;
    }

    /**
     * Sets up the time limit once the SDK is ready. Exceptions are printed and swallowed.
     */
    @Override
    public void onInitSuccess() {
        try {
            prepareTimeLimit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the first, sticky broadcast, each connectivity change re-runs checkNetworkAndPlay.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                if (networkInitialized) {
                    checkNetworkAndPlay();
                }
                networkInitialized = true;
            }
        }
    }

    /**
     * Shows the text as a toast and, if a config exists, reports it with playInfo to onPlayError.
     */
    public void showMessage(String eText) {
        ToastUtils.showToast(getActivity(), eText);
        if (PlayManager.getInstance().getConfig() != null) {
            PlayManager.getInstance().getConfig().onPlayError(playInfo, eText);
        }
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public int getIndex() {
        return qualityIndex;
    }

    @Override
    public CloudItem getPlayInfo() {
        // Cast without a type check. It fails for a playInfo that is not a CloudItem.
        return (CloudItem) playInfo;
    }


    /**
     * True once the countdown has reached zero, and also when no time was given.
     */
    @Override
    public boolean isPlaying() {
        return remainMillis <= 0;
    }

    public int getSourceFrom() {
        return sourceFrom;
    }

    /**
     * Creates the presenter if needed and connects it to start the purchase flow.
     */
    public void openPurchase() {
        if (playTimer == null) {
            playTimer = new PlayPresenter().bind(this);
        }
        playTimer.connect();
    }

    /**
     * Shows the banner only if the target package is not installed and the item's slot is not 3.
     * It slides in from 88 dp to the right to 0 over 500 ms with a bounce.
     */
    private void slideInDownloadLayout() {
        try {
            if (!(playInfo instanceof CloudItem)) {
                return;
            }
            CloudItem item = (CloudItem) playInfo;
            boolean isInstalled = DeviceInfo.isAppInstalled(getActivity(), getTargetPackage());
            if (!isInstalled && item.getSlot() != 3) {
                downloadLayout.setVisibility(View.VISIBLE);
                int start = DisplayUtil.dpToPx(getActivity(), 88.0F);
                int end = DisplayUtil.dpToPx(getActivity(), 0.0F);
                downloadLayout.setTranslationX(start);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(downloadLayout, "translationX", start, end);
                objectAnimator.setDuration(500);
                objectAnimator.setInterpolator(new BounceInterpolator());
                objectAnimator.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once per countdown tick. Every 60 ticks it asks the presenter for its state, and it
     * slides the banner in once remainMillis falls to the threshold.
     */
    private void onTick() {
        elapsedMillis += 1000;
        if (elapsedMillis >= 60 * 1000) {
            elapsedMillis = 0;
            if (playTimer != null) {
                playTimer.requestState();
            }
        }
        if (downloadThresholdMillis >= remainMillis && !downloadShown) {
            downloadShown = true;
            slideInDownloadLayout();
        }
    }

}
