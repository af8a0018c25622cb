/*
 * Keeps an ordered list of fragment pages for a ViewPager and caches each fragment once the pager
 * has attached it. addPage and insertPage record a fragment class with its arguments.
 * instantiateItem returns the cached fragment, or lets FragmentPagerAdapter supply one through
 * getItem → getFragment and then runs initFragment on it, while destroyItem clears the cache. The
 * constructor registers the adapter as the pager's page listener, which release() undoes, and page
 * events are passed to the abstract hooks.
 */
package com.galtator.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.galtator.store.fragment.BaseFragment;

import java.util.ArrayList;

public abstract class BasePagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private Context context;
    private ArrayList<com.galtator.store.adapter.BasePagerAdapter.PageEntry> entries = new ArrayList<>();

    public BasePagerAdapter(Activity ctx, ViewPager pager, FragmentManager fm) {
        super(fm);
        this.context = ctx;
        this.viewPager = pager;
        this.viewPager.addOnPageChangeListener(this);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageEntry entry = entries.get(position);
        if (entry != null && entry.fragment != null) {
            return entry.fragment;
        }
        // FragmentPagerAdapter reuses a fragment already held by the FragmentManager, or calls
        // getItem. initFragment runs each time a fragment is newly cached here.
        entry.fragment = (BaseFragment) super.instantiateItem(container, position);
        initFragment(entry.fragment, position);
        return entry.fragment;
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        // Passes the pager's scroll state to onSelected.
        onSelected(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The superclass detaches the fragment. Clearing the cache makes the next call to
        // instantiateItem(container, position) attach it again and initialise it.
        super.destroyItem(container, position, object);
        if (object != null) {
            PageEntry entry = entries.get(position);
            entry.fragment = null;
        }
    }

    protected abstract void initFragment(BaseFragment fragment, int position);

    public void addPage(Class<?> fragment, Bundle args) {
        com.galtator.store.adapter.BasePagerAdapter.PageEntry entry = new com.galtator.store.adapter.BasePagerAdapter.PageEntry();
        entry.fragmentClass = fragment;
        entry.args = args;
        entries.add(entry);
    }

    public void insertPage(Class<?> fragment, Bundle args, int position) {
        PageEntry entry = new PageEntry();
        entry.fragmentClass = fragment;
        entry.args = args;
        // Inserting shifts the entries at and after position, with their cached fragments, up by
        // one.
        entries.add(position, entry);
    }

    @Override
    public int getCount() {
        return entries == null ? 0 : entries.size();
    }

    @Override
    public void onPageSelected(int position) {
        // Passes the selected position to onScrollStateChanged.
        onScrollStateChanged(position);
    }

    public abstract void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public void release() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitle(position);
    }

    protected abstract String getTitle(int position);

    protected abstract void onSelected(int position);

    protected abstract void onScrollStateChanged(int state);

    public BaseFragment getFragment(int position) {
        if (entries == null) {
            return null;
        }
        // Out-of-range positions return null. An uncached entry gets a new instance built from its
        // class name and args. That instance is not stored here; only instantiateItem caches
        // fragments.
        if (getCount() > 0 && position < entries.size()) {
            PageEntry entry = entries.get(position);
            if (entry.fragment == null) {
                return (BaseFragment) BaseFragment.instantiate(
                        context,
                        entry.fragmentClass.getName(), entry.args);
            } else {
                return entry.fragment;
            }
        }
        return null;
    }

    /**
     * One page: the class and arguments used to build it, and the fragment currently attached for
     * it, or null.
     */
    class PageEntry {
        public BaseFragment fragment;
        public Class<?> fragmentClass;
        public Bundle args;
    }
}
