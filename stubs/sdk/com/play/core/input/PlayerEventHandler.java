// A plain stand-in for the cloud-game streaming SDK: receives the input of the player view.
package com.play.core.input;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface PlayerEventHandler {

    void onKeyDown(int keyCode, KeyEvent event);

    void onKeyUp(int keyCode, KeyEvent event);

    void onTouchEvent(MotionEvent event);
}
