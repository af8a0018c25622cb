package com.sdk.lib.play;

import android.app.Application;
import android.content.Context;
import android.view.KeyEvent;

import com.play.core.e_2;
import com.play.core.f_2;
import com.sdk.lib.play.listener.PlayEventListener;
import com.sdk.lib.play.ui.PlayActivity;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.util.PreferenceStore;

/**
 * Singleton that forwards to f_2.a(). Each forwarding call prints and swallows its exceptions
 * instead of passing them up. The preference reads are not wrapped this way.
 */
public class PlayManager {

    private static PlayManager instance;

    private PlayEventListener config;

    private PlayManager() {
    }

    public static PlayManager getInstance() {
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
     * Keys other than back, home and menu still reach f_2, but with a null command.
     */
    public void handleKey(int keyCode) {
        try {
            f_2.a_2 keyCommand = null;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                keyCommand = f_2.a_2.BACK;
            } else if (keyCode == KeyEvent.KEYCODE_HOME) {
                keyCommand = f_2.a_2.HOME;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                keyCommand = f_2.a_2.MENU;
            }
            f_2.a().a(keyCommand);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void setOption(int key, boolean ifReduce) {
        try {
            f_2.a().a(key, ifReduce);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void init(Application application, boolean isDebug, e_2 initListener) {
        try {
            f_2.a().a(application, "YOUR_CHANNEL_ID", isDebug, initListener);

            f_2.a().a(300000L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Reads the flag written by setManualQualityChanged and defaults to false. The key string must
     * be spelled the same way in both places.
     */
    public boolean isManualQualityChanged(Context context) {
        return PreferenceStore.getInstance(context).getBoolean("isMenualChangedQuality", false);
    }


    /**
     * levelchanged is used only as the default, returned when "mobileplay" has never been stored.
     */
    public boolean isMobilePlayEnabled(Context context, boolean levelchanged) {
        return PreferenceStore.getInstance(context).getBoolean("mobileplay", levelchanged);
    }

    public PlayEventListener getConfig() {
        return config;
    }

    public void setPlayMode(int playMode) {
        try {
            f_2.a().a(playMode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Writes under the same key that isManualQualityChanged reads.
     */
    public void setManualQualityChanged(Context context, boolean menualChangedQuality) {
        PreferenceStore.getInstance(context).putValue("isMenualChangedQuality", menualChangedQuality);

    }

    public void release() {
        try {
            f_2.a().g();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void setPlayerState(int mode) {
        try {
            f_2.a().b(mode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only for the three event codes listed.
     */
    public boolean isSystemEvent(int what) {
        return (what == 0x00030014 || what == 0x00010004 || what == 0x00010005);
    }

    /**
     * Opens PlayActivity with these values. A failure to launch is printed only, so the caller
     * gets no signal.
     */
    public void startPlay(Context context, String playid, String url, String code, long timelimit, ListItem item, int playType, int from, int screenType) {
        try {
            PlayActivity.start(context, playid, url, code, timelimit, item, playType, from, screenType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setAutoPlay(Context context, int type) {
        PreferenceStore.getInstance(context).putValue("autoplay", type);
    }

    /**
     * Passes every argument to f_2 unchanged, in this order.
     */
    public void play(String playUrl, f_2.d grade, String token,
                     boolean setPreLoad, boolean setCloudAdaptive,
                     f_2.b decoderType, f_2.c resolutionLevel, int bitrateWidth,
                     int bitrateHeight, int bitrateFps) {
        try {
            f_2.a().a(playUrl, grade, token,
                    setPreLoad, setCloudAdaptive, decoderType, resolutionLevel,
                    bitrateWidth, bitrateHeight, bitrateFps);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addPlayListener(final PlayListener onPlayListener) {
        try {
            f_2.a().a(onPlayListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setConfig(PlayEventListener config) {
        this.config = config;
    }

    public void addPlayStateListener(final PlayStateListener playCountdownListener) {
        try {
            f_2.a().a(playCountdownListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setCallback(f_2.c resolutionLevel) {
        try {
            f_2.a().a(resolutionLevel);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addPlayErrorListener(final PlayErrorListener onSwitchQualityListener) {
        try {
            f_2.a().a(onSwitchQualityListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
