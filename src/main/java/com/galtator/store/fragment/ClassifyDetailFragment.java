/*
 * Shows one classification as tabbed pages. The parent BaseInfo from the arguments supplies the
 * toolbar title, and each ClassifyInfo in its info list becomes a tab backed by a PageFragment
 * built from that item's sId and the from and type arguments. After the base class has built the
 * tabs, onActivityCreated() sets the title and selects the default tab. reportTabChange() logs
 * each shown page through StatisticsHelper.
 */
package com.galtator.store.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.ClassifyInfo;
import com.galtator.store.helper.StatisticsHelper;
import com.galtator.store.support.TabIndicatorUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassifyDetailFragment extends BaseTabFragment implements View.OnClickListener {
    private int currentTab = -1;
    private BaseInfo baseInfo;
    private List<BaseInfo> infoList;
    private Toolbar toolbar;
    private TextView titleView;
    private String title;
    private int type, from, defaultTab;
    private View backButton;

    /**
     * Builds the bundle that initTitles() reads; defaultTab is 1-based.
     */
    public static Bundle createArguments(String title, int from, int type, int defaultTab, BaseInfo info) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("type", type);
        args.putInt("from", from);
        args.putInt("defaultTab", defaultTab);
        args.putParcelable("baseInfo", info);
        return args;
    }

    public static ClassifyDetailFragment newInstance(Bundle args) {
        ClassifyDetailFragment fragment = new ClassifyDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return inflater.inflate(R.layout.layout_fragment_classifydetail, container, false);
    }

    @Override
    protected void initTitles() {
        title = getArguments().getString("title");
        type = getArguments().getInt("type");
        // from defaults to 800 when absent.
        from = getArguments().getInt("from", 800);
        // Converts to a 0-based index with a floor of 0: 3 becomes 2, and 0 or a missing value
        // becomes 0.
        defaultTab = getArguments().getInt("defaultTab", 0) - 1 >= 0 ? getArguments().getInt("defaultTab", 0) - 1 : 0;
        baseInfo = getArguments().getParcelable("baseInfo");
    }

    @Override
    protected void onPageScrolled(int i, float v, int diff) {
    }

    @Override
    protected void initViews() {
        tabLayout = (TabLayout) getView().findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
        toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        titleView = (TextView) getView().findViewById(R.id.action_bar_title);
        backButton = getView().findViewById(R.id.action_back);
        // The toolbar becomes the action bar with its own title and up arrow hidden, so titleView
        // and backButton take their place.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void bindListeners() {
        // With no baseInfo, no tabs or pages are added.
        if (null != baseInfo) {
            infoList = baseInfo.getInfoList();
            if (null == infoList) infoList = new ArrayList<>();
            for (int i = 0; i < infoList.size(); i++) {
                BaseInfo info = infoList.get(i);
                // Entries that are not ClassifyInfo get no tab and no page.
                if (null != info && info instanceof ClassifyInfo) {
                    tabTitles.add(new Pair(info.getTitle(), Long.valueOf(info.getsId())));
                    TabLayout.Tab tab = tabLayout.newTab();
                    tab.setText(info.getTitle());
                    tabLayout.addTab(tab);
                    Bundle args = PageFragment.createArgs(info.getsId(), from, type, 0);
                    pagerAdapter.addPage(PageFragment.class, args);
                }
            }
            // The adapter is notified once, after all pages are added; setupWithViewPager() then
            // rebuilds the tabs from the adapter's page titles.
            pagerAdapter.notifyDataSetChanged();
            tabLayout.setupWithViewPager(viewPager);
            TabIndicatorUtils.setTabSpacing(tabLayout, TabLayout.LayoutParams.WRAP_CONTENT);
        }

    }

    @Override
    protected void onPageSelected(int i) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // super.onActivityCreated() has already run initTitles and bindListeners by this point.
        if (null == getArguments()) throw new NullPointerException("Arguments is null!!!");
        // The title shown comes from baseInfo, not from the title argument.
        title = baseInfo.getTitle();
        titleView.setText(title);
        // When the default is the first tab, it is reported here before being selected.
        if (defaultTab == 0) reportTabChange(0);
        viewPager.setCurrentItem(defaultTab);
    }

    @Override
    protected void onPageShown(int i) {
        super.onPageShown(i);
        reportTabChange(i);
    }

    /**
     * Only the first report after creation uses from and the parent sId; later reports use 800 and
     * -1. Example: with from 300, parent 12 and first tab 45, it logs 800, 300, "45", "12";
     * switching to tab 46 logs 800, 800, "46", "-1". Indexes past the list are ignored.
     */
    public void reportTabChange(int i) {
        if (null == infoList || i >= infoList.size()) return;
        if (currentTab != -1) {
            StatisticsHelper.logEventText(activity, 800, 800, String.valueOf(infoList.get(i).getsId()), String.valueOf(-1));
        } else {
            StatisticsHelper.logEventText(activity, 800, from, String.valueOf(infoList.get(i).getsId()), String.valueOf(baseInfo.getsId()));
        }
        currentTab = i;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button finishes the whole activity.
            case R.id.action_back: {
                activity.finish();
                break;
            }
        }
    }
}
