/*
 * A recycler list page whose loading runs through a ListPresenter that onCreate creates and
 * attaches to the fragment. A host supplies a ContextHandler, which onCreate calls, and an
 * ItemUpdateListener, which is called on favorite changes. onLoadMore sets the presenter's checked
 * flag to true, while onResumeLoad and onAttachContext set it to false. onPageEmpty resets the
 * presenter and releases the adapter.
 */
package com.sdk.cloud.ui.appdetail;

import android.content.Context;
import android.os.Bundle;

import com.sdk.cloud.adapter.AppListAdapter;
import com.sdk.cloud.callback.ContextHandler;
import com.sdk.cloud.callback.ItemUpdateListener;
import com.sdk.cloud.decor.PaddingDecoration;
import com.sdk.cloud.helper.ScheduleUtils;
import com.sdk.cloud.presenter.ListPresenter;
import com.sdk.lib.network.NetworkUtil;
import com.sdk.lib.ui.abs.AbsItemDecoration;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.adapter.BaseRecyclerAdapter;
import com.sdk.lib.ui.contract.ListContract;
import com.sdk.lib.ui.tabs.BaseRecyclerFragment;
import com.sdk.lib.util.DisplayUtil;

import java.util.List;

/**
 * 应用列表页
 */
public class AppListFragment extends BaseRecyclerFragment {
    /**
     * Called once from onCreate, so it must be set before then to have any effect.
     */
    protected ContextHandler contextHandler;
    /**
     * Told of each favorite change; it may stay null.
     */
    protected ItemUpdateListener itemUpdateListener;
    public AppListFragment() {
    }

    public static AppListFragment newInstance(Bundle args) {
        AppListFragment fragment = new AppListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setContextHandler(ContextHandler handler) {
        contextHandler = handler;
    }
    
    public void setItemUpdateListener(ItemUpdateListener listener){
    	itemUpdateListener=listener;
    }

    @Override
    public int getPageCode() {
        // The page code is derived from the "type" argument through ScheduleUtils; fromType holds
        // the same value only once readArgs has run, after onCreate has chosen the loader.
        return ScheduleUtils.getCode(getColumnCount());
    }

    @Override
    public void removeItems(List<ListItem> items) {
        // Forwards the items to the presenter's showItems; nothing happens when there is no
        // presenter.
        if (getPresenter2() != null) ((ListContract.ListPresenter) getPresenter2()).showItems(getContext(), items);
    }

    @Override
    public void onPrepared() {
        // The first load starts once the views exist, and again on resume while the list is empty.
        if (isEmpty2()) onAttachContext(getContext());
    }

    @Override
    public void onResult(int resultCode, boolean b) {
        // Reloads only when the content view exists and the network is connected; the post runs
        // onResumeLoad after the current message on the UI thread.
        if (getContentView() != null && NetworkUtil.getInstance(getContext()).isConnected()){
            getContentView().post(new Runnable() {
                @Override
                public void run() {
                    onResumeLoad();
                }
            });
        }
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        return new AppListAdapter(getContext(), this, fromType, pageTypeValue, pageTitle, getRecyclerView());
    }

    @Override
    public void onFavoriteChanged(boolean b, ListItem item) {
        // When an item loses favorite status under the -6001 type, the list scrolls down by one
        // pixel before the listener is told.
        if (!b && getFromType() == -6001) scrollBy(0, 1);
        if(itemUpdateListener!=null){
        	itemUpdateListener.onItemUpdated(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is not kept in a field; the other methods reach it through getPresenter2.
        ListPresenter _presenter = new ListPresenter(getActivity());
        _presenter.attachView(this);
        // No view exists yet, so if this reaches this fragment's onAttachContext, that call
        // returns early.
        if (contextHandler != null) contextHandler.handle(getContext());
    }

    @Override
    public AbsItemDecoration createItemDecoration() {
        // 5 dp converted to pixels, e.g. 10 px at density 2.
        return new PaddingDecoration(DisplayUtil.dp2px(getContext(), 5.0F), getAdapterRef());
    }

    @Override
    protected void onLoadMore() {
        if (getPresenter2() != null) getPresenter2().setChecked(true);
    }

    @Override
    public void onResumeLoad() {
        if (getPresenter2() != null) getPresenter2().setChecked(false);
    }

    @Override
    public void onAttachContext(Context context) {
        // Returns early when detached or before the views exist (as from onCreate); checked is
        // reset before the base class handles the context.
        if (!isAdded() || getView() == null) return;
        getPresenter2().setChecked(false);
        super.onAttachContext(context);
    }
    
    @Override
    public void onPageEmpty() {
    	// The base handling runs first; the presenter reset and the adapter release are each
    	// skipped when null.
    	super.onPageEmpty();
    	if(getPresenter2()!=null){
    		getPresenter2().reset();
    	}
    	if(adapter!=null){
    		adapter.release();
    	}
    }
    
}
