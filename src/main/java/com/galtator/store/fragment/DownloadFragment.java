/*
 * Hosts a two-page pager of download lists, one page for type 401 and one for type 402, and
 * reports each page shown to statistics. BaseTabFragment drives the hooks: initTitles reads the
 * arguments, initViews finds the tab layout and pager, bindListeners adds the titles and pages,
 * and onActivityCreated selects the default page. An item action on the 401 page is kept in
 * pendingTab, and showing a different page later calls that page's onDeleted. The caller's source
 * is used only for the first statistics report and 400 for every later one.
 */
package com.galtator.store.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ddmnq.store.R;
import com.galtator.store.activity.BaseActivity;
import com.galtator.store.helper.StatisticsHelper;
import com.galtator.store.listeners.ItemActionListener;
import com.galtator.store.support.TabIndicatorUtils;

public class DownloadFragment extends BaseTabFragment implements ItemActionListener {
    /**
     * Page to select first, taken from the "defaultTab" argument.
     */
    private int tabIndex;
    private int fragmentType;
    private int sourceFrom;
    /**
     * Page and position of the last item action on the 401 page; set in onItemAction and read in
     * onPageShown.
     */
    private Pair<AdviseFragmentFactory, Integer> pendingTab;
    /**
     * Type of the last reported tab, -1 until reportTab has run once; it picks between sourceFrom
     * and 400.
     */
    private int lastTabType = -1;

    /**
     * The keys written here are the ones initTitles reads back.
     */
    public static Bundle buildArguments(int type, int from, int defaultTab) {
        Bundle arguments = new Bundle();
        arguments.putInt("defaultTab", defaultTab);
        arguments.putInt("type", type);
        arguments.putInt("from", from);
        return arguments;
    }

    public static DownloadFragment newInstance(Bundle arg) {
        DownloadFragment fragment = new DownloadFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_download, container, false);
    }

    @Override
    protected void initTitles() {
        // Missing keys fall back to page 0, type 0 and source 400.
        tabIndex = getArguments().getInt("defaultTab", 0);
        fragmentType = getArguments().getInt("type", 0);
        sourceFrom = getArguments().getInt("from", 400);
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
    }

    @Override
    public void onItemAction(BaseFragment fragment, int pos) {
        if (fragment instanceof AdviseFragmentFactory) {
            // Only the 401 page records a pending action; actions from other pages are ignored.
            if (fragment.getType() == 401) {
                pendingTab = new Pair<>((AdviseFragmentFactory) fragment, pos);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves key handling to the caller.
        return false;
    }

    @Override
    protected void initViews() {
        tabLayout = (TabLayout) getView().findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
    }

    @Override
    protected void bindListeners() {
        // Titles and pages are added in the same order, so position 0 is type 401 and position 1
        // is type 402; reportTab depends on this mapping.
        tabTitles.add(new Pair<>(activity.getString(R.string.already_finish), 401));
        tabTitles.add(new Pair<>(activity.getString(R.string.downloading), 402));

        Bundle arguments = AdviseFragmentFactory.createArguments(401, 401);
        pagerAdapter.addPage(AdviseFragmentFactory.class, arguments);

        Bundle arguments1 = AdviseFragmentFactory.createArguments(402, 402);
        pagerAdapter.addPage(AdviseFragmentFactory.class, arguments1);
        // Notifying before setupWithViewPager lets the tab layout read both pages when it builds
        // its tabs.
        pagerAdapter.notifyDataSetChanged();
        tabLayout.setupWithViewPager(viewPager);

        TabIndicatorUtils.setTabSpacing(tabLayout, -2);
    }

    @Override
    protected void onPageSelected(int position) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fails fast when the fragment was built without arguments.
        if (getArguments() == null) {
            throw new NullPointerException("Arguments is null!!!");
        }
        viewPager.setCurrentItem(tabIndex);
        // Tab 0 is reported directly here, because moving a pager to the page it already shows
        // raises no page change.
        if (tabIndex == 0) {
            reportTab(0);
        }
        setPageListener(this);
    }


    @Override
    protected void onPageShown(int position) {
        super.onPageShown(position);
        reportTab(position);
        BaseFragment item = pagerAdapter.getFragment(position);
        // A page that has already resumed reloads through loadData(false) each time it is shown; a
        // page not yet resumed is left to start on its own.
        if (item != null && item instanceof AdviseFragmentFactory) {
            if (item.hasResumed) {
                (((AdviseFragmentFactory) item)).loadData(false);
            }
        }
        // Leaving the page of the pending action calls its onDeleted; for example, an action on
        // page 0 followed by showing page 1 calls onDeleted on the 401 page, while showing page 0
        // again does nothing.
        if (pendingTab != null && position != pendingTab.second) {
            AdviseFragmentFactory first = pendingTab.first;
            if (first != null) {
                first.onDeleted();
            }
        }
    }

    /**
     * Position 1 maps to type 402 and every other position to 401, matching the order set in
     * bindListeners.
     */
    public void reportTab(int position) {
        int tab;
        switch (position) {
            case 1:
                tab = 402;
                break;
            default:
                tab = 401;
        }
        BaseActivity activity = lastTabType != -1 ? this.activity : this.activity;
        // Example: opened with from 7, the first call logs (401, 7); every later call logs source
        // 400 because lastTabType is no longer -1.
        int from = lastTabType != -1 ? 400 : sourceFrom;
        StatisticsHelper.logEvent(activity, tab, from);
        lastTabType = tab;
    }
}
