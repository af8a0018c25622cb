/*
 * Defines the two sides of a list screen, which BaseRecyclerFragment implements as ListView2.
 * ListView2 gives a ListPresenter event reporting, toasts, item removal, favorite updates, adapter
 * and decoration factories, load-state display, and the view's Handler and Context. ListPresenter
 * adds showItems, which takes a Context and a list of ListItem.
 */
package com.sdk.lib.ui.contract;

import android.content.Context;
import android.os.Handler;

import com.sdk.lib.ui.abs.AbsItemDecoration;
import com.sdk.lib.ui.abs.ToggleCallback;
import com.sdk.lib.ui.abs.ViewHost;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.adapter.BaseRecyclerAdapter;

import java.util.List;

public class ListContract {
    public interface ListView2 extends ViewHost<ListContract.ListPresenter> {

        void trackEvent(String path, String page, String aid);

        void showToast(String msg);

        boolean isDownloadHidden();

        void removeItems(List<ListItem> items);

        void setFavorite(boolean shouldAdd, ListItem item);

        BaseRecyclerAdapter createAdapter();
        
        ListItem getItem();

        Handler getHandler();

        /**
         * BaseRecyclerFragment treats this int as a footer state and forwards it to
         * notifyItemChanged.
         */
        void onScrollState(int position);

        void showLoadState(int state);

        void showLoading();

        AbsItemDecoration createItemDecoration();

        Context getContext();
    }

    public interface ListPresenter<T> extends ToggleCallback<ListContract.ListView2> {
        void showItems(Context context, List<ListItem> items);
    }
}
