/*
 * Shows the list's loading footer. It does no work in bind, and its title changes only when the
 * caller picks one of the normal, data error or network error states.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.view.View;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;
import com.sdk.lib.ui.widgets.FooterLoadingView;

public class LoadingHolder extends BaseHolder {

    /**
     * Set in initViews. The show methods check it for null and for the FooterLoadingView type
     * before use.
     */
    View rootView;

    public LoadingHolder(View itemView) {
        super(itemView);
    }

    public void showDataError() {
        // rootView is null until initViews runs, and these calls do nothing unless the root is a
        // FooterLoadingView.
        if (rootView != null && rootView instanceof FooterLoadingView) {
            ((FooterLoadingView) rootView).setTitle(R.string.list_loading_dataerror);
        }

    }

    public void showNetError() {
        // Has the same null and type checks as showDataError.
        if (rootView != null && rootView instanceof FooterLoadingView) {
            ((FooterLoadingView) rootView).setTitle(R.string.list_loading_neterror);
        }
    }

    public void showNormal() {
        // Sets the normal footer title, for example after an error has cleared.
        if (rootView != null && rootView instanceof FooterLoadingView) {
            ((FooterLoadingView) rootView).setTitle(R.string.list_loading_normal);
        }
    }

    @Override
    public void bind(Context context, BaseInfo baseInfo, View.OnClickListener itemClickListener) {
        // nothing
    }

    @Override
    protected void initViews(View view, Object... params) {
        rootView = view;
    }

    @Override
    public void reset() {
        // nothing
    }
}
