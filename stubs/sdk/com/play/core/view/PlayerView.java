// A plain stand-in for the cloud-game streaming SDK's player view (a remote renderer, not
// rebuilt): a black view holding the surface texture the decoder would draw on, passing its touch
// and key input to the handler.
package com.play.core.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.play.core.input.PlayerEventHandler;

/**
 * Only a black background is drawn; touches and keys go to the handler, every touch is consumed,
 * and keys then pass to View's own handling.
 */
public class PlayerView extends View {
    private PlayerEventHandler eventHandler;
    private SurfaceTexture surfaceTexture = new SurfaceTexture(0);
    private boolean paused;

    public PlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setPlayerEventHandler(PlayerEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * This does nothing here, because the view has no EGL context to keep.
     */
    public void setPreserveEGLContextOnPause(boolean preserve) {
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setSurfaceSize(int width, int height) {
        if (width > 0 && height > 0) {
            surfaceTexture.setDefaultBufferSize(width, height);
        }
    }

    public void requestRender() {
        if (!paused) {
            postInvalidate();
        }
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public void onDraw() {
        requestRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (eventHandler != null) {
            eventHandler.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (eventHandler != null) {
            eventHandler.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (eventHandler != null) {
            eventHandler.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }
}
