// A plain stand-in for the cloud-game streaming SDK's video renderer: no frames are decoded; the
// first frame is reported to the player's handler once the remote has connected.
package com.play.core;

import android.os.Handler;
import android.view.Surface;

public class VideoDecoder {
    public int InputSurface;
    private Handler handler;
    private boolean frameShown;

    public VideoDecoder(Surface surface, Handler handler) {
        this.handler = handler;
    }

    // Nothing is drawn, so the size is not needed.
    public void setVideoSize(int width, int height) {
    }

    public int initCore() {
        showFrame();
        return 0;
    }

    public void drawImage(byte[] data, int width, int height) {
        showFrame();
    }

    public void drawImageOT(int core, int texture, int length) {
        showFrame();
    }

    public int GetMessage() {
        return 0;
    }

    public void ReleaseEgl() {
        frameShown = false;
    }

    public void release() {
        handler = null;
    }

    // 54272 is the player's first-frame message.
    private void showFrame() {
        if (!frameShown && handler != null) {
            frameShown = true;
            handler.sendEmptyMessage(54272);
        }
    }
}
