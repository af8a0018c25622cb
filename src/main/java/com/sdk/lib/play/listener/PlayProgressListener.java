/*
 * Single callback receiving the playback position as an int on each progress change.
 */
package com.sdk.lib.play.listener;

/**
 * 当前类注释:播放器进度监听
 * 
 */
public interface PlayProgressListener {

    public void onProgressChanged(int position);
}
