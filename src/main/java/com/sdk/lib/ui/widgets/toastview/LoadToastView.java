/*
 * A centred text view used as an in-layout toast: IDLE hides it, LOADING shows "...", and COMPLETE
 * shows the stored message. Both visible states also raise the view above its siblings. Text given
 * to setMsg appears only at the next setState(COMPLETE).
 */
package com.sdk.lib.ui.widgets.toastview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Toast bar inside a layout: shown while loading, then with its message, hidden when idle.
 */
public class LoadToastView extends TextView {

    public enum State {
        IDLE, LOADING, COMPLETE
    }

    private String msg = "";

    public LoadToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setState(State.IDLE);
    }

    public void show() {
        setState(State.LOADING);
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setState(State state) {
        if (state == State.IDLE) {
            setVisibility(View.GONE);
            return;
        }
        setText(state == State.LOADING ? "..." : msg);
        setVisibility(View.VISIBLE);
        bringToFront();
    }
}
