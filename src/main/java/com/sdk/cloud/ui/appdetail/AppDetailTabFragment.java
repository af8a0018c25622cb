/*
 * Hosts the app detail page as a tab pager with one list tab. readArgs reads the start tab, two
 * type codes, the ListItem and an extra string from the Bundle that createArgs builds. bindViews
 * finds the pager and the tab strip. loadTabs runs once and adds an AppListFragment page for each
 * tab. Each list page gets this fragment as its ContextHandler and ItemUpdateListener, so creating
 * a page calls back into handle, which starts loading on the current page.
 */
package com.sdk.cloud.ui.appdetail;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.sdk.cloud.PlayerResources;
import com.sdk.cloud.callback.ContextHandler;
import com.sdk.cloud.callback.ItemUpdateListener;
import com.sdk.cloud.widgets.MViewPager;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.abs.dialog.BaseFragment;
import com.sdk.lib.ui.fragmentinfo.TabData;
import com.sdk.lib.ui.tabs.BaseRecyclerFragment;
import com.sdk.lib.ui.tabs.BaseTabFragment;
import com.sdk.lib.ui.widgets.LineTabView;
import com.sdk.lib.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

////进入app详情页的列表tab
public class AppDetailTabFragment extends BaseTabFragment<Object> implements ContextHandler, ItemUpdateListener {
	/**
	 * Item passed in the arguments and forwarded unchanged to every list page.
	 */
	private ListItem info;
	/**
	 * Start tab used by loadTabs; onPageSwitched overwrites it with the last selected index.
	 */
	private int defaultTab;
    private List<TabData> tabInfos;
    private String extra;

	public AppDetailTabFragment() {
    }

    public static AppDetailTabFragment newInstance(Bundle args) {
        AppDetailTabFragment fragment = new AppDetailTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public int getPageType(){
		return pageTypeValue;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(PlayerResources.ResLayout.layout_fpsdk_fragment_appdetail, container, false);
	}

	@Override
	public void onPageSwitched(int row, int tabIndex) {
		super.onPageSwitched(row, tabIndex);
		defaultTab = tabIndex;
	}

	@Override
	public void onResult(int resultCode, boolean b) {

	}

	@Override
	public void onItemUpdated(ListItem l) {}
	

    @Override
    public void onItemInstantiated(BaseFragment SubFragment, int index) {
        // Only AppListFragment pages are wired; null and any other page type are ignored.
        if (SubFragment == null) return;
        if (SubFragment instanceof AppListFragment){
            ((AppListFragment) SubFragment).setContextHandler(this);
            ((AppListFragment) SubFragment).setItemUpdateListener(this);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to the first page only, and only when it is a BaseRecyclerFragment;
        // otherwise the key is reported as not handled.
        BaseFragment fragment = getFragment(0);
        if (fragment == null) return false;
        if (fragment instanceof BaseRecyclerFragment)
            return ((BaseRecyclerFragment) fragment).onKeyDown(keyCode, event);
        return false;
    }

    public static Bundle createArgs(int pagetTab, int fromType, int pageType, ListItem item, String extra) {
		Bundle bundle = new Bundle();
		// The keys cross over: fromType is stored under "type" and pageType under "from", and
		// readArgs reads them back into fromType and pageTypeValue.
		bundle.putInt("defaultTab", pagetTab);
		bundle.putInt("type", fromType);
		bundle.putInt("from", pageType);
        bundle.putParcelable("info", item);
		bundle.putString("extra", extra);
		return bundle;
	}

    private void openTab(TabData TabInfo) {
		int labelid=TabInfo.getId();
		// The tab id in string form becomes the page key, and the detail item and extra reach the
		// page through its arguments.
		Bundle bundle = AppListFragment.createArgsWithInfo("" + labelid,
			getPageType(), labelid, 2, info,extra);
		pagerAdapter.addPage(AppListFragment.class, bundle);
	}

    private void createTabs() {
		tabInfos = new ArrayList<TabData>();
		tabInfos.add(new TabData(-12001, hostActivity.getString(PlayerResources.ResString.string_fpsdk_title_appdetail_tab), PlayerResources.ResDrawable.ic_fpsdk_appdetail_appinfo));
	}

	//清除tab
    private void clearTabs() {
        if (tabInfos != null) tabInfos.clear();
        tabInfos = null;
    }


	@Override
	public void handle(Context context) {
		try {
			// Called from an AppListFragment's onCreate, it targets the current page, which need
			// not be the fragment being created; any exception is only printed.
			BaseFragment f = getFragment(getCurrentPage());
			if (f != null && f instanceof AppListFragment) {
				((AppListFragment) f).onAttachContext(getContext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
    public void loadTabs() {
        if (initialized) return;
        // The flag is set before building, so a repeated call returns at once and pages are never
        // added twice.
        initialized = true;
        clearTabs();
        createTabs();
        if (tabInfos != null &&tabInfos.size()>0){
        	for (TabData TabInfo : tabInfos) {
        		pagerAdapter.addTitle(new Pair<String, Integer>(TabInfo.getTitle(),TabInfo.getId()));
        		openTab(TabInfo);
            	}
        }
    	tabView.setTabs(tabInfos,defaultTab);
    	pagerAdapter.notifyDataSetChanged();
    	setCurrentPage(defaultTab);
    } 

	@Override
    public void bindViews() {
		// getView() must be non-null here, so this needs the layout inflated by onCreateView.
		MViewPager viewPager = (MViewPager) getView().findViewById(
				PlayerResources.ResId.viewpager);
		// MViewPager starts locked and ignores touches; unlocking it allows swiping between pages.
		viewPager.setScrollLocked(false);
		this.viewPager = viewPager;
		tabView = (LineTabView) getView().findViewById(
				PlayerResources.ResId.tab_layout);
	}

	@Override
	public void readArgs() {
		// Missing keys fall back to tab 0 and to -6000 for both type codes.
		defaultTab = getArguments().getInt("defaultTab", 0);
		fromType = getArguments().getInt("type", -6000);
		pageTypeValue = getArguments().getInt("from", -6000);
        info = getArguments().getParcelable("info");
		extra = getArguments().getString("extra");
	}

	public void adjustPagerHeight() {
		final int tabHeight = getResources().getDimensionPixelSize(
				PlayerResources.ResDimen.dimen_fpsdk_bar_appdetail_tab_height);
        final int downloadHeight = getResources().getDimensionPixelSize(
        		PlayerResources.ResDimen.dimen_fpsdk_bar_appdetail_download_height);
		ViewTreeObserver vto = viewPager.getViewTreeObserver();
		// From Lollipop on, no status bar height is subtracted; older versions subtract it.
		final int offset = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? 0
				: DisplayUtil.getStatusBarHeight();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The listener removes itself, so the height is set only once per call, on the
				// first layout after it.
				viewPager.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				// Example: a 1920 px screen, a 120 px tab bar and a 150 px download bar on
				// Lollipop or later give 1920 - (0 + 240) - 150 = 1530 px; the tab height counts
				// twice.
				viewPager
						.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels
						- (offset + tabHeight * 2) - downloadHeight;
			}
		});
	}

	@Override
    public int getPageCode() {
        return 0;
    }

	@Override
	public int getFromType(){
		return fromType;
	}

	@Override
	public int getColumnCount() {
		return fromType;
	}
    

	public BaseFragment getFragment(int position) {
        // Returns null when the fragment is detached, when there is no adapter, or when position
        // is not below the page count, e.g. position 1 with one page.
        if (!isAdded() || pagerAdapter == null || pagerAdapter.getCount() <= position) return null;
        return pagerAdapter.getPageView(position);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each resume registers a new one-shot layout listener, so the pager height is recomputed
        // after every resume.
        adjustPagerHeight();
    }
    
}
