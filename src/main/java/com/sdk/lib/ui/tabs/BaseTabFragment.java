/*
 * Base fragment for a tabbed screen in which a ViewPager with a TitlePagerAdapter holds child
 * fragments and a LineTabView follows it. onActivityCreated runs readArgs, then bindViews, which
 * must assign viewPager and tabView, then setupViewPager, which builds a fresh adapter, and
 * finally loadTabs, which fills it. The fragment listens for page switches and gives an empty
 * BaseRecyclerFragment page the current network type and connection state through onResult.
 * onPageEmpty, called from onDestroyView, releases the adapter and clears its titles.
 */
package com.sdk.lib.ui.tabs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.sdk.lib.network.NetworkUtil;
import com.sdk.lib.ui.abs.dialog.BaseFragment;
import com.sdk.lib.ui.adapter.BasePagerAdapter;
import com.sdk.lib.ui.contract.DetailContract;
import com.sdk.lib.ui.widgets.LineTabView;

public abstract class BaseTabFragment<T> extends BaseFragment<DetailContract.DetailPresenter>
        implements BasePagerAdapter.PageSwitchListener, DetailContract.DetailView<T> {

    protected TitlePagerAdapter pagerAdapter;
    protected ViewPager viewPager;
    protected LineTabView tabView;
    protected boolean initialized = false;

    /**
     * Returns 0 when no ViewPager is bound, which cannot be told apart from the first page.
     */
    public int getCurrentPage() {
        if(viewPager != null) {
            return viewPager.getCurrentItem();
        }
        return 0;
    }

    public void setCurrentPage(int page) {
        if(viewPager != null) {
            viewPager.setCurrentItem(page);
        }
    }

    @Override
    public Context getContext() {
        return getHostActivity();
    }

    @Override
    public Activity getHostActivity() {
        return hostActivity;
    }

    @Override
    public boolean isEmpty() {
        return isDetached();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // bindViews runs before the adapter is rebuilt and loadTabs runs after it, so only
        // loadTabs sees the new adapter.
        readArgs();
        bindViews();
        setupViewPager();
        loadTabs();
    }

    @Override
    public void onDestroyView() {
        onPageEmpty();
        super.onDestroyView();
    }

    @Override
    public void onPageSwitched(int oldPage, int newPage) {
        if (isResumed()) {
            // Returns early when no adapter exists yet or it has no pages, so getPageView is never
            // asked for a page that does not exist.
            if (pagerAdapter == null || pagerAdapter.getCount() == 0) {
                return;
            }
            BaseFragment fragment = pagerAdapter.getPageView(newPage);
            if (fragment != null && fragment instanceof BaseRecyclerFragment) {
                // Only a list page with no adapter or no rows is handed the network state, which
                // lets it start loading when first shown.
                if (((BaseRecyclerFragment)fragment).isEmpty2()) {
                    fragment.onResult(NetworkUtil.getInstance(getHostActivity()).getNetworkType(), 
                    NetworkUtil.getInstance(getHostActivity()).isConnected());
                }
            }
        }
    }

    @Override
    public void onPageEmpty() {
        if (pagerAdapter != null) {
            pagerAdapter.release();
            pagerAdapter.clearTitles();
        }
    }

    public void setupViewPager() {
        if (viewPager != null) {
            // ViewPager raises values below 1 to its default of 1, so one neighbouring page on
            // each side is still kept alive.
            viewPager.setOffscreenPageLimit(0);
            // When bindViews leaves viewPager null, no adapter is built and pagerAdapter keeps its
            // earlier value, which may be null.
            pagerAdapter = new TitlePagerAdapter(hostActivity, viewPager, getChildFragmentManager());
            pagerAdapter.setPageSwitchListener(this);
            viewPager.setAdapter(pagerAdapter);
        }
        if (tabView != null) {
            tabView.setViewPager(viewPager);
        }
    }
    
    @Override
    public void bind(DetailContract.DetailPresenter presenter) {
        this.presenter = presenter;
    }
    @Override
    public void onItemInstantiated(BaseFragment fragment, int position) {

    }
}
