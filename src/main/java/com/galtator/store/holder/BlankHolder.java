/*
 * Shows an empty spacer row whose background is white when colorMode is 1 and the grey background
 * colour otherwise. Its content is never bound.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.ddmnq.store.R;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.bean.BaseInfo;

public class BlankHolder extends BaseHolder {

    View rootView;
    /**
     * Stays 0 with the two-argument constructor, which gives the grey background.
     */
    private int colorMode;

    public BlankHolder(View itemView, BaseListAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    public BlankHolder(View itemView, BaseListAdapter adapter, int colorMode) {
        super(itemView);
        this.adapter = adapter;
        this.colorMode = colorMode;
    }

    @Override
    protected void initViews(View view, Object... params) {
        rootView = view;
    }

    @Override
    public void bind(Context context, BaseInfo baseInfo, View.OnClickListener itemClickListener) {
        // Only colorMode 1 gives white; any other value gives grey.
        int bgColor = colorMode == 1 ? R.color.white : R.color.grey_background;
        // Set again on every bind, so a recycled spacer takes this holder's colour.
        rootView.setBackgroundColor(ContextCompat.getColor(context, bgColor));
    }

    @Override
    public void reset() {
        // nothing
    }
}
