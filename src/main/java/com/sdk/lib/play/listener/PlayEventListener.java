/*
 * Callbacks for playback start, seek completion, errors and position changes, each carrying the
 * list item being played.
 */
package com.sdk.lib.play.listener;

import com.sdk.lib.ui.abs.model.ListItem;

/**
 * 当前类注释:播放扩展方法
 * 
 */
public interface PlayEventListener {

    public void onPlayStarted(ListItem data);

    public void onSeekDone(ListItem data, long position);

    public void onPlayError(ListItem data, String message);

    public void onPlayPositionChanged(ListItem data, long position);
}
