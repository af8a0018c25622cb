/*
 * Feeds a ViewPager with fragments described by FragmentInfo entries that callers append through
 * addPage, and passes page changes on to a PageSwitchListener. The constructor registers the
 * adapter as the pager's page change listener, and release removes it and drops the listener.
 * instantiateItem caches the fragment it gets from the base adapter in the entry's presenter
 * field, and destroyItem clears that cache. getItem builds a new fragment from the entry's class
 * and arguments whenever nothing is cached.
 */
package com.sdk.lib.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.sdk.lib.ui.abs.dialog.BaseFragment;
import com.sdk.lib.ui.fragmentinfo.FragmentInfo;

import java.util.ArrayList;

/**
 *  this class is a PagerAdapter
 *  the BasePagerAdapter use to load fragment When need to display multiple fragment
 * @annotation  {@link BaseFragment} as a parameter to get
 * @note   {@link #addPage(Class, Bundle)}
 */

public abstract class BasePagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * Pages keep insertion order, and the positions the pager passes in index straight into this
     * list.
     */
    private ArrayList<FragmentInfo> pages = new ArrayList<>();
    private Context context;
    private ViewPager viewPager;
    /**
     * Last selected position, passed as lastPage to onPageSwitched; it starts at 0 even before any
     * page has been selected.
     */
    private int currentPosition = 0;
    private PageSwitchListener listener;

    public BasePagerAdapter(Activity context, ViewPager viewPager, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        // The base class returns the fragment the FragmentManager already holds for this position
        // or, failing that, calls getItem; the result is cached, so the listener only hears about
        // instantiation while the cache is empty.
        FragmentInfo info = pages.get(position);

        if (info == null || info.presenter == null) {
            info.presenter = (BaseFragment) super.instantiateItem(viewGroup, position);

            if (listener != null) listener.onItemInstantiated(info.presenter, position);
        }
        return info.presenter;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the cached reference is cleared, so the next instantiateItem for this position asks
        // the base class again and fires onItemInstantiated again.
        if (object != null) {
            FragmentInfo info = pages.get(position);
            info.presenter = null;
        }
    }

    public void setPageSwitchListener(PageSwitchListener listener) {
        this.listener = listener;
    }

    public void addPage(Class<?> pageClass, Bundle args) {
        FragmentInfo pageInfo = new FragmentInfo();
        pageInfo.fragmentClass = pageClass;
        pageInfo.args = args;
        pages.add(pageInfo);
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public void onPageSelected(int position) {
        // Example: moving from page 0 to page 2 reports onPageSwitched(0, 2), then currentPosition
        // becomes 2 for the next switch.
        if (listener != null) {
            listener.onPageSwitched(currentPosition, position);
        }
        currentPosition = position;
    }

    @Override
    public Fragment getItem(int position) {
        return getPageView(position);
    }

    public void release() {
        if (viewPager != null)
            viewPager.removeOnPageChangeListener(this);
        listener = null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitle(position);
    }

    protected abstract String getTitle(int currentIndex);


    public BaseFragment getPageView(int position) {

        if (pages == null) {
            return null;
        }
        // Positions at or past the page count yield null rather than an exception.
        if (getCount() <= 0 || position >= pages.size()) {
            return null;
        }
        FragmentInfo info = this.pages.get(position);
        // A fragment built here is not stored; instantiateItem caches it once the base class
        // returns it.
        if (info.presenter == null) {
            return (BaseFragment) BaseFragment.instantiate(context, info.fragmentClass.getName(), info.args);
        }
        return info.presenter;

    }

    public interface PageSwitchListener {
        void onPageSwitched(int lastPage, int currentPage);

        void onItemInstantiated(BaseFragment payList, int position);
    }

}
