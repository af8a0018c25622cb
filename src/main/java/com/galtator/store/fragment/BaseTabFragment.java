/*
 * Hosts child page fragments in a ViewPager linked to a TabLayout. TabPagerAdapter forwards page
 * scroll, selection and scroll-state events to the abstract hooks and to onPageShown(), which
 * reloads a shown child that is logged out or is an empty list. loadPage() passes network and
 * login changes to every resumed child. Reselecting a tab can scroll a list child back to the top,
 * using the tap times kept in tabClickTimes.
 */
package com.galtator.store.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galtator.store.adapter.BasePagerAdapter;
import com.galtator.store.api.NetworkStateHelper;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.listeners.ItemActionListener;
import com.galtator.store.listeners.ItemSelectListener;
import com.galtator.store.listeners.OnTabChangeListener;
import com.galtator.store.support.SnackbarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for tab hosts. onActivityCreated() calls initTitles, initViews, setupViewPager and bindListeners in that
 * order, so tabTitles exists before initTitles and pagerAdapter exists before bindListeners.
 */
public abstract class BaseTabFragment extends BaseFragment implements OnTabChangeListener {
    protected List<Pair<String, Integer>> tabTitles;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    protected TabPagerAdapter pagerAdapter;
    protected View contentView;
    protected ItemActionListener pageListener2;
    /**
     * Latest tap time in milliseconds for each tab; only onTabReselected() compares against it.
     */
    private Map<TabLayout.Tab, Long> tabClickTimes = new HashMap<>();
    protected boolean initialized = false;


    protected abstract void initTitles();

    protected abstract void onPageScrolled(int i, float v, int diff);

    @Override
    protected void onVisibilityChanged(int networkType, boolean loggedIn, boolean force) {

    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (null != viewPager) viewPager.setCurrentItem(tab.getPosition());
        // Records this tap so a second tap within 1000 ms, handled in onTabReselected(), scrolls to the top.
        tabClickTimes.put(tab, System.currentTimeMillis());
        SnackbarHelper.dismiss();
    }

    @Override
    public void createViews(ViewGroup container) {
    }

    public void onInfoUpdated(BaseInfo info) {

    }

    /**
     * Does nothing until initViews() has set tabLayout.
     */
    public void setOnTabChangeListener(OnTabChangeListener listener) {
        if (null != tabLayout) tabLayout.setOnTabSelectedListener(listener);
    }

    public void setPageListener(ItemActionListener listener) {
        this.pageListener2 = listener;
    }

    @Override
    public void updateList(List<? extends BaseInfo> infos) {

    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void adjustLayout() {
    }

    @Override
    public int getLayoutType() {
        return -1;
    }

    public void clearPageListener2() {
        this.pageListener2 = null;
    }

    /**
     * Keeps one page on each side of the current one; does nothing if initViews() left viewPager
     * null.
     */
    protected void setupViewPager() {
        if (null != viewPager) {
            viewPager.setOffscreenPageLimit(1);
            pagerAdapter = new TabPagerAdapter(activity, viewPager, getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
        }
    }


    protected abstract void initViews();


    /**
     * Passes the change to each resumed child, then to this fragment's onVisibilityChanged();
     * nothing happens before resume or with no pages.
     */
    @Override
    public void loadPage(int networkType, boolean loggedIn, boolean force) {
        if (hasResumed && null != pagerAdapter && pagerAdapter.getCount() != 0) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                BaseFragment fragment = pagerAdapter.getFragment(i);
                if (null != fragment && fragment.hasResumed) {
                    fragment.loadPage(networkType, loggedIn, force);
                }
            }
            onVisibilityChanged(networkType, loggedIn, force);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    protected abstract void bindListeners();

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // An untracked tab reads as 0, so its first reselect never scrolls.
        long previous = tabClickTimes.containsKey(tab) ? tabClickTimes.get(tab) : 0;
        // a second tap within a second scrolls the page back to the top
        if (System.currentTimeMillis() - previous < 1000) {
            scrollToTop(tab);
        }
        // The time is recorded again on each reselect, so every tap within a second of the
        // previous one scrolls again.
        tabClickTimes.put(tab, System.currentTimeMillis());
        SnackbarHelper.dismiss();
    }

    protected abstract void onPageSelected(int i);

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        tabTitles = new ArrayList<>();
        initTitles();
        initViews();
        setupViewPager();
        bindListeners();
        setOnTabChangeListener(this);
    }

    /**
     * For a JumpFragment page, the fragment returned by its registerScrollListener() is used
     * instead. Only a non-empty BaseListFragment is scrolled to position 0, and its status
     * listener is then dismissed.
     */
    public void scrollToTop(TabLayout.Tab tab) {
        BaseFragment fragment = null;
        if (null != pagerAdapter && null != tab) {
            fragment = pagerAdapter.getFragment(tab.getPosition());
            if (fragment instanceof JumpFragment) {
                fragment = ((JumpFragment) fragment).registerScrollListener();
            }
        }
        if (null != fragment && fragment instanceof BaseListFragment) {
            BaseListFragment listFragment = (BaseListFragment) fragment;
            if (listFragment.isEmpty()) return;
            RecyclerView recyclerView = listFragment.getRecyclerView();
            if (null != recyclerView) recyclerView.scrollToPosition(0);
            ItemSelectListener listener = listFragment.getStatusListener();
            if (null != listener) listener.onDismiss();
        }
    }

    protected void onPageShown(int pos) {
        if (hasResumed && null != pagerAdapter && pagerAdapter.getCount() != 0) {
            BaseFragment fragment = pagerAdapter.getFragment(pos);
            if (null == fragment) return;
            // Reloads when the child is not logged in or is an empty list. The connection state
            // goes in as loggedIn, and force stays false, so an empty list loads when shown online.
            if (!fragment.loggedIn || (fragment instanceof BaseListFragment && ((BaseListFragment) fragment).isEmpty()))
                fragment.loadPage(NetworkStateHelper.getInstance().getNetworkType(), NetworkStateHelper.getInstance().isNetworkConnected(), false);
            // onDataEmpty() runs for every shown child, whether or not it reloaded.
            fragment.onDataEmpty();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Releases the pages before super.onDestroy().
        if (null != pagerAdapter) pagerAdapter.release();
        clearPageListener2();
        tabClickTimes.clear();
        tabTitles.clear();
        super.onDestroy();
    }

    /**
     * Routes the base pager's callbacks back into this fragment.
     */
    class TabPagerAdapter extends BasePagerAdapter {

        public TabPagerAdapter(Activity activity, ViewPager viewPager, android.support.v4.app.FragmentManager fm) {
            super(activity, viewPager, fm);
        }

        @Override
        protected void initFragment(BaseFragment fragment, int pos) {
            // Lets an outside listener set up each page fragment together with its position.
            if (null != pageListener2) pageListener2.onItemAction(fragment, pos);
        }

        @Override
        public void onPageScrolled(int i, float v, int diff) {
            BaseTabFragment.this.onPageScrolled(i, v, diff);
        }

        @Override
        protected String getTitle(int position) {
            // Titles repeat by position modulo the title count: with 3 titles, position 4 shows
            // title 1.
            return tabTitles.get(position % tabTitles.size()).first;
        }

        @Override
        protected void onSelected(int i) {
            SnackbarHelper.dismiss();
            BaseTabFragment.this.onPageSelected(i);
        }

        @Override
        protected void onScrollStateChanged(int pos) {
            // A scroll-state event for a position is treated as that page being shown.
            BaseTabFragment.this.onPageShown(pos);
        }
    }
}
