/*
 * Keeps a reference to the parent's scrim animator, taken just before each setScrimsShown call.
 * Helpers use RefInvoke to read that animator's duration or set it to zero.
 */
package com.galtator.store.view;

import android.content.Context;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.AttributeSet;

import com.dalrarel.lib.util.RefInvoke;

/**
 * Reads the private scrimAnimator of CollapsingToolbarLayout through reflection.
 */
public class MCollapsingToolbarLayout extends CollapsingToolbarLayout {
    /**
     * This is null until setScrimsShown has run once. getDuration and setDuration dereference it,
     * so they depend on that call coming first.
     */
    private Object scrimAnimator;

    public MCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public MCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private long getDuration() {
        // The reflected result is cast to Long and unboxed, so a null result would throw.
        return (Long) RefInvoke.invokeMethod(scrimAnimator.getClass(), "getDuration", scrimAnimator, null, null);
    }

    private Object getScrimAnimator() {
        return RefInvoke.getFieldOjbect(CollapsingToolbarLayout.class, this, "scrimAnimator");
    }

    private void setDuration() {
        // Passes 0L as the single long argument, which turns off the scrim fade's duration.
        RefInvoke.invokeMethod(scrimAnimator.getClass(), "setDuration", scrimAnimator,
                new Class[]{long.class}, new Object[]{0L});
    }

    @Override
    public void setScrimsShown(boolean shown, boolean animate) {
        // The animator is read again before every call, so the field follows whichever object the
        // parent holds at that moment.
        scrimAnimator = getScrimAnimator();
        super.setScrimsShown(shown, animate);
    }
}
