/*
 * Shows a two-page tabbed pager and logs a statistics event each time a tab is shown. The first
 * page is a PageFragment under code 1301 and the second is an AdviseFragmentFactory under code
 * 1302. initTitles unpacks the bundle that buildArguments packs, bindListeners pairs each title
 * with its page, and onActivityCreated picks the starting page. selectTab and onPageShown share
 * currentTab, so only the first logged view carries the caller's source code. onItemAction records
 * an item from a 1302 page in pendingTab, which onPageShown checks when a page is shown.
 */
package com.galtator.store.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.helper.StatisticsHelper;
import com.galtator.store.listeners.ItemActionListener;
import com.galtator.store.support.TabIndicatorUtils;

public class GiftTabFragment extends BaseTabFragment implements ItemActionListener {

    private long sid;
    /**
     * from is the source code logged with the first tab view; defaultTab is the pager index opened
     * first.
     */
    private int from, type, defaultTab = 0;
    private BaseInfo baseInfo;
    /**
     * Fragment and position last reported by onItemAction; stays null until a 1302 page reports an
     * item.
     */
    private Pair<AdviseFragmentFactory, Integer> pendingTab;

    /**
     * Code of the last logged tab, 1301 or 1302; while it is -1, selectTab logs the caller's from
     * code instead of 1300.
     */
    private int currentTab = -1;

    public static Bundle buildArguments(long sId, int from, int type, int defaultTab, BaseInfo baseInfo) {
        Bundle args = new Bundle();
        args.putInt("from", from);
        args.putInt("type", type);
        args.putLong("sid", sId);
        args.putParcelable("baseInfo", baseInfo);
        args.putInt("defaultTab", defaultTab);
        return args;
    }

    public static GiftTabFragment newInstance(Bundle args) {
        GiftTabFragment fragment = new GiftTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_viewpager, container, false);
    }

    @Override
    protected void initTitles() {
        // When a key is missing, from falls back to 200, the other numbers to 0, and baseInfo to
        // null.
        sid = getArguments().getLong("sid", 0);
        from = getArguments().getInt("from", 200);
        type = getArguments().getInt("type", 0);
        defaultTab = getArguments().getInt("defaultTab", 0);
        baseInfo = getArguments().getParcelable("baseInfo");
    }

    @Override
    protected void initViews() {
        tabLayout = (TabLayout) getView().findViewById(R.id.tab_layout);
        // 0 and 1 are TabLayout's GRAVITY_FILL and MODE_FIXED, so the two tabs share the bar
        // width.
        tabLayout.setTabGravity(0);
        tabLayout.setTabMode(1);
        viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
    }

    @Override
    protected void bindListeners() {
        // Title order must match the addPage order below: index 0 is 1301 and index 1 is 1302, the
        // same mapping that selectTab uses.
        tabTitles.add(new Pair<>(activity.getString(R.string.gift_all), 1301));
        tabTitles.add(new Pair<>(activity.getString(R.string.gift_mine), 1302));
        Bundle args = PageFragment.createArgs(sid, from, 1301, 2);
        pagerAdapter.addPage(PageFragment.class, args);
        args = AdviseFragmentFactory.createArguments(1302, from);
        pagerAdapter.addPage(AdviseFragmentFactory.class, args);
        // The adapter is notified before setupWithViewPager so the tab bar is built from both
        // pages.
        pagerAdapter.notifyDataSetChanged();
        tabLayout.setupWithViewPager(viewPager);
        TabIndicatorUtils.setTabSpacing(tabLayout, -2);
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    protected void onPageSelected(int state) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() == null) {
            throw new NullPointerException("Arguments is null!!!");
        }
        viewPager.setCurrentItem(defaultTab);
        // Only index 0 is logged directly here; any other defaultTab is logged when onPageShown
        // reports that page.
        if (defaultTab == 0) {
            selectTab(0);
        }
        setPageListener(this);
    }

    @Override
    protected void onPageShown(int position) {
        super.onPageShown(position);
        selectTab(position);
        BaseFragment currentFragment = pagerAdapter.getFragment(position);
        // Reloads a 1302 page when it is shown again, but only after it has resumed at least once.
        if (currentFragment != null && (currentFragment instanceof AdviseFragmentFactory) && currentFragment.hasResumed) {
            ((AdviseFragmentFactory) currentFragment).loadData(false);
        }
        if (pendingTab != null) {
            // With a stored position of 1, showing page 0 calls onDeleted on the stored fragment
            // and showing page 1 does not.
            if (position != pendingTab.second && null != pendingTab.first) {
                pendingTab.first.onDeleted();
            }
        }
    }

    public void selectTab(int position) {
        int type;
        switch (position) {
            case 1:
                type = 1302;
                break;
            case 0:
            default:
                type = 1301;
                break;
        }
        // For example, with from 200, opening on tab 0 logs (1301, 200), and switching to tab 1
        // then logs (1302, 1300).
        StatisticsHelper.logEvent(activity, type, currentTab != -1 ? 1300 : from);
        currentTab = type;
    }

    @Override
    public void onItemAction(BaseFragment fragment, int position) {
        // Reports from any other fragment or type leave pendingTab unchanged.
        if (fragment instanceof AdviseFragmentFactory && fragment.getType() == 1302) {
            pendingTab = new Pair<>((AdviseFragmentFactory) fragment, position);
        }
    }
}
