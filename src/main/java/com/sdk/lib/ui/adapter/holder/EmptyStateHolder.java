/*
 * View holder for a status footer whose title can be switched among the no-data, no-network and
 * loading texts; binding and refresh leave it unchanged.
 */
package com.sdk.lib.ui.adapter.holder;

import android.content.Context;
import android.view.View;

import com.sdk.cloud.PlayerResources;
import com.sdk.lib.ui.abs.AbsViewHolder;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.widgets.FooterLoadingView;

public class EmptyStateHolder extends AbsViewHolder {
    /**
     * Set by initView; the show methods change the title only when this is a FooterLoadingView and
     * do nothing otherwise, including while it is null.
     */
    View view;

    public EmptyStateHolder(View itemView) {
        super(itemView);
    }

    public void showNoData() {
        if (view != null && view instanceof FooterLoadingView) {
            ((FooterLoadingView) view).setTitle(PlayerResources.ResString
                    .string_fpsdk_hint_error_loading_nodata);
        }
    }

    public void showNoNet() {
        if (view != null && view instanceof FooterLoadingView) {
            ((FooterLoadingView) view).setTitle(PlayerResources.ResString
                    .string_fpsdk_hint_error_loading_nonet);
        }
    }

    public void showLoading() {
        if (view != null && view instanceof FooterLoadingView) {
            ((FooterLoadingView) view).setTitle(PlayerResources.ResString
                    .string_fpsdk_title_loading_loading);
        }
    }

    @Override
    protected void initView(View view, Object... args) {
        // Keeping the item view here lets the show methods reach it after construction.
        this.view = view;
    }

    @Override
    public void bindData(Context context, ListItem item, View.OnClickListener clickListener) {

    }

    @Override
    public void refresh() {
    }

}
