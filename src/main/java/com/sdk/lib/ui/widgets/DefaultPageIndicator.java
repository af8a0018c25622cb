/*
 * Draws one bar, one page wide, over the width of this view and moves it with the scroll position
 * of a ViewPager. The indicator registers itself as a page-change listener on the pager and
 * forwards every event to the listener set with setOnPageChangeListener.
 */
package com.sdk.lib.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.sdk.cloud.PlayerResources;

/**
 * Underline that follows the pages of a ViewPager and hands the page events on.
 */
public class DefaultPageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int position;
    private float offset;

    public DefaultPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(android.support.v4.content.ContextCompat.getColor(context, PlayerResources.ResColor.color_fpsdk_background_system));
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager so that pager no longer moves this bar.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
            position = viewPager.getCurrentItem();
        }
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
        if (count == 0) return;
        // Each page gets an equal slice of the width; 300 px and 3 pages give 100 px, and page 1
        // scrolled halfway puts the bar's left edge at 150.
        float width = (float) getWidth() / count;
        float left = (position + offset) * width;
        canvas.drawRect(left, 0, left + width, getHeight(), paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        invalidate();
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // During a scroll, onPageScrolled already moves the bar, so the jump to the selected page
        // happens only when no scroll offset is pending.
        if (offset == 0) {
            this.position = position;
            invalidate();
        }
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
