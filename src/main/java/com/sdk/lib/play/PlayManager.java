/*
 * Wraps the PlaySDKManager singleton behind one lazily created PlayManager, through which callers
 * set up the player, start playback, send keys, change quality and bitrate settings and register
 * SDK listeners. Each call that reaches PlaySDKManager or launches PlayActivity runs in its own
 * try/catch, so a failure there is printed and the caller gets no signal. The manual-quality flag
 * and the auto-play type are stored in PreferenceStore under fixed string keys, so a reader and a
 * writer of a setting must use the same key. The config field is only held here for other code to
 * read back.
 */
package com.sdk.lib.play;

import android.app.Application;
import android.content.Context;
import android.view.KeyEvent;

import com.play.core.InitListener;
import com.play.core.PlaySDKManager;
import com.sdk.lib.play.listener.PlayEventListener;
import com.sdk.lib.play.ui.PlayActivity;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.util.PreferenceStore;

/**
 * Singleton that forwards to PlaySDKManager. Each forwarding call prints and swallows its exceptions
 * instead of passing them up. The preference reads are not wrapped this way.
 */
public class PlayManager {

    /**
     * volatile so that the double-checked locking in getInstance makes a fully constructed object
     * visible to other threads.
     */
    private static volatile PlayManager instance;

    /**
     * Only stored by setConfig and returned by getConfig; no method in this class calls into it.
     */
    private PlayEventListener config;

    private PlayManager() {
    }

    public static PlayManager getInstance() {
        // The unsynchronized first check skips the lock once the instance exists, and the second
        // check inside the lock stops two racing threads from each building one.
        if (instance == null) {
            synchronized (PlayManager.class) {
                if (instance == null) {
                    instance = new PlayManager();
                }
            }
        }
        return instance;
    }


    /**
     * Keys other than back, home and menu still reach PlaySDKManager, but with a null command.
     */
    public void handleKey(int keyCode) {
        try {
            PlaySDKManager.KeyCommand keyCommand = null;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                keyCommand = PlaySDKManager.KeyCommand.BACK;
            } else if (keyCode == KeyEvent.KEYCODE_HOME) {
                keyCommand = PlaySDKManager.KeyCommand.HOME;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                keyCommand = PlaySDKManager.KeyCommand.MENU;
            }
            PlaySDKManager.getInstance().sendKey(keyCommand);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void setOption(int key, boolean ifReduce) {
        try {
            PlaySDKManager.getInstance().switchGrade(key, ifReduce);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void init(Application application, boolean isDebug, InitListener initListener) {
        try {
            // The channel id string goes to the SDK with the Application, the debug flag and the
            // callback; if init throws, the idle timeout below is never set.
            PlaySDKManager.getInstance().init(application, "YOUR_CHANNEL_ID", isDebug, initListener);

            // 300000 ms is five minutes.
            PlaySDKManager.getInstance().setIdleTimeout(300000L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public boolean isManualQualityChanged(Context context) {
        // Returns false when the key was never written; the key must match the one written in
        // setManualQualityChanged character for character.
        return PreferenceStore.getInstance(context).getBoolean("isMenualChangedQuality", false);
    }


    public boolean isMobilePlayEnabled(Context context, boolean levelchanged) {
        // The caller's levelchanged value is used only when "mobileplay" has never been stored;
        // any stored value wins over it.
        return PreferenceStore.getInstance(context).getBoolean("mobileplay", levelchanged);
    }

    public PlayEventListener getConfig() {
        return config;
    }

    public void setPlayMode(int playMode) {
        try {
            // The int is passed to setBitrate unchanged, so its meaning is whatever PlaySDKManager
            // gives that number.
            PlaySDKManager.getInstance().setBitrate(playMode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void setManualQualityChanged(Context context, boolean menualChangedQuality) {
        PreferenceStore.getInstance(context).putValue("isMenualChangedQuality", menualChangedQuality);

    }

    public void release() {
        try {
            PlaySDKManager.getInstance().release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void setPlayerState(int mode) {
        try {
            // Despite the method's name, the mode goes to setFrameRate unchanged.
            PlaySDKManager.getInstance().setFrameRate(mode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isSystemEvent(int what) {
        // True only for these three fixed codes; any other value, 0 included, gives false.
        return (what == 0x00030014 || what == 0x00010004 || what == 0x00010005);
    }

    public void startPlay(Context context, String playid, String url, String code, long timelimit, ListItem item, int playType, int from, int screenType) {
        try {
            // Arguments go to PlayActivity.launch in the same order; a failed launch is only
            // printed, so the caller cannot tell that the screen did not open.
            PlayActivity.launch(context, playid, url, code, timelimit, item, playType, from, screenType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setAutoPlay(Context context, int type) {
        // Stored as an int under "autoplay"; no method in this class reads it back.
        PreferenceStore.getInstance(context).putValue("autoplay", type);
    }

    /**
     * Passes every argument to PlaySDKManager unchanged, in this order.
     */
    public void play(String playUrl, PlaySDKManager.GradeLevel grade, String token,
                     boolean setPreLoad, boolean setCloudAdaptive,
                     PlaySDKManager.DecoderType decoderType, PlaySDKManager.ResolutionLevel resolutionLevel, int bitrateWidth,
                     int bitrateHeight, int bitrateFps) {
        try {
            PlaySDKManager.getInstance().play(playUrl, grade, token,
                    setPreLoad, setCloudAdaptive, decoderType, resolutionLevel,
                    bitrateWidth, bitrateHeight, bitrateFps);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addPlayListener(final PlayListener onPlayListener) {
        try {
            // Hands the listener to setPlayListener.
            PlaySDKManager.getInstance().setPlayListener(onPlayListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setConfig(PlayEventListener config) {
        this.config = config;
    }

    public void addPlayStateListener(final PlayStateListener playCountdownListener) {
        try {
            // Registers it as the SDK's countdown listener, the type that PlayStateListener
            // extends.
            PlaySDKManager.getInstance().setCountdownListener(playCountdownListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setCallback(PlaySDKManager.ResolutionLevel resolutionLevel) {
        try {
            // Only forwards the level to setResolutionLevel; nothing is kept in this class.
            PlaySDKManager.getInstance().setResolutionLevel(resolutionLevel);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addPlayErrorListener(final PlayErrorListener onSwitchQualityListener) {
        try {
            // Registers it as the SDK's quality listener, the type that PlayErrorListener extends.
            PlaySDKManager.getInstance().setQualityListener(onSwitchQualityListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
