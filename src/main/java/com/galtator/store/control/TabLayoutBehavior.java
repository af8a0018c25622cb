/*
 * Hides a view once the user has scrolled down past its height and shows it again on the first
 * upward scroll. It does this by tracking the vertical distance scrolled since the last change of
 * direction.
 */
package com.galtator.store.control;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.galtator.store.util.DensityUtils;

public class TabLayoutBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * Pixels scrolled since the last direction change, positive downward and negative upward.
     */
    private int scrollOffset;

    public TabLayoutBehavior(Context context , AttributeSet attrs) {
        super(context , attrs);
    }

    /**
     * 随纵向滚动隐藏或显示该视图
     */
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout , View child , View target ,
                                  int dx , int dy , int[] consumed) {
        // Example: for a 120-pixel view, scrolls of 50, 50 and 30 reach 130 and hide it. A
        // following scroll of -10 cancels any running animation, resets the count to 0, drops it
        // to -10 and shows the view.
        if ((dy > 0 && scrollOffset < 0) || (dy < 0 && scrollOffset > 0)) {
            child.animate().cancel();
            scrollOffset = 0;
        }
        scrollOffset += dy;
        if (scrollOffset > child.getHeight() && child.getVisibility() == View.VISIBLE) {
            DensityUtils.animateVisibility(child , View.GONE);
        } else if (scrollOffset < 0 && child.getVisibility() == View.GONE) {
            DensityUtils.animateVisibility(child , View.VISIBLE);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout , View child , View directTargetChild ,
                                       View target , int nestedScrollAxes) {
        // Any nested scroll that includes the vertical axis is accepted, even when other axes are
        // also set.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }
}
