package com.sdk.cloud.widgets;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.sdk.cloud.helper.ScrollDragHelper;

/**
 * Scroll view whose only child (the header and content) can be dragged down from the top to close
 * the page, through ScrollDragHelper. While the child is dragged the touches no longer reach the
 * children or the scrolling.
 */
public class MScrollView extends NestedScrollView {
    private ScrollDragHelper dragHelper;
    private OnHeaderScrollChangedListener headerListener;

    public interface OnHeaderScrollChangedListener {
        /**
         * The child was dragged or flung far enough down to close the page.
         */
        void onHeaderClose();

        /**
         * dy is the scroll offset (newState 0) or how far the child is dragged down (newState 1).
         */
        void onHeaderScrollChanged(int dy, int newState);
    }

    public interface OnCloseListener {
        void onClose();
    }

    public MScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = new ScrollDragHelper(context, this);
        dragHelper.setCloseListener(new OnCloseListener() {
            @Override
            public void onClose() {
                close();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dragHelper.attachContentView();
    }

    public void setOnHeaderScrollChangedListener(OnHeaderScrollChangedListener listener) {
        headerListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dragging = dragHelper.isOffset();
        dragHelper.dispatchTouch(ev);
        if (!dragging && !dragHelper.isOffset()) {
            return super.dispatchTouchEvent(ev);
        }
        if (!dragging) {
            // The child has just started to move: the children and the scrolling lose this gesture.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        return true;
    }

    /**
     * Called by ScrollDragHelper with the finger's move (negative downwards). At the top, a move
     * down, or any move while the child is already dragged, moves the child, never above its place.
     */
    public void scrollBy(int dy) {
        View content = getChildAt(0);
        if (content != null && getScrollY() == 0 && (dy < 0 || dragHelper.isOffset())) {
            setHeaderTop(Math.max(getPaddingTop(), content.getTop() - dy));
        }
    }

    public void setHeaderTop(int top) {
        if (getChildCount() == 0) {
            return;
        }
        dragHelper.layoutContent(top);
        if (headerListener != null) {
            headerListener.onHeaderScrollChanged(top - getPaddingTop(), 1);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (headerListener != null) {
            headerListener.onHeaderScrollChanged(t, 0);
        }
    }

    /**
     * Slides the child down by height over duration ms; listener hears the end.
     */
    public void animateExit(int height, long duration, Animation.AnimationListener listener) {
        if (getChildCount() == 0) {
            listener.onAnimationEnd(null);
            return;
        }
        dragHelper.animateTo(height, duration, listener);
    }

    public void close() {
        if (headerListener != null) {
            headerListener.onHeaderClose();
        }
    }
}
