/*
 * Lays out items page by page in a rows-by-columns grid and scrolls them horizontally through a
 * single pixel offset. Each layout pass scraps every child, recomputes page and cell sizes from
 * the current size, and attaches only the cells that overlap the view; scrolling clamps the offset
 * and then repeats that pass.
 */
package com.sdk.lib.ui.abs.manager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid of rows x columns per page, the pages side by side and scrolled horizontally.
 */
public class HorizontalPageLayoutManager extends RecyclerView.LayoutManager {

    private final int rows;
    private final int columns;
    private int offsetX;
    private int totalWidth;

    public HorizontalPageLayoutManager(int rows, int columns) {
        this.rows = Math.max(1, rows);
        this.columns = Math.max(1, columns);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = getItemCount();
        if (count == 0) {
            offsetX = 0;
            totalWidth = 0;
            return;
        }
        int pageWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int cellWidth = pageWidth / columns;
        int cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / rows;
        int perPage = rows * columns;
        // Ceiling division: 10 items at 2 rows by 3 columns (6 per page) give 2 pages.
        int pages = (count + perPage - 1) / perPage;
        totalWidth = pages * pageWidth;
        // Keeps the offset within the last page when the item count or the size shrinks.
        offsetX = Math.min(offsetX, Math.max(0, totalWidth - pageWidth));
        for (int i = 0; i < count; i++) {
            int page = i / perPage;
            // Item 7 with 3 columns and 6 per page lands on page 1, row 0, column 1.
            int row = (i % perPage) / columns;
            int col = i % columns;
            int left = getPaddingLeft() + page * pageWidth + col * cellWidth - offsetX;
            if (left + cellWidth < 0 || left > getWidth()) continue;
            View child = recycler.getViewForPosition(i);
            addView(child);
            // Reporting all but one cell as used limits the child to one cell's width and height.
            measureChildWithMargins(child, getWidth() - cellWidth, getHeight() - cellHeight);
            int top = getPaddingTop() + row * cellHeight;
            layoutDecoratedWithMargins(child, left, top, left + cellWidth, top + cellHeight);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int pageWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int target = Math.max(0, Math.min(offsetX + dx, Math.max(0, totalWidth - pageWidth)));
        // Returning only the distance used tells RecyclerView when an edge is reached; at either
        // end it is 0.
        int consumed = target - offsetX;
        offsetX = target;
        onLayoutChildren(recycler, state);
        return consumed;
    }
}
