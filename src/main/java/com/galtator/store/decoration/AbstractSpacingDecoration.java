package com.galtator.store.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtator.store.adapter.BaseListAdapter;

public abstract class AbstractSpacingDecoration extends RecyclerView.ItemDecoration {
    protected int spacing;
    protected BaseListAdapter adapter;

    public AbstractSpacingDecoration(int spacing, BaseListAdapter adapter) {
        this.spacing = spacing;
        this.adapter = adapter;
    }



    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The base call zeroes outRect, so subclasses only need to set the sides they use.
        super.getItemOffsets(outRect, view, parent, state);
        // Whatever parent.getChildAdapterPosition(view) returns is passed on unchecked; ItemSpacingDecoration returns
        // early when it is negative.
        int position = parent.getChildAdapterPosition(view);
        computeOffsets(outRect, view, parent, state, position);
    }

    /**
     * Computes the offsets of the item at the given position.
     */
    protected abstract void computeOffsets(
            Rect outRect,
            View view,
            RecyclerView parent,
            RecyclerView.State state,
            int position);
}
