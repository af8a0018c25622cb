/*
 * Plays a video from a URL through a MediaPlayer inside a FrameLayout that holds a surface, a
 * loading spinner and a controller bar with a play button, seek bar and time labels. playVideo
 * only stores the URL; when the surface is created, prepareMedia prepares the player
 * asynchronously, and onPrepared starts playback, shows the total time and starts the
 * SeekBarUpDater loop. That loop asks MyHandler on the main looper to move the seek bar and
 * current-time label once a second while flag is true. playedPosition and flag carry state across
 * pause, surface loss, resume and completion. The host calls onPause, onResume and onDestroyed
 * from its own lifecycle.
 */
package com.galtator.store.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.util.DensityUtils;
import com.galtator.store.listeners.ViewStateListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoPlayerView extends FrameLayout
        implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, SurfaceHolder.Callback,
        MediaPlayer.OnErrorListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    private SurfaceView mSurfaceView;
    private ExecutorService mThreadPool; // 线程池
    private Button mPlayBtn; // 播放按钮
    private TextView mTotalTime; // 总时间
    private TextView mCurrentTime; // 当前播放位置时间
    private SeekBar mSeekBar; // 视频播放进度条
    private MediaPlayer mMediaPlayer; // 播放器实例
    private String mUrl; // 视频文件地址
    /**
     * While true, SeekBarUpDater posts itself again each second; it is cleared on completion, on
     * surface loss while playing, or when the handler finds the player gone, and it is set again
     * before the updater is resubmitted.
     */
    private boolean flag = true;
    private SeekBarUpDater mUpdater; // 视频进度更新任务
    private MyHandler mHandler;
    private static final int HANDLE_VIDEO_PLAY = 0;
    private static final int HANDLE_VIDEO_ERROR = 1;
    /**
     * Milliseconds from getCurrentPosition, saved on pause and surface loss; onPrepared seeks to
     * it when it is above zero.
     */
    private int playedPosition; // 记录视频播放到什么位置
    private RelativeLayout mController;
    private Runnable mAutoHideController;
    private ProgressBar mLoading;
    /**
     * True while the user drags the seek bar, so the auto-hide runnable returns early and the
     * controller stays visible.
     */
    private boolean seekbarTouched = false;
    /**
     * Only ever set to true, in onPrepared; it decides whether surfaceCreated just reattaches the
     * display and whether onResume may start playback.
     */
    boolean prepared = false;
    private ViewStateListener mListener;
    private View mTopView;

    /**
     * The four-argument FrameLayout constructor exists only from API 21; every constructor ends in
     * initView.
     */
    @TargetApi(21)
    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoPlayerView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Converts milliseconds to mm:ss, or to hh:mm:ss from one hour up; 3725000 gives 3725 s, so
     * hours 1, minutes 62 % 60 = 2, seconds 5, giving "01:02:05", while 65000 gives "01:05".
     */
    private String generateTime(int time) {
        int totalSeconds = time / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Dropping any queued error first keeps repeated failures to one message, which MyHandler
     * turns into onLoadEnd on the main thread.
     */
    private void handleVideoError() {
        mHandler.removeMessages(HANDLE_VIDEO_ERROR);
        mHandler.sendEmptyMessage(HANDLE_VIDEO_ERROR);
    }

    public void setVideoTouchListener(ViewStateListener listener) {
        this.mListener = listener;
    }


    private void initView(Context context) {
        // Inflating with attachToRoot true puts the layout's children under this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_view_videoplayer, this, true);
        mSurfaceView = findViewById(R.id.v_surface);
        mSurfaceView.getHolder().setKeepScreenOn(true);
        // This view's surfaceCreated starts preparation, so the callback must be registered for
        // anything to play.
        mSurfaceView.getHolder().addCallback(this);
        mTopView = findViewById(R.id.top_view);
        mTopView.setOnClickListener(this);
        mLoading = findViewById(R.id.v_loading);
        mController = findViewById(R.id.v_controller);
        mController.setVisibility(INVISIBLE);
        mPlayBtn = findViewById(R.id.v_play);
        mPlayBtn.setOnClickListener(this);
        // The play button stays disabled until onPrepared, so onClick never toggles a player that
        // is not ready.
        mPlayBtn.setEnabled(false);
        mSeekBar = findViewById(R.id.v_seekbar);
        mSeekBar.setOnSeekBarChangeListener(this);
        mCurrentTime = findViewById(R.id.v_current_time);
        mTotalTime = findViewById(R.id.v_total_time);
        // The single-thread executor only starts the updater; its later ticks are posted through
        // mHandler on the main looper.
        mThreadPool = Executors.newSingleThreadExecutor();
        mHandler = new MyHandler();
        mUpdater = new SeekBarUpDater();
        // Hides the controller with a 200 ms animation unless a drag is in progress, then calls
        // onLoadStart2 on the listener.
        mAutoHideController = new Runnable() {
            @Override
            public void run() {
                if (seekbarTouched) return;
                DensityUtils.hideView(mController, 200L, null, false);
                if (mListener != null)
                    mListener.onLoadStart2();
            }
        };

        // One player serves the whole view; prepareMedia resets it before each setDataSource.
        mMediaPlayer = new MediaPlayer();
        /**
         * 监听音频播放缓冲事件
         */
        mMediaPlayer.setOnBufferingUpdateListener(VideoPlayerView.this);
        /**
         * 监听音频播放完事件
         */
        mMediaPlayer.setOnCompletionListener(VideoPlayerView.this);
        mMediaPlayer.setOnErrorListener(VideoPlayerView.this);
        mMediaPlayer.setOnPreparedListener(VideoPlayerView.this);
    }

    public void onPause() {
        if (mMediaPlayer != null) {
            mPlayBtn.setBackgroundResource(R.drawable.movie_play_bt);
            mMediaPlayer.pause();
            /**
             * 取出当前播放到的位置,下次重进activity时播放
             */
            playedPosition = mMediaPlayer.getCurrentPosition();
        }
    }


    public void onResume() {
        // Registers again after surfaceDestroyed, so the recreated surface is attached.
        mSurfaceView.getHolder().addCallback(this);
        // Before preparation finishes onPrepared does the starting, so only a prepared player is
        // started here; flag false means the updater loop has stopped, and checking it avoids
        // running two loops.
        if (mMediaPlayer != null && prepared) {
            mMediaPlayer.start();
            mPlayBtn.setBackgroundResource(R.drawable.movie_stop_bt);
            if (!flag) {
                flag = true;
                mThreadPool.submit(mUpdater);
            }
        }
    }

    public void onDestroyed() {
        if (null != mMediaPlayer) {
            // Stop, reset and release free the native player; nulling it lets a handler tick still
            // in flight end the loop instead of touching it.
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
        if (null != mThreadPool) {
            // shutdownNow interrupts any updater still running on the executor, and
            // removeCallbacksAndMessages(null) drops queued ticks and error messages.
            mThreadPool.shutdownNow();
        }
        mThreadPool = null;

        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 播放视频
     *
     * @param videoUrl 视频完整路径
     */
    public void playVideo(final String videoUrl) {
        // Only stores the URL. prepareMedia reads it when the surface is created.
        this.mUrl = videoUrl;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view:
                // Hiding by hand cancels the pending auto-hide so it cannot fire later; showing
                // schedules it for 2500 ms on.
                if (mController.getVisibility() == VISIBLE) {
                    mController.removeCallbacks(mAutoHideController);
                    DensityUtils.hideView(mController, 200L, null, false);
                    if (mListener != null) {
                        mListener.onVisibilityChanged(false);
                    }
                } else {
                    DensityUtils.showView(mController, 200L, null, false);
                    if (mListener != null)
                        mListener.onVisibilityChanged(true);
                    mController.postDelayed(mAutoHideController, 2500L);
                }
                break;
            case R.id.v_play:
                // Pausing records the position the same way onPause does.
                if (mMediaPlayer.isPlaying()) {
                    mPlayBtn.setBackgroundResource(R.drawable.movie_play_bt);// 显示播放按钮
                    mMediaPlayer.pause();
                    playedPosition = mMediaPlayer.getCurrentPosition();
                } else {
                    // As in onResume, the updater is resubmitted only when its loop has stopped.
                    if (!flag) {
                        flag = true;
                        mThreadPool.submit(mUpdater);
                    }
                    mMediaPlayer.start();
                    mPlayBtn.setBackgroundResource(R.drawable.movie_stop_bt); // 显示暂停按钮
                }
                break;

        }
    }

    /**
     * 通过定时器和Handler来更新进度条
     */
    class SeekBarUpDater implements Runnable {

        @Override
        public void run() {
            // The first run happens on the executor thread and only sends a message; postDelayed
            // then runs later ticks on the main looper, and removing the queued message first
            // keeps ticks from piling up.
            mHandler.removeMessages(HANDLE_VIDEO_PLAY);
            mHandler.sendEmptyMessage(HANDLE_VIDEO_PLAY);
            if (flag) {
                mHandler.postDelayed(mUpdater, 1000);
            }
        }
    }

    class MyHandler extends Handler {
        public MyHandler() {
            // Bound to the main looper so the view updates in handleMessage run on the UI thread
            // whichever thread sends.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_VIDEO_PLAY: {
                    // A released player ends the loop, since the next SeekBarUpDater run sees flag
                    // false and does not repost.
                    if (mMediaPlayer == null) {
                        flag = false;
                        break;
                    }
                    // A paused player leaves the loop running but idle, so no restart is needed on
                    // resume.
                    if (mMediaPlayer.isPlaying()) {
                        flag = true;
                        int currentPosition = mMediaPlayer.getCurrentPosition();
                        int total = mMediaPlayer.getDuration();

                        int position = mSeekBar.getMax();
                        mCurrentTime.setText(generateTime(currentPosition));
                        // Maps time to bar range; 30000 ms of a 120000 ms video with max 100 gives
                        // 30000 * 100 / 120000 = 25.
                        mSeekBar.setProgress(currentPosition * position / total);
                    }
                }
                break;
                case HANDLE_VIDEO_ERROR: {
                    if (mListener != null)
                        mListener.onLoadEnd();
                }
                break;
            }
        }
    }

    /**
     * 进度条进度变化回调
     *
     * @param seekBar
     * @param progress
     * @param fromUser
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Blocks the auto-hide runnable until the finger is lifted.
        seekbarTouched = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = mSeekBar.getProgress();
        // Inverse of the handler's mapping; progress 25 of max 100 on a 120000 ms video gives 25 *
        // 120000 / 100 = 30000 ms.
        int playPosition = (progress * mMediaPlayer.getDuration() / mSeekBar
                .getMax());
        mMediaPlayer.seekTo(playPosition);
        seekbarTouched = false;
        // Restarts the hide timer at 3000 ms from release so the controller stays up briefly after
        // a seek.
        mController.removeCallbacks(mAutoHideController);
        mController.postDelayed(mAutoHideController, 3000L);
    }

    /**
     * 主要方法,控制视频播放
     */
    private void prepareMedia() {
        // mUrl is read only here, and this runs from surfaceCreated, so playVideo must be called
        // before the surface is created.
        if (TextUtils.isEmpty(mUrl)) return;
        try {
            // reset returns the player to its idle state, where setDataSource may be called again.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mUrl);
            mMediaPlayer.setDisplay(mSurfaceView.getHolder());
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any failure while setting up hides the spinner and reports through the error
            // message.
            e.printStackTrace();
            mLoading.setVisibility(GONE);
            handleVideoError();
        }
        /**
         * 如果有记录的播放位置则将进度条移至相应的位置
         */
        if (playedPosition > 0) {
            // Moves the seek bar to the saved position, then clears the saved value.
            flag = true;
            int max = mSeekBar.getMax();
            int total = mMediaPlayer.getDuration();
            mSeekBar.setProgress(playedPosition * max / total);
            playedPosition = 0;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * 视频播放完毕事件
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Ends the updater loop after its next tick and shows the play icon again.
        flag = false;
        mPlayBtn.setBackgroundResource(R.drawable.movie_play_bt);
        if (mListener != null && mMediaPlayer != null) {
            // Whole seconds, truncated; a 95 s duration ending at 94 s gives |95 - 94| = 1, under
            // 10, so onRetry is called.
            long currentSeconds = mMediaPlayer.getCurrentPosition() / 1000;
            long totalSeconds = mMediaPlayer.getDuration() / 1000;
            if (Math.abs(totalSeconds - currentSeconds) < 10) {
                mListener.onRetry();
            }
        }
    }


    /**
     * 视频播放错误事件
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion after the error.
        return false;
    }

    /**
     * 该方法被调用,则表示，SurfaceView以准备好,可以将视频输出到SurfaceView上面,
     * 所以可以在这个方法中调用MediaPlayer的setDisplay()方法设置显示视频的SurfaceView
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Once prepared, a recreated surface only needs the display reattached; otherwise
        // preparation starts here.
        if (prepared && mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        } else {
            prepareMedia();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    /**
     * surface销毁时,停止播放并记录播放位置
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 如果MediaPlayer正在播放
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            // Keeps the position and stops the loop, so onResume can start playback and the
            // updater again.
            playedPosition = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.pause();
            flag = false;
        }
        // Unregisters this view until onResume registers it again.
        mSurfaceView.getHolder().removeCallback(this);
    }

    /**
     * 音频进备播放完毕事件
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Marks the player ready, hides the spinner and enables the play button.
        prepared = true;
        mLoading.setVisibility(GONE);
        mSeekBar.setVisibility(VISIBLE);
        mPlayBtn.setEnabled(true);
        if (mMediaPlayer != null) {
            /**
             * 播放音频
             */
            mMediaPlayer.start();
            /**
             * 显示总的时间
             */
            int time = mMediaPlayer.getDuration();
            // The total time label is set only here, once per preparation.
            mTotalTime.setText("" + generateTime(time));
            /**
             * 更新播放进度
             */
            if (playedPosition > 0) {
                // Returns to a position saved before preparation ended.
                mMediaPlayer.seekTo(playedPosition);
            }
            // The loop keeps going only while flag is true.
            mThreadPool.submit(mUpdater);
        }
    }
}
