/*
 * Base holder for list cells. The constructor records the display width and then calls initView
 * with the extra arguments, before subclass field initializers run. Position checks go through
 * viewAdapter, which must be set before they are used.
 */
package com.sdk.lib.ui.abs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.adapter.BaseRecyclerAdapter;

/**
 * 列表项ViewHolder
 */
public abstract class AbsViewHolder extends RecyclerView.ViewHolder {

    private int screenWidth;
    protected BaseRecyclerAdapter viewAdapter;

    public AbsViewHolder(View view, Object... params) {
        super(view);
        screenWidth = view.getContext().getResources().getDisplayMetrics().widthPixels;
        // Values a subclass assigns in initView survive only in fields without initializers.
        initView(view, params);
    }

    public void releaseAdapter() {
        this.viewAdapter = null;
    }

    public void onDetach() {
    }

    public void onDataChanged(ListItem item) {
    }

    public abstract void bindData(Context context, ListItem item, View.OnClickListener listener);

    protected abstract void initView(View view, Object... params);

    /**
     * This relies on onDataChanged returning the item's index in viewAdapter.
     */
    protected boolean isFirstItem(ListItem item) {
        return viewAdapter.onDataChanged(item) == 0;
    }

    protected boolean isLastItem(ListItem item) {
        return viewAdapter.onDataChanged(item) == viewAdapter.getItemCount() - 1;
    }

    public abstract void refresh();

    protected int getScreenWidth() {
        return screenWidth;
    }
}
