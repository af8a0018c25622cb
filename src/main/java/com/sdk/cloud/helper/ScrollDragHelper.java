/*
 * Drag-to-dismiss behaviour for an MScrollView's first child. The host calls attachContentView
 * once the child exists, then feeds events to dispatchTouch. A down event records the child's
 * bounds in contentRect and moves scroll the view. The up event uses finger velocity and the
 * child's top to close the view, notify the close listener or animate back. contentRect is the
 * shared state: empty means no drag session, and both resetPosition and animateClose empty it
 * again. Until a child is attached, dispatchTouch ignores events, while the layout and animation
 * methods assume contentView is set.
 */
package com.sdk.cloud.helper;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.sdk.cloud.CloudSdk;
import com.sdk.cloud.widgets.MScrollView;
import com.sdk.lib.util.DisplayUtil;

public class ScrollDragHelper {
    private MScrollView scrollView;
    private MScrollView.OnCloseListener closeListener;
    private View contentView;
    private int screenHeight;
    private Rect contentRect = new Rect();
    private float downY, lastY;
    private VelocityTracker velocityTracker;
    private boolean isDrag = false;
    /**
     * Fling thresholds in pixels per second from ViewConfiguration; they stay 0 if the
     * constructor's lookup throws.
     */
    private int mMinFlingVelocity=0;
    private int mMaxFlingVelocity=0;
    private int mActivePointerId = -1;

    public ScrollDragHelper(Context context, MScrollView scrollView) {
        try {
            this.scrollView = scrollView;
            screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            ViewConfiguration vc = ViewConfiguration.get(context);
            mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
            mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True once the child's top has moved down about a sixth of the screen height: with h = 1920,
     * top + 640 >= 960 holds for top >= 320.
     */
    private boolean isPassMiddle(int top) {
        return top + screenHeight / 3 >= screenHeight / 2;
    }

    public void attachContentView() {
        if (scrollView.getChildCount() > 0) {
            contentView = scrollView.getChildAt(0);
        }
    }

    /**
     * Moves only the top edge; left, right and bottom come from contentRect, so this needs a
     * recorded drag session.
     */
    public void layoutContent(int top) {
        contentView.layout(contentRect.left, top, contentRect.right, contentRect.bottom);
    }

    public void animateTo(int top, long dura, Animation.AnimationListener listener) {
        // Animates from the child's current top to the target top; fillAfter keeps the final frame
        // drawn after the animation ends.
        TranslateAnimation anim = new TranslateAnimation(0, 0, contentView.getTop(), top);
        anim.setDuration(dura);
        anim.setFillAfter(true);
        if(listener!=null)
            anim.setAnimationListener(listener);
        contentView.startAnimation(anim);
    }

    /**
     * Separate event path from handleTouch. Every event goes into the velocity tracker, and down
     * or pointer-down events pick the active pointer whose velocity handleTouch later reads.
     * ACTION_UP falls through to ACTION_CANCEL, so both clear the tracker.
     */
    public void handlePointerEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        final int action = MotionEventCompat.getActionMasked(event);
        final int index = MotionEventCompat.getActionIndex(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mActivePointerId = MotionEventCompat.getPointerId(event, 0);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                mActivePointerId = MotionEventCompat.getPointerId(event, index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:
                velocityTracker.clear();
                break;
        }
    }

    public void setCloseListener(MScrollView.OnCloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * Animates back to the recorded top over 200 ms and lays the child out there at once, then
     * empties contentRect so the next down records fresh bounds.
     */
    public void resetPosition() {
        TranslateAnimation anim = new TranslateAnimation(0, 0,
                contentView.getTop(), contentRect.top);
        anim.setDuration(200);
        contentView.startAnimation(anim);
        contentView.layout(contentRect.left, contentRect.top, contentRect.right,
                contentRect.bottom);
        contentRect.setEmpty();
        isDrag = false;
    }

    public void dispatchTouch(MotionEvent event) {
        if (contentView != null) {
            handleTouch(event);
        }
    }

    /**
     * The translation ends at screen height minus the current top (top 400 on a 1920 px screen
     * animates to 1520), and scrollView.close runs when it ends. The layout and reset below run
     * immediately, before the animation finishes.
     */
    public void animateClose() {
        int top = contentView.getTop();
        int bottom = contentRect.top;
        int offset = DisplayUtil.getDisplayMetrics(CloudSdk.getInstance().getAppContext()).heightPixels - top;
        TranslateAnimation anim = new TranslateAnimation(0, 0, top, offset);
        anim.setDuration(200);
        contentView.startAnimation(anim);
        anim.setFillAfter(true);
        anim.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scrollView.close();
            }
        });
        contentView.layout(contentRect.left, bottom, contentRect.right,
                contentRect.bottom);
        contentRect.setEmpty();
        isDrag = false;
    }

    /**
     * Handles a single-pointer gesture using getAction rather than the masked action, so
     * pointer-down and pointer-up events match no case.
     */
    public void handleTouch(MotionEvent ev) {
        boolean intercept = false;
        int action = ev.getAction();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Copy of the event that is fed to the velocity tracker
        MotionEvent trackedEvent = MotionEvent.obtain(ev);

        switch (action) {

            case MotionEvent.ACTION_DOWN: {
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                downY = lastY = ev.getY();
                // Bounds are recorded only when no session is active, so a second down during an
                // offset drag keeps the original rest position.
                if (contentRect.isEmpty()) contentRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
                break;
            }

            case MotionEvent.ACTION_UP: {
                // Marks the copy as already added below, so the shared add after the switch skips
                // it and the up event is counted once.
                intercept = true;
                velocityTracker.addMovement(trackedEvent);

                velocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                // Velocity is in pixels per second, capped at mMaxFlingVelocity, and negated, so a
                // negative value means the finger was moving down the screen.
                float yVelocity = -VelocityTrackerCompat.getYVelocity(velocityTracker,mActivePointerId);
                // Fast fling past the middle closes the view
                if (yVelocity < 0 && Math.abs(yVelocity)>mMinFlingVelocity && isPassMiddle(contentView.getTop())) {
                    animateClose();
                }
                // Released past the middle while scrolled to the top
                else if (closeListener != null && isAtTop() && isPassMiddle(contentView.getTop())) {
                    closeListener.onClose();
                } else {
                    // Any other release, including one with no close listener set, animates the
                    // child back if a session is active.
                    collapse();
                }
                lastY = 0;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float curY = ev.getY();
                // Scrolls by the negated finger delta since the last event: moving from y = 500 to
                // 530 calls scrollBy(-30).
                int offset = (int) (curY - lastY);
                scrollView.scrollBy(-offset);
                lastY = curY;
                break;
            }
        }
        if (!intercept) {
            velocityTracker.addMovement(trackedEvent);
        }

        // The copy from MotionEvent.obtain is recycled here; the original event stays with the
        // caller.
        trackedEvent.recycle();
    }

    /**
     * A non-empty contentRect means a down event recorded bounds that have not been reset yet.
     */
    public boolean isExpand() {
        return !contentRect.isEmpty();
    }

    public boolean isAtTop() {
        return scrollView.getScrollY() == 0;
    }

    /**
     * Does nothing without a session, since resetPosition would lay the child out with an empty
     * rect.
     */
    public void collapse() {
        if (isExpand()) {
            resetPosition();
            lastY = 0;
        }
    }

    public boolean isOffset() {
        // True during a session whose child has moved away from its recorded top.
        return !contentRect.isEmpty() && contentView.getTop() != contentRect.top;
    }

}
