package com.galtator.store.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that moves one page at a time. A drag turns the page once it has moved more than
 * the trigger offset (a fraction of the page); a fling moves by its velocity times the fling
 * factor, in pages of the list's size, and by at least one page.
 */
public class RecyclerViewPager extends RecyclerView {
    private float triggerOffset = 0.25f;
    private float flingFactor = 0.15f;
    private int startPosition = NO_POSITION;
    private boolean flung;

    public RecyclerViewPager(Context context) {
        super(context);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTriggerOffset(float triggerOffset) {
        this.triggerOffset = triggerOffset;
    }

    public void setFlingFactor(float flingFactor) {
        this.flingFactor = flingFactor;
    }

    private boolean isHorizontal() {
        return getLayoutManager() != null && getLayoutManager().canScrollHorizontally();
    }

    private int pageSize() {
        return isHorizontal() ? getWidth() : getHeight();
    }

    /**
     * The first visible page and how far its start lies before the list's start.
     */
    private View firstPage() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private int hiddenPart(View page) {
        return isHorizontal() ? -page.getLeft() : -page.getTop();
    }

    private void scrollToPage(int position) {
        View page = firstPage();
        if (page == null || getAdapter() == null) return;
        int target = Math.max(0, Math.min(position, getAdapter().getItemCount() - 1));
        int distance = (target - getChildAdapterPosition(page)) * pageSize() - hiddenPart(page);
        if (isHorizontal()) {
            smoothScrollBy(distance, 0);
        } else {
            smoothScrollBy(0, distance);
        }
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (startPosition == NO_POSITION || pageSize() == 0) {
            return super.fling(velocityX, velocityY);
        }
        int velocity = isHorizontal() ? velocityX : velocityY;
        int pages = (int) (velocity * flingFactor / pageSize());
        if (pages == 0) pages = velocity > 0 ? 1 : -1;
        flung = true;
        scrollToPage(startPosition + pages);
        // Handled only when a scroll started; else the list goes idle as after any unhandled fling.
        return getScrollState() == SCROLL_STATE_SETTLING;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        View page = firstPage();
        if (page == null) return;
        if (state == SCROLL_STATE_DRAGGING) {
            startPosition = getChildAdapterPosition(page);
            flung = false;
        } else if (state == SCROLL_STATE_IDLE && startPosition != NO_POSITION) {
            int position = getChildAdapterPosition(page);
            boolean forward = position >= startPosition;
            int moved = forward ? hiddenPart(page) : pageSize() - hiddenPart(page);
            startPosition = NO_POSITION;
            if (!flung) {
                boolean turn = moved > pageSize() * triggerOffset;
                scrollToPage(forward == turn ? position + 1 : position);
            }
        }
    }
}
