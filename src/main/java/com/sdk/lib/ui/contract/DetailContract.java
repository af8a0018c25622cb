/*
 * Contract for a tabbed detail screen: BaseTabFragment implements DetailView, calling readArgs,
 * bindViews and loadTabs in that order.
 */
package com.sdk.lib.ui.contract;

import com.sdk.lib.ui.abs.ToggleCallback;
import com.sdk.lib.ui.abs.ViewHost;

public class DetailContract {

    public interface DetailPresenter extends ToggleCallback<DetailContract.DetailView> {

    }

    public interface DetailView<T> extends ViewHost<DetailContract.DetailPresenter> {

        void loadTabs();

        void bindViews();

        void readArgs();
    }
}
