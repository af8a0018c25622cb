/*
 * Declares the contract between a player view and its host: the bridge exposes playback commands
 * such as prepare, seek and reset, plus queries for position, duration, buffering, item info and a
 * handler. The bridge is a ViewHost typed on the host, and the host is a ToggleCallback typed on
 * the bridge, so each side refers to the other.
 */
package com.sdk.lib.play.control;

import android.os.Handler;

import com.sdk.cloud.model.CloudItem;
import com.sdk.lib.ui.abs.ToggleCallback;
import com.sdk.lib.ui.abs.ViewHost;
import com.sdk.lib.ui.abs.model.ListItem;

/**
 * 当前类注释:播放器通用控制器
 * 
 */
public class PlayControl {

    /**
     * 播放控制器桥接接口
     * 
     */
    public interface PlayControlBridge extends ViewHost<PlayControlHost> {

        public void prepare();

        public void stop();

        public void release();

        public void reset();

        public void setRepeatMode(int mode);

        public void setState(int state);

        public void seekTo(int position);

        public CloudItem getPlayInfo();

        public String getTargetPackage();

        public String getSource();

        public boolean isPlaying();

        public String getErrorMessage();

        public void onWaitUpdate(int countAll, int countNotify);

        public void attachItem(ListItem data);

        public void detachItem(ListItem data);

        /**
         * Position is an int while getDuration returns a long, so callers comparing them widen the
         * position.
         */
        public int getCurrentPosition();

        public long getDuration();

        public int getBufferedPercent();

        public int getIndex();

        public Handler getHandler();

    }

    /**
     * 播放器宿主接口
     * 
     */
    public interface PlayControlHost<T> extends ToggleCallback<PlayControlBridge> {

    }
}
