/*
 * Item decoration that adds space below items when the adapter uses one particular layout.
 * RecyclerView offset queries reach applyOffset through a delegate, and the paddings are sized in
 * dp from the adapter's context.
 */
package com.sdk.cloud.decor;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sdk.lib.ui.abs.AbsItemDecoration;
import com.sdk.lib.ui.abs.decoration.ItemOffsetProvider;
import com.sdk.lib.ui.adapter.BaseRecyclerAdapter;
import com.sdk.lib.util.DisplayUtil;

public class PaddingDecoration extends AbsItemDecoration {

    /**
     * Field initializers run after the superclass constructor, so these start from the inherited
     * spacing and keep it when the adapter, its config or its context is null.
     */
    int topPadding = spacing;
    int bottomPadding = spacing;
    int gap = 1;

    public PaddingDecoration(int space, BaseRecyclerAdapter adapter) {
        super(space, adapter);
        if (adapter != null && adapter.getConfig() != null && adapter.getConfig().getContext() != null) {
            topPadding = DisplayUtil.dpToPx(adapter.getConfig().getContext(), 10.0F);
            gap        = DisplayUtil.dpToPx(adapter.getConfig().getContext(), 1.0F);
            bottomPadding = DisplayUtil.dpToPx(adapter.getConfig().getContext(), 16.0F);
        }
    }

    @Override
    protected ItemOffsetProvider getDelegate() {
        return new ItemOffsetProvider() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state, int position) {
                applyOffset(outRect, view, parent, state, position);
            }
        };
    }

    public void applyOffset(Rect outRect, View view, RecyclerView parent, RecyclerView.State state, int position) {
        // Negative positions get no offset. Only layout -6001 receives a bottom offset, equal to
        // topPadding (10dp when sized from a context).
        if (position < 0) return;
        if (adapter.getItemLayout() == -6001) {
            outRect.bottom = topPadding;
        }
    }
}
