package com.sdk.lib.ui.abs.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives the offsets of an item at an adapter position.
 */
public interface ItemOffsetProvider {

    void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state, int position);
}
