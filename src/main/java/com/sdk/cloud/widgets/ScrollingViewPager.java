/*
 * A ViewPager that reports a short tap as a click on the current page. It records where a touch
 * goes down, and on release it calls the listener when the finger moved less than a tenth of the
 * screen width on both axes.
 */
package com.sdk.cloud.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollingViewPager extends ViewPager {

    private boolean touchIdle = true;
    private OnChildViewClickListener childClickListener;
    private float downX, downY;

    public ScrollingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops parent views from intercepting the rest of this gesture, so an enclosing scroller
        // does not take the swipe.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchIdle = false;
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                touchIdle = true;

                // Integer division sets the threshold, e.g. a 1080 px wide screen gives 108 px in
                // each direction.
                int width = getResources().getDisplayMetrics().widthPixels;
                if (childClickListener != null) {
                    float x = Math.abs(event.getX() - downX);
                    float y = Math.abs(event.getY() - downY);
                    // 移动距离小于屏幕宽度的1/10时视为点击
                    if (x < width / 10 && y < width / 10) {
                        
                        childClickListener.onChildClick(getCurrentItem());
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                touchIdle = false;
                break;
        }
        // The event still goes to ViewPager, so paging keeps working; reporting a click does not
        // consume the event.
        return super.onTouchEvent(event);
    }

    public void setOnChildViewClickListener(OnChildViewClickListener listener) {
        this.childClickListener = listener;
    }

    public interface OnChildViewClickListener {
        public void onChildClick(int page);
    }
}
