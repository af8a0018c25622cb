/*
 * Pager adapter that keeps a list of (title, Integer) pairs and answers page titles from it;
 * BaseTabFragment creates it and clears it through clearTitles. Only the String half of each pair
 * is read here.
 */
package com.sdk.lib.ui.tabs;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Pair;

import com.sdk.lib.ui.adapter.BasePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 有tab的fragment用的adapter.
 */
public class TitlePagerAdapter extends BasePagerAdapter {

    private List<Pair<String, Integer>> titles = new ArrayList<>();

    public TitlePagerAdapter(Activity hostActivity, ViewPager viewPager, FragmentManager manager) {
        super(hostActivity, viewPager, manager);
    }

    public void addTitle(Pair<String, Integer> title) {
        if (titles == null) {
            titles = new ArrayList<>();
        }
        titles.add(title);
    }

    public void clearTitles() {
        if (titles != null) {
            titles.clear();
        }
    }

    @Override
    protected String getTitle(int position) {
        // The modulo wraps positions past the list: with 3 titles, position 4 gives the title at
        // index 1. With an empty list, % 0 throws ArithmeticException.
        return titles.get(position % titles.size()).first;
    }

}
