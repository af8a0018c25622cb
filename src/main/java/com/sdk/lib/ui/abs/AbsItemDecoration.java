/*
 * RecyclerView decoration that zeroes each item's offsets and then lets an optional
 * ItemOffsetProvider set them, passing the child's adapter position. The spacing and adapter are
 * kept for subclasses, which must supply the delegate or offsets stay zero.
 */
package com.sdk.lib.ui.abs;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sdk.lib.ui.abs.decoration.ItemOffsetProvider;
import com.sdk.lib.ui.adapter.BaseRecyclerAdapter;

public abstract class AbsItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Cell间隔
     */
    protected int spacing;
    protected BaseRecyclerAdapter adapter;
    protected ItemOffsetProvider delegate;

    public AbsItemDecoration(int aSpacing, BaseRecyclerAdapter adapter) {
        this.spacing = aSpacing;
        this.adapter = adapter;
    }

    protected ItemOffsetProvider getDelegate() {
        return delegate;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(rect, view, recyclerView, state);
        // This can be RecyclerView.NO_POSITION for a view being removed, and the delegate receives
        // it unchanged.
        int position = recyclerView.getChildAdapterPosition(view);
        if (getDelegate() != null) {
            getDelegate().getItemOffsets(rect, view, recyclerView, state, position);
        }
    }
}
