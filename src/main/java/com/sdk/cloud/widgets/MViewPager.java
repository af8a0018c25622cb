package com.sdk.cloud.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MViewPager extends ViewPager {

    private boolean scrollLocked = true;


    public MViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrollLocked is true, touches are neither intercepted nor consumed, so the pager
        // does not react. Only false passes them to ViewPager.
        if (scrollLocked)
            return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollLocked)
            return false;
        return super.onTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item) {
        // Page changes through this overload always jump without animation.
        this.setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
            super.setCurrentItem(item, smoothScroll );
    }

    public void setScrollLocked(boolean locked) {
        scrollLocked = locked;
    }

}
