/*
 * Lets the caller supply offset logic that CallbackItemDecoration runs for each item position.
 */
package com.galtator.store.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OffsetCallback {
  void computeOffsets(
      Rect outRect, View view, RecyclerView parent, RecyclerView.State state, int position);
}
