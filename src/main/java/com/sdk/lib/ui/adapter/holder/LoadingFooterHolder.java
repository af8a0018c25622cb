/*
 * View holder for footer rows that, on every bind, paints its view with the footer background
 * colour and ignores the bound item.
 */
package com.sdk.lib.ui.adapter.holder;

import android.content.Context;
import android.view.View;

import com.sdk.cloud.PlayerResources;
import com.sdk.lib.ui.abs.AbsViewHolder;
import com.sdk.lib.ui.abs.model.ListItem;

public class LoadingFooterHolder extends AbsViewHolder {

    View view;

    public LoadingFooterHolder(View view) {
        super(view);
    }

    @Override
    protected void initView(View view, Object... args) {
        this.view = view;
    }

    @Override
    public void bindData(Context context, ListItem item, View.OnClickListener clickListener) {

        // Relies on initView having stored the view; ContextCompat resolves the colour resource
        // against the given context.
        view.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, PlayerResources.ResColor
                .color_fpsdk_background_footerloadview));
    }

    @Override
    public void refresh() {
    }

}
