/*
 * Hands each item's offset computation to the OffsetCallback given at construction. With a null
 * callback, the offsets stay as the base getItemOffsets left them. The spacing and adapter fields
 * are not read here.
 */
package com.galtator.store.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtator.store.adapter.BaseListAdapter;

public class CallbackItemDecoration extends AbstractSpacingDecoration {
    OffsetCallback callback;

    public CallbackItemDecoration(int spacing, BaseListAdapter adapter, OffsetCallback callback) {
        super(spacing, adapter);
        this.callback = callback;
    }

    @Override
    protected void computeOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state,
                                  int position) {
        if (null != callback)
            callback.computeOffsets(outRect, view, parent, state, position);
    }
}
