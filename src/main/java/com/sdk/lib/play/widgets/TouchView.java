/*
 * Shows a floating, draggable button over the play screen and a popup menu that the button opens.
 * A drag moves the button with layout() and clamps it on screen. On release, a one-shot timer
 * fires after a second, and the main-thread handler slides the button to the nearer side in
 * 10-pixel steps posted from a timer thread; offsetX and prevOffsetX are shared between those two
 * threads. A tap instead rebuilds and shows the menu, whose rows and quality buttons call the
 * PlayControlBridge, the menu listener and the action reporter. setView must run before the button
 * exists, since it stores the bridge and creates the container the rest of the code reads.
 */
package com.sdk.lib.play.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdk.cloud.PlayerResources;
import com.sdk.cloud.model.CloudItem;
import com.sdk.cloud.log.ActionReporter;
import com.sdk.lib.ad.model.AdItem;
import com.sdk.lib.play.PlayManager;
import com.sdk.lib.play.control.PlayControl.PlayControlBridge;
import com.sdk.lib.play.listener.PlayProgressListener;
import com.sdk.lib.util.DeviceInfo;
import com.sdk.lib.util.DisplayUtil;
import com.sdk.lib.util.ImageLoader;
import com.sdk.lib.util.StorageUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TouchView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * Scaled system touch slop in pixels, read in init and used in onTouch as the upper bound of a
     * tap.
     */
    private int touchSlop;
    /**
     * Raw screen coordinates of the previous touch event; each ACTION_MOVE moves the button by the
     * difference from these and then overwrites them.
     */
    private int lastX;
    private int lastY;
    /**
     * Target left edge during an edge slide. The slide timer thread writes it and the handler
     * reads it on the main thread; resetPosition later uses it as the left margin.
     */
    private int offsetX;
    /**
     * downX and downY hold the ACTION_DOWN raw point for the tap test. prevOffsetX is the left
     * edge the last slide step already applied, so each step moves only by the difference.
     */
    private int downX, downY, prevOffsetX;
    /**
     * True while a finger is down on the button; isAtEdge returns false then, so network updates
     * do not reposition a button being dragged.
     */
    private boolean touching;
    private FrameLayout touchContainer;
    private ImageView touchIcon;
    private ImageView thumbImage;
    private ImageView netIcon;
    private ImageView qualityIcon;
    private TextView netHint;
    private TextView netText;
    private CloudItem gameInfo;
    private PlayControlBridge playInfo;
    private Context context;
    private PlayProgressListener menuListener;
    private TextView timeText;
    private RadioButton highRadio, midRadio, lowRadio;
    private Timer idleTimer = null;
    /**
     * Set by the exit row before the menu closes, so the dismiss listener neither shows the button
     * again nor restarts the idle timer.
     */
    private boolean exiting;
    private Timer slideLeftTimer = null;
    private Timer slideRightTimer = null;
    private TimerTask idleTask = null;
    private TimerTask slideLeftTask = null;
    private TimerTask slideRightTask = null;
    /**
     * Top margin that resetPosition restores. It starts at the value from initContainer and
     * becomes the button's top on each ACTION_UP or ACTION_CANCEL.
     */
    private int savedTopMargin;
    private View menuView;
    private View menuContainer;
    private PopupWindow popupWindow;
    /**
     * Handles every row and quality button of the menu. Branches that end in return leave the menu
     * open; the rest fall through to dismissMenu at the end.
     */
    private View.OnClickListener menuButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == PlayerResources.ResId.layout_download) {
                if (menuListener != null) {
                    // Code 8 goes to the listener, and the menu then closes below.
                    menuListener.onProgressChanged(8);
                }
            } else if (id == PlayerResources.ResId.layout_exit) {
                if (menuListener != null) {
                    // The flag must be set before dismissMenu, because dismissing runs the dismiss
                    // listener, which checks it. With no listener set, this branch returns and the
                    // menu stays open.
                    exiting = true;
                    dismissMenu();
                    menuListener.onProgressChanged(2);
                }
                return;
            } else if (id == PlayerResources.ResId.layout_back) {
                // Back is forwarded as a key code through PlayManager, and the menu then closes.
                PlayManager.getInstance().handleKey(KeyEvent.KEYCODE_BACK);
            } else if (id == PlayerResources.ResId.layout_continue) {
                // only closes the menu
            } else if (id == PlayerResources.ResId.layout_qq) {
                // Copies the string resource to the clipboard and passes the success-hint resource
                // id to playInfo.seekTo; the return keeps the menu open.
                StorageUtils.copyToClipboard(getContext(), getResources().getString(PlayerResources.ResString.string_fpsdk_title_leader_qq_value));
                playInfo.seekTo(PlayerResources.ResString.string_fpsdk_hint_success_leader_qq_copy);
                return;
            } else if (id == PlayerResources.ResId.btn_high) {
                // While playInfo reports playing, the quality buttons do nothing and the menu
                // stays open.
                if (playInfo.isPlaying()) {
                    return;
                }
                // All three quality buttons share lastClickTime, so any accepted change starts one
                // 10-second cooldown for all of them. Example: high clicked at t=0, then mid at
                // t=4000 ms is rejected, and at t=10001 ms it is accepted.
                if (isCooldownPassed()) {
                    lastClickTime = System.currentTimeMillis();
                    // The index (0 high, 1 mid, 2 low) drives the radio selection and is also
                    // passed to playInfo.setRepeatMode. The report location is 2011 plus the
                    // index.
                    selectQuality(0);
                    playInfo.setRepeatMode(0);
                    reportClick(2011);
                }
            } else if (id == PlayerResources.ResId.btn_mid) {
                if (playInfo.isPlaying()) {
                    return;
                }
                if (isCooldownPassed()) {
                    lastClickTime = System.currentTimeMillis();
                    selectQuality(1);
                    playInfo.setRepeatMode(1);
                    reportClick(2012);
                }
            } else if (id == PlayerResources.ResId.btn_low) {
                if (playInfo.isPlaying()) {
                    return;
                }
                if (isCooldownPassed()) {
                    lastClickTime = System.currentTimeMillis();
                    selectQuality(2);
                    playInfo.setRepeatMode(2);
                    reportClick(2013);
                }
            } else {
                // Unknown ids leave the menu open.
                return;
            }
            dismissMenu();
        }
    };

    /**
     * Only the XML-inflation constructor exists. init runs here while playInfo and gameInfo are
     * still null, so the first menu shows the back row, has no game data and has no selected
     * quality.
     */
    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Shifts the button by (x - lastX, y - lastY) from its current bounds and clamps it inside the
     * screen width and display height, keeping its size. Example: left 20, width 138, a move from
     * 300 to 270 gives l = -10, r = 128, so the clamp sets l = 0, r = 138. Bounds are set with
     * layout() directly, so they hold only until a layout pass places the button by its margins
     * again.
     */
    private void moveContainer(int x, int y, int lastX, int lastY) {
        int l = touchContainer.getLeft();
        int r = touchContainer.getRight();
        int t = touchContainer.getTop();
        int b = touchContainer.getBottom();
        l = l + x - lastX;
        r = r + x - lastX;
        t = t + y - lastY;
        b = b + y - lastY;
        if (l <= 0) {
            l = 0;
            r = touchContainer.getWidth();
        }
        if (r >= DisplayUtil.getScreenWidth(getContext(), true)) {
            l = DisplayUtil.getScreenWidth(getContext(), true) - touchContainer.getWidth();
            r = DisplayUtil.getScreenWidth(getContext(), true);
        }

        if (t <= 0) {
            t = 0;
            b = touchContainer.getHeight();
        }
        if (b >= DisplayUtil.getDisplayHeight(getContext())) {
            t = DisplayUtil.getDisplayHeight(getContext()) - touchContainer.getHeight();
            b = DisplayUtil.getDisplayHeight(getContext());
        }
        touchContainer.layout(l, t, r, b);
    }

    /**
     * Fills the menu header from gameInfo and does nothing when gameInfo is null. While playInfo
     * reports playing, the content line shows the end-of-trial string resource instead of
     * getUrl().
     */
    private void bindMenuViews(ImageView icon, TextView name, TextView content, TextView download) {
        if (gameInfo != null) {
            ImageLoader.getInstance(context).display(gameInfo.getIcon(), icon);
            name.setText(gameInfo.getCode());
            content.setText(playInfo != null && playInfo.isPlaying() ? getResources().getString(PlayerResources.ResString.string_fpsdk_title_dialog_tryplay_end_message) : gameInfo.getUrl());
            // The download label picks the open or the download string resource by whether
            // DeviceInfo.isAppInstalled finds getUrl3(). With an empty getUrl3(), the label stays
            // as the layout defines it.
            if (!TextUtils.isEmpty(gameInfo.getUrl3())) {
                download.setText(DeviceInfo.isAppInstalled(context, gameInfo.getUrl3()) ? PlayerResources.ResString.string_fpsdk_title_leader_open : PlayerResources.ResString.string_fpsdk_title_leader_download);
            }
        }
    }

    // Maps the network delay to a signal level from 4 (best) to 0 (worst).
    private int getQualityLevel(int percent) {
        // Bands are 60 wide and include their upper bound: 60 gives 4, 61 gives 3, 150 gives 2 and
        // 240 gives 1. Anything above 240 keeps the initial 0, while any value up to 60, negatives
        // included, gives 4.
        int level = 0;
        int minute = percent;
        if (minute <= 60) {
            level = 4;
        } else if (minute > 60 && minute <= 120) {
            level = 3;
        } else if (minute > 120 && minute <= 180) {
            level = 2;
        } else if (minute > 180 && minute <= 240) {
            level = 1;
        }
        return level;
    }

    /**
     * Marks one of the three radios selected for level 0, 1 or 2; any other value clears all
     * three.
     */
    private void selectQuality(int level) {
        highRadio.setSelected(level == 0);
        midRadio.setSelected(level == 1);
        lowRadio.setSelected(level == 2);
    }

    /**
     * Builds the button's first two layers: a 36 dp cover image centered in the 46 dp container,
     * and the touch icon filling it. FrameLayout draws later children on top, so the icon covers
     * the cover image.
     */
    private void initTouchButton() {
        thumbImage = new ImageView(getContext());
        int size = DisplayUtil.dp2px(getContext(), 36.0F);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER;
        thumbImage.setLayoutParams(layoutParams);
        touchIcon = new ImageView(getContext());
        touchIcon.setImageResource(PlayerResources.ResDrawable.ic_fpsdk_touch_normal);
        touchContainer.addView(thumbImage, layoutParams);
        touchContainer.addView(touchIcon, -1, -1);
    }

    /**
     * Adds the third and topmost layer, a centered column holding the quality icon and a small
     * network text. It starts with the level-4 icon and a value of 0 until updateNetQuality
     * changes them.
     */
    private void initQualityView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        qualityIcon = new ImageView(getContext());
        qualityIcon.setImageResource(PlayerResources.ResDrawable.ic_fpsdk_cloud_quality_4);
        netText = new TextView(getContext());
        netText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
        netText.setText(getResources().getString(PlayerResources.ResString.string_fpsdk_hint_net, 0));
        layout.addView(qualityIcon, -2, -2);
        layout.addView(netText, -2, -2);
        touchContainer.addView(layout, -1, -1);
    }

    /**
     * Needs thumbImage, so it only works after initContainer. No image is requested when
     * getTitle2() is empty.
     */
    private void loadCover() {
        if (gameInfo != null && !TextUtils.isEmpty(gameInfo.getTitle2())) {
            ImageLoader.getInstance(getContext()).displayWithTransform(gameInfo.getTitle2(), thumbImage);
        }
    }

    /**
     * True only when no finger is down and the button touches the left or right screen edge, which
     * is where a finished slide leaves it; a button still sliding or being dragged gives false.
     */
    private boolean isAtEdge() {
        return !touching && (touchContainer.getLeft() == 0 || touchContainer.getRight() == DisplayUtil.getScreenWidth(getContext(), true));
    }

    private boolean isExiting() {
        return exiting;
    }

    /**
     * Inflates a fresh menu and rebinds every reference to it, so after showMenu calls this again,
     * updateNetQuality and setTime act on the new views.
     */
    private void initMenu() {
        menuView = LayoutInflater.from(context).inflate(PlayerResources.ResLayout.layout_fpsdk_play_menu_quality, null);
        ImageView icon = menuView.findViewById(PlayerResources.ResId.icon);
        netIcon = menuView.findViewById(PlayerResources.ResId.iv_net);
        TextView name = menuView.findViewById(PlayerResources.ResId.name);

        highRadio = menuView.findViewById(PlayerResources.ResId.btn_high);
        midRadio = menuView.findViewById(PlayerResources.ResId.btn_mid);
        lowRadio = menuView.findViewById(PlayerResources.ResId.btn_low);
        TextView content = menuView.findViewById(PlayerResources.ResId.content);
        TextView copy = menuView.findViewById(PlayerResources.ResId.btn_copy);
        View layoutBack = menuView.findViewById(PlayerResources.ResId.layout_back);
        TextView download = menuView.findViewById(PlayerResources.ResId.btn_download);
        View layoutDownload = menuView.findViewById(PlayerResources.ResId.layout_download);
        View layoutContinue = menuView.findViewById(PlayerResources.ResId.layout_continue);
        View layoutexit = menuView.findViewById(PlayerResources.ResId.layout_exit);
        View layoutqq = menuView.findViewById(PlayerResources.ResId.layout_qq);
        netHint = menuView.findViewById(PlayerResources.ResId.btn_net);
        timeText = menuView.findViewById(PlayerResources.ResId.time);
        menuContainer = menuView.findViewById(PlayerResources.ResId.layout_container);
        // The back row is hidden while playInfo reports playing; with no playInfo yet, it is
        // shown.
        int visibility = playInfo != null && playInfo.isPlaying() ? GONE : VISIBLE;
        layoutBack.setVisibility(visibility);
        copy.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The popup root and the panel use this view's onClick, which closes the menu on a tap
        // outside the panel; the rows and radios use menuButtonListener.
        menuView.setOnClickListener(this);
        menuContainer.setOnClickListener(this);
        layoutqq.setOnClickListener(menuButtonListener);
        layoutBack.setOnClickListener(menuButtonListener);
        layoutContinue.setOnClickListener(menuButtonListener);
        layoutDownload.setOnClickListener(menuButtonListener);
        layoutexit.setOnClickListener(menuButtonListener);
        highRadio.setOnClickListener(menuButtonListener);
        midRadio.setOnClickListener(menuButtonListener);
        lowRadio.setOnClickListener(menuButtonListener);
        bindMenuViews(icon, name, content, download);
        // Passes playInfo.getBufferedPercent() straight to selectQuality, so only the values 0, 1
        // and 2 mark a radio.
        if (playInfo != null)
            selectQuality(playInfo.getBufferedPercent());
    }

    /**
     * One-shot: posts message 1 to the main-thread handler 1000 ms after the call, which starts
     * the slide to an edge.
     */
    private void startIdleTimer() {
        idleTimer = new Timer();
        idleTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
        idleTimer.schedule(idleTask, 1000);
    }

    /**
     * Cancels the pending idle task and its timer thread and clears both fields; does nothing when
     * nothing is scheduled.
     */
    private void cancelIdleTimer() {
        if (idleTask != null) {
            idleTask.cancel();
            idleTask = null;
        }
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
    }

    /**
     * Stops any slide to the right first, so the two slides do not drive offsetX at once. Starting
     * from the current left edge, every 10 ms the task lowers offsetX by 10 and posts message 0.
     * Once offsetX is no longer positive, it fixes it at 0, posts message 2 and stops. Example:
     * from left 35 the steps are 25, 15, 5, -5, then 0 in the final message.
     */
    private void slideToLeft() {
        cancelSlideRight();
        offsetX = touchContainer.getLeft();
        prevOffsetX = offsetX;
        slideLeftTimer = new Timer();
        slideLeftTask = new TimerTask() {
            @Override
            public void run() {
                if (offsetX > 0) {
                    offsetX -= 10;
                    handler.sendEmptyMessage(0);
                } else {
                    cancel();
                    offsetX = 0;
                    handler.sendEmptyMessage(2);
                    cancelSlideLeft();
                }
            }
        };
        slideLeftTimer.schedule(slideLeftTask, 0, 10);
    }

    /**
     * Mirror of slideToLeft toward limit, the left edge at which the right side meets the screen
     * width, computed once when the slide starts. Example: screen 1080 and width 138 give limit
     * 942; from 925 the steps are 935, 945 (clamped back to 942 by moveContainer), then 942 in the
     * final message.
     */
    private void slideToRight() {
        cancelSlideLeft();
        offsetX = touchContainer.getLeft();
        prevOffsetX = offsetX;
        slideRightTimer = new Timer();
        final int limit = DisplayUtil.getScreenWidth(getContext(), true) - touchContainer.getWidth();
        slideRightTask = new TimerTask() {
            @Override
            public void run() {
                if (offsetX < limit) {
                    offsetX += 10;
                    handler.sendEmptyMessage(0);
                } else {
                    cancel();
                    offsetX = limit;
                    handler.sendEmptyMessage(2);
                    cancelSlideRight();
                }
            }
        };
        slideRightTimer.schedule(slideRightTask, 0, 10);
    }

    /**
     * Also called from inside the slide task once it finishes, which ends that timer's thread;
     * cancelSlideRight does the same for the other direction.
     */
    private void cancelSlideLeft() {
        if (slideLeftTask != null) {
            slideLeftTask.cancel();
            slideLeftTask = null;
        }
        if (slideLeftTimer != null) {
            slideLeftTimer.cancel();
            slideLeftTimer = null;
        }
    }

    private void cancelSlideRight() {
        if (slideRightTask != null) {
            slideRightTask.cancel();
            slideRightTask = null;
        }
        if (slideRightTimer != null) {
            slideRightTimer.cancel();
            slideRightTimer = null;
        }
    }

    /**
     * Wraps the drawable with DrawableCompat and sets a single-color tint parsed from a color
     * string such as "#RRGGBB". The tint is on the returned drawable, so callers must display that
     * return value, as updateNetQuality does. Color.parseColor throws IllegalArgumentException on
     * an unknown string.
     */
    public Drawable tintDrawable(Drawable drawable, String color) {
        Drawable mDrawable = DrawableCompat.wrap(drawable);
        int strokeRectColor = Color.parseColor(color);
        ColorStateList csl = ColorStateList.valueOf(strokeRectColor);
        DrawableCompat.setTintList(mDrawable, csl);
        return mDrawable;
    }

    // 1: idle timeout, snap to the nearest edge; 0: slide step; 2: slide finished
    Handler handler = new Handler() {
        // Created without a looper argument, so it runs on the thread that constructs this view.
        // Timer threads only post messages here, and the button moves happen on that thread.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The selected icon marks the docked state; ACTION_DOWN switches back to the
                // normal icon.
                touchIcon.setImageResource(PlayerResources.ResDrawable.ic_fpsdk_touch_selected);
                // The side is chosen by the button's left edge against half the screen width, not
                // by its center. Example: on a 1080-pixel-wide screen, a left of 500 slides left
                // and a left of 540 slides right.
                if (touchContainer.getLeft() < DisplayUtil.getScreenWidth(getContext(), true) / 2) {
                    slideToLeft();
                } else {
                    slideToRight();
                }
                cancelIdleTimer();
            } else if (msg.what == 0) {
                // Moves horizontally by offsetX - prevOffsetX only; passing the same top twice
                // gives no vertical change.
                moveContainer(offsetX, touchContainer.getTop(), prevOffsetX, touchContainer.getTop());
                prevOffsetX = offsetX;
            } else if (msg.what == 2) {
                // Final step: moves from the current left straight to the clamped end value,
                // correcting any overshoot of the last 10-pixel step.
                moveContainer(offsetX, touchContainer.getTop(), touchContainer.getLeft(), touchContainer.getTop());
                prevOffsetX = offsetX;
            }
        }
    };

    /**
     * Called from the constructor. It reads the touch slop and builds the first menu before any
     * PlayControlBridge is set.
     */
    public void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        initMenu();
    }

    /**
     * Always rewrites the menu's network hint with the value capped at 460. It then recolors by
     * level: the hint and menu icon while the menu is showing, otherwise the button's indicator,
     * but only when isAtEdge holds. Example: 500 shows 460 at level 0, and 150 gives level 2 with
     * the yellow color resource.
     */
    public void updateNetQuality(int net) {
        try {
            int level = getQualityLevel(net);
            boolean visible = isMenuShowing();
            netHint.setText(getResources().getString(PlayerResources.ResString.string_fpsdk_hint_net, net > 460 ? 460 : net));
            // Levels 0 and 1 use the red color resource, 2 the yellow one, and 3 and 4 the green
            // one. Each case sets its level's icon resource, then tints the drawable it just set
            // with its hex string.
            switch (level) {
                case 0:
                    if (visible) {
                        netHint.setTextColor(ContextCompat.getColor(getContext(), PlayerResources.ResColor.color_fpsdk_background_red));
                        netIcon.setImageResource(PlayerResources.ResDrawable.ic_fpsdk_cloud_quality_0);
                        netIcon.setImageDrawable(tintDrawable(netIcon.getDrawable(), "#f25d5d"));
                    } else if (isAtEdge()) {
                        // Writes the current position into the layout params before the text and
                        // icon change. A relayout those changes may request then keeps the docked
                        // button where it is instead of moving it to stale margins.
                        resetPosition();
                        netText.setText(getResources().getString(PlayerResources.ResString.string_fpsdk_hint_net, net > 460 ? 460 : net));
                        netText.setTextColor(ContextCompat.getColor(getContext(), PlayerResources.ResColor.color_fpsdk_background_red));
                        qualityIcon.setImageResource(PlayerResources.ResDrawable.ic_fpsdk_cloud_quality_0);
                        qualityIcon.setImageDrawable(tintDrawable(qualityIcon.getDrawable(), "#f25d5d"));
                    }
                    break;
                case 1:
                    if (visible) {
                        netHint.setTextColor(ContextCompat.getColor(getContext(), PlayerResources.ResColor.color_fpsdk_background_red));
                        netIcon.setImageResource(PlayerResources.ResDrawable.ic_fpsdk_cloud_quality_1);
                        netIcon.setImageDrawable(tintDrawable(netIcon.getDrawable(), "#f25d5d"));

                    } else if (isAtEdge()) {
                        resetPosition();
                        netText.setText(getResources().getString(PlayerResources.ResString.string_fpsdk_hint_net, net > 460 ? 460 : net));
                        netText.setTextColor(ContextCompat.getColor(getContext(), PlayerResources.ResColor.color_fpsdk_background_red));
                        qualityIcon.setImageResource(PlayerResources.ResDrawable.ic_fpsdk_cloud_quality_1);
                        qualityIcon.setImageDrawable(tintDrawable(qualityIcon.getDrawable(), "#f25d5d"));
                    }

                    break;
                case 2:
                    if (visible) {
                        netHint.setTextColor(ContextCompat.getColor(getContext(), PlayerResources.ResColor.color_fpsdk_background_yellow));
                        netIcon.setImageResource(PlayerResources.ResDrawable.ic_fpsdk_cloud_quality_2);
                        netIcon.setImageDrawable(tintDrawable(netIcon.getDrawable(), "#ff9a09"));

                    } else if (isAtEdge()) {
                        resetPosition();
                        netText.setText(getResources().getString(PlayerResources.ResString.string_fpsdk_hint_net, net > 460 ? 460 : net));
                        netText.setTextColor(ContextCompat.getColor(getContext(), PlayerResources.ResColor.color_fpsdk_background_yellow));
                        qualityIcon.setImageResource(PlayerResources.ResDrawable.ic_fpsdk_cloud_quality_2);
                        qualityIcon.setImageDrawable(tintDrawable(qualityIcon.getDrawable(), "#ff9a09"));
                    }
                    break;
                case 3:
                    if (visible) {
                        netHint.setTextColor(ContextCompat.getColor(getContext(), PlayerResources.ResColor.color_fpsdk_background_green));
                        netIcon.setImageResource(PlayerResources.ResDrawable.ic_fpsdk_cloud_quality_3);
                        netIcon.setImageDrawable(tintDrawable(netIcon.getDrawable(), "#3bab23"));

                    } else if (isAtEdge()) {
                        resetPosition();
                        netText.setText(getResources().getString(PlayerResources.ResString.string_fpsdk_hint_net, net > 460 ? 460 : net));
                        netText.setTextColor(ContextCompat.getColor(getContext(), PlayerResources.ResColor.color_fpsdk_background_green));
                        qualityIcon.setImageResource(PlayerResources.ResDrawable.ic_fpsdk_cloud_quality_3);
                        qualityIcon.setImageDrawable(tintDrawable(qualityIcon.getDrawable(), "#3bab23"));
                    }
                    break;
                case 4:
                    if (visible) {
                        netHint.setTextColor(ContextCompat.getColor(getContext(), PlayerResources.ResColor.color_fpsdk_background_green));
                        netIcon.setImageResource(PlayerResources.ResDrawable.ic_fpsdk_cloud_quality_4);
                        netIcon.setImageDrawable(tintDrawable(netIcon.getDrawable(), "#3bab23"));

                    } else if (isAtEdge()) {
                        resetPosition();
                        netText.setText(getResources().getString(PlayerResources.ResString.string_fpsdk_hint_net, net > 460 ? 460 : net));
                        netText.setTextColor(ContextCompat.getColor(getContext(), PlayerResources.ResColor.color_fpsdk_background_green));
                        qualityIcon.setImageResource(PlayerResources.ResDrawable.ic_fpsdk_cloud_quality_4);
                        qualityIcon.setImageDrawable(tintDrawable(qualityIcon.getDrawable(), "#3bab23"));
                    }

                    break;
            }

        } catch (Exception e) {
            // An exception, such as a call before setView has built the button, is printed, and
            // the rest of the update is skipped.
            e.printStackTrace();
        }
    }

    /**
     * Needs playInfo, so setView runs it. The 46 dp button's top margin is a quarter of the screen
     * height when getCurrentPosition() is 2, otherwise a quarter of the screen width; for example,
     * a width of 1080 gives 270.
     */
    public void initContainer() {

        touchContainer = new FrameLayout(getContext());
        int size = DisplayUtil.dp2px(getContext(), 46.0F);
        LayoutParams layoutParams = new LayoutParams(size, size);
        int top = playInfo.getCurrentPosition() == 2 ? DisplayUtil.getScreenHeight(getContext(), true) : DisplayUtil.getScreenWidth(getContext(), true);
        layoutParams.topMargin = top / 4;
        touchContainer.setLayoutParams(layoutParams);
        initTouchButton();
        initQualityView();
        addView(touchContainer, layoutParams);
        // Recorded so resetPosition can restore this starting top.
        savedTopMargin = layoutParams.topMargin;
        touchContainer.setOnTouchListener(this);
        // Starts the one-second idle timer, so the new button docks to an edge on its own.
        startIdleTimer();
    }

    /**
     * Time of the last accepted quality change, shared by the three quality buttons for the
     * cooldown.
     */
    private long lastClickTime;

    /**
     * Sends a page click with the given location and the fixed -24005 value that showMenu also
     * reports; skipped when gameInfo is null.
     */
    public void reportClick(int location) {
        if (gameInfo != null) {
            ActionReporter.reportPageClick(context,
                    location,
                    -24005,
                    gameInfo.getName(), gameInfo.getRatio(),
                    AdItem.PlaceType.DIALOG, gameInfo.getName());
        }
    }

    /**
     * Sizes a full-screen popup and a centered menu panel. When getCurrentPosition() is 2 or the
     * screen is taller than wide, the navigation bar height is added to the height and the panel
     * takes 4/5 of the width. Otherwise it is added to the width and the panel takes half.
     * Example: 1080x1920 with a 120 bar gives a 1080x2040 popup and an 864 panel; 1920x1080 gives
     * 2040x1080 and 1020.
     */
    public void showMenu() {
        try {

            int navH = DisplayUtil.getNavigationBarHeight(playInfo.getActivity());
            int width = DisplayUtil.getScreenWidth(playInfo.getActivity(), true);
            int height = DisplayUtil.getScreenHeight(playInfo.getActivity(), true);

            int menuW;
            if (playInfo.getCurrentPosition() == 2 || height > width) {
                height = height + navH;
                menuW = width * 4 / 5;
            } else {
                width = width + navH;
                menuW = width / 2;
            }
            // Rebuilds the menu each time so the header, back row and quality selection reflect
            // the current playInfo. The panel width must be set on the new container after this
            // call.
            initMenu();
            ((RelativeLayout.LayoutParams) menuContainer.getLayoutParams()).width = menuW;
            // The last argument makes the popup focusable, so it takes key and touch input while
            // shown.
            popupWindow = new PopupWindow(menuView, width, height, true);
            popupWindow.setTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setContentView(menuView);
            popupWindow.update();
            popupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
            // On close, the button is shown again at its saved position and the idle timer
            // restarts, but only while playInfo is set and not playing and the exit row was not
            // used; otherwise the button stays invisible.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (playInfo != null && !playInfo.isPlaying() && !isExiting()) {
                        restoreTouchView();
                        startIdleTimer();
                    }
                }
            });
            if (gameInfo != null) {
                ActionReporter.reportAction(context, -24005, playInfo.getColumnCount(), gameInfo.getName(), gameInfo.getRatio());
            }
            // The button is hidden only after the popup is up, so an exception above is printed
            // and leaves the button visible.
            touchContainer.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isMenuShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Does nothing until playInfo is set, even if a popup exists.
     */
    public void dismissMenu() {
        if (popupWindow != null && playInfo != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Shows the button and writes its current position into the layout params.
     */
    public void restoreTouchView() {
        try {
            touchContainer.setVisibility(VISIBLE);
            resetPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only updates the margins, without requesting layout. They take effect at the next layout
     * pass, which places the button at offsetX and savedTopMargin.
     */
    public void resetPosition() {
        LayoutParams layoutParams = (LayoutParams) touchContainer.getLayoutParams();
        layoutParams.topMargin = savedTopMargin;
        layoutParams.leftMargin = offsetX;
    }

    /**
     * Returns true when more than 10000 ms have passed since lastClickTime; otherwise it passes
     * the too-fast hint resource to playInfo.seekTo and returns false. The caller, not this
     * method, updates lastClickTime. The first click passes because lastClickTime starts at 0, but
     * a second at exactly +10000 ms fails.
     */
    public boolean isCooldownPassed() {
        long now = System.currentTimeMillis();
        boolean passed = (now - lastClickTime) > 10000L;
        if (!passed) {
            playInfo.seekTo(PlayerResources.ResString.string_fpsdk_title_leader_quality_fast);
        }
        return passed;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == PlayerResources.ResId.layout_container) {
            // clicks on the menu panel itself keep the menu open
        } else if (v == menuView) {
            // menuView is the full-size popup root, so this is a tap outside the panel; it closes
            // the menu only while not playing.
            if (playInfo != null && !playInfo.isPlaying()) dismissMenu();
        }
    }


    /**
     * Returns true for every event, so the button receives the whole gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                cancelIdleTimer();
                cancelSlideLeft();
                cancelSlideRight();
                // Removes slide steps the timer already posted, so none moves the button after the
                // finger has taken it.
                handler.removeMessages(0);
                handler.removeMessages(2);
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                lastX = downX;
                lastY = downY;
                touchIcon.setImageResource(PlayerResources.ResDrawable.ic_fpsdk_touch_normal);
                break;
            case MotionEvent.ACTION_MOVE:
                touching = true;
                moveContainer((int) event.getRawX(), (int) event.getRawY(), lastX, lastY);
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // The drag's final top becomes the top margin that resetPosition uses.
                savedTopMargin = touchContainer.getTop();
                // Displacement from the down point. With a touch slop of 24, a net move of (5, -3)
                // is a tap, while (30, 0) or (-12, 0) is a drag that restarts the idle timer;
                // ACTION_CANCEL never counts as a tap.
                int x = (int) event.getRawX() - downX;
                int y = (int) event.getRawY() - downY;
                // a small movement counts as a tap and opens the menu
                if (event.getAction() == MotionEvent.ACTION_UP && x >= -10 && y >= -10 && x <= touchSlop && y <= touchSlop) {
                    showMenu();
                } else {
                    startIdleTimer();
                }
                break;
        }
        return true;
    }

    /**
     * The listener receives code 8 from the download row and code 2 from the exit row through
     * onProgressChanged.
     */
    public void setOnMenuClickListener(PlayProgressListener listener) {
        menuListener = listener;
    }

    /**
     * Ignored unless the menu is showing; timeText belongs to the most recently built menu.
     */
    public void setTime(String time) {
        if (timeText != null) {
            if (isMenuShowing()) {
                timeText.setText(time);
            }
        }
    }

    /**
     * Entry point after construction. It stores the bridge, reads its game info, builds the button
     * and loads the cover, in that order since each step needs the one before; any exception is
     * printed.
     */
    public void setView(PlayControlBridge info) {
        try {
            playInfo = info;
            gameInfo = playInfo.getPlayInfo();
            initContainer();
            loadCover();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
