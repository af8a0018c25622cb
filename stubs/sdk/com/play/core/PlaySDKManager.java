// A plain stand-in for the cloud-game streaming SDK's session manager (a remote renderer, not
// rebuilt): it keeps the session settings and listeners, starts the player fragment once a device
// is granted, and stops it on release.
package com.play.core;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brivitor.app.play.PlayerFragment;
import com.gc.brivitor.Player;

public class PlaySDKManager {

    public enum DecoderType {DEFAULT, VPU, X264}

    // One step down the list is one grade worse.
    public enum GradeLevel {GRADE_LEVEL_HD, GRADE_LEVEL_ORDINARY, GRADE_LEVEL_HS, GRADE_LEVEL_LS, GRADE_LEVEL_AUTO}

    public enum ResolutionLevel {LEVEL_DEFAULT, LEVEL_720_1280, LEVEL_480_856, LEVEL_368_652, LEVEL_288_512}

    public enum KeyCommand {BACK, HOME, MENU}

    public static int videoBitrateMode, fpsMode, currentBitrate, reservedP, reservedS, reservedT, reservedU;
    public static int bitrate, frameRate, maxBitrate;
    // Seconds without input before the player disconnects.
    public static long timeoutMillis = 300;
    public static boolean autoGrade, autoChangeMode, preloadEnabled, logEnabled;
    public static GradeLevel gradeLevel = GradeLevel.GRADE_LEVEL_ORDINARY;
    public static DecoderType decoderType = DecoderType.DEFAULT;
    public static ResolutionLevel resolutionLevel = ResolutionLevel.LEVEL_DEFAULT;
    public static String padCode, packageName;

    private static PlaySDKManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private PlayerFragment fragment;
    private Player player;
    private boolean playPending;
    private PlayListener playListener;
    private CountdownListener countdownListener;
    private QualityListener qualityListener;

    public static synchronized PlaySDKManager getInstance() {
        if (instance == null) {
            instance = new PlaySDKManager();
        }
        return instance;
    }

    public void init(Application application, String channel, boolean debug, final InitListener listener) {
        context = application;
        logEnabled = debug;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitSuccess();
                }
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public void setIdleTimeout(long millis) {
        timeoutMillis = millis / 1000;
    }

    /**
     * Keeps the settings of the granted device and starts the player once its view exists. A
     * player kept from an earlier session is dropped so that the new pad code is used.
     */
    public void play(String padCode, GradeLevel grade, String packageName, boolean preload, boolean adaptive,
                     DecoderType decoder, ResolutionLevel resolution, int bitrate, int fps, int maxBitrate) {
        PlaySDKManager.padCode = padCode;
        PlaySDKManager.gradeLevel = grade;
        PlaySDKManager.autoGrade = grade == GradeLevel.GRADE_LEVEL_AUTO;
        PlaySDKManager.packageName = packageName;
        PlaySDKManager.preloadEnabled = preload;
        PlaySDKManager.autoChangeMode = adaptive;
        PlaySDKManager.decoderType = decoder;
        PlaySDKManager.resolutionLevel = resolution;
        PlaySDKManager.bitrate = bitrate;
        PlaySDKManager.frameRate = fps;
        PlaySDKManager.maxBitrate = maxBitrate;
        player = null;
        playPending = true;
        startPending();
    }

    public void setPlayerFragment(PlayerFragment fragment) {
        this.fragment = fragment;
        startPending();
    }

    // Runs after the fragment's onCreateView has returned, which is when startPlay can run.
    private void startPending() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playPending && fragment != null && fragment.getView() != null) {
                    playPending = false;
                    fragment.startPlay();
                }
            }
        });
    }

    public void release() {
        if (fragment != null) {
            fragment.stopPlay();
        }
        fragment = null;
        player = null;
        playPending = false;
        playListener = null;
        countdownListener = null;
        qualityListener = null;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    // The command goes to the remote device as a key press, down then up.
    public void sendKey(KeyCommand command) {
        if (player != null && command != null) {
            player.a(Player.b, command.ordinal());
            player.a(Player.a, command.ordinal());
        }
    }

    public void switchGrade(int grade, boolean auto) {
        gradeLevel = GradeLevel.values()[grade];
        autoGrade = auto;
    }

    public void setBitrate(int bitrate) {
        PlaySDKManager.bitrate = bitrate;
    }

    public void setFrameRate(int fps) {
        frameRate = fps;
    }

    public void setResolutionLevel(ResolutionLevel level) {
        resolutionLevel = level;
    }

    public PlayListener getPlayListener() {
        return playListener;
    }

    public void setPlayListener(PlayListener listener) {
        playListener = listener;
    }

    public CountdownListener getCountdownListener() {
        return countdownListener;
    }

    public void setCountdownListener(CountdownListener listener) {
        countdownListener = listener;
    }

    public QualityListener getQualityListener() {
        return qualityListener;
    }

    public void setQualityListener(QualityListener listener) {
        qualityListener = listener;
    }
}
