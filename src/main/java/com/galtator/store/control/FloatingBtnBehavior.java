/*
 * Hides the floating button when content inside the CoordinatorLayout scrolls vertically, handing
 * the slide to the shared FloatingBtnAnimator. Scrolling never brings the button back; only a tap
 * through onFabClick does.
 */
package com.galtator.store.control;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class FloatingBtnBehavior extends CoordinatorLayout.Behavior<ImageView> {

    private FloatingBtnAnimator animator;

    public FloatingBtnBehavior(Context context , AttributeSet attrs) {
        animator = FloatingBtnAnimator.getInstance();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout , ImageView child , View directTargetChild ,
                                       View target , int nestedScrollAxes) {
        // 2 is the vertical axis flag and is matched exactly; for any other value the base
        // Behavior decides, and by default it declines.
        return nestedScrollAxes == 2
                || super.onStartNestedScroll(coordinatorLayout , child , directTargetChild , target , nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout , ImageView child , View target ,
                               int dxConsumed , int dyConsumed , int dxUnconsumed , int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout , child , target , dxConsumed , dyConsumed , dxUnconsumed , dyUnconsumed);
        // Any consumed vertical movement, up or down, hides a visible button that is not already
        // tucked away.
        if (dyConsumed != 0) {
            if (child.getVisibility() == 0) {
                if (!FloatingBtnAnimator.getInstance().isHidden(child)) {
                    animator.hide(child);
                }
            }
        }
    }
}
