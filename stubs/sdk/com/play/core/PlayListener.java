// A plain stand-in for the cloud-game streaming SDK: the events of one play session.
package com.play.core;

public interface PlayListener {

    void onPlayStarted();

    void onPlayEvent(String message, int code);

    void onPlayError(PlayError error);

    void onNetDelay(int delay);

    void onNetQualityChanged(int delay);

    void onFrameSizeChanged(int width, int height);

    void onSpareEvent(int state);
}
