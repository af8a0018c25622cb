/*
 * Builds the store's main tabbed screen: a collapsing app bar holding a search box and download
 * and settings buttons, above a tab strip and a view pager of pages. Tab setup starts in
 * bindListeners, which asks the store API for an extra tab and starts a two-second timer.
 * Whichever fires first, the API callback or the timer, runs onInfoUpdated; its initialized guard
 * turns every later call into a no-op. That call builds the four fixed tabs plus any inserted tab
 * and creates one page for each. One shared handler serves three message codes: 0 rotates a hot
 * word through the search box, 1 recounts downloads for the badge, and 2 reveals the floating
 * button. App bar offset changes and page switches go to updateAppBarForPage and
 * updateSearchBoxAlpha, which resize the bar and fade the search box.
 */
package com.galtator.store.fragment;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.stats.agent.Analytics;
import com.dalrarel.gamebridge.sdk.launcher.PlaySDKLauncher;
import com.dalrarel.sdk.download.DownloadTask;
import com.galtator.store.activity.AppDetailActivity;
import com.galtator.store.activity.ManagerActivity;
import com.galtator.store.activity.MineActivity;
import com.galtator.store.activity.SearchActivity;
import com.galtator.store.api.DataCallback;
import com.galtator.store.api.NetworkStateHelper;
import com.galtator.store.api.StoreApi;
import com.galtator.store.util.DensityUtils;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.HotWordInfo;
import com.galtator.store.bean.TabInfo;
import com.galtator.store.control.FloatingBtnAnimator;
import com.galtator.store.helper.AppPrefs;
import com.galtator.store.helper.CommonUtils;
import com.galtator.store.helper.EventNames;
import com.galtator.store.helper.GlideImageLoader;
import com.galtator.store.helper.StatisticsHelper;
import com.galtator.store.listeners.AvailabilityListener;
import com.galtator.store.listeners.ItemActionListener;
import com.galtator.store.listeners.ItemSelectListener;
import com.galtator.store.listeners.OnTabChangeListener;
import com.galtator.store.support.SnackbarHelper;
import com.sdk.cloud.widgets.MViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Listens to app bar offsets and toolbar clicks. The select and availability callbacks let pages
 * of type 201 and 202 report their state, so the app bar can be resized to match the page on
 * screen.
 */
public class GameFragment extends BaseTabFragment implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener,
    ItemSelectListener, AvailabilityListener {
    /**
     * Pager index to show once tabs exist, read from arguments in initTitles. It also indexes the
     * tab whose custom view is marked selected, so it must be below the tab count.
     */
    private int defaultTab;
    /**
     * Holds the pixel offset last reported by onPageScrolled.
     */
    private int scrollState;
    /**
     * Source code read from the "from" argument. It is passed into every page's arguments and used
     * as the statistics source for the first tab report.
     */
    private int fromType;
    /**
     * Set to 1 while any download is running, else 0, by message 1. It is handed to the download
     * manager when the download button is clicked.
     */
    private int downloadCount;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    /**
     * Index of the next hot word to show. It wraps to 0 once it passes the end, which also covers
     * a newly delivered, shorter list.
     */
    private int hotWordIndex = 0;
    private TextView searchBoxText;
    private DownloadObserver downloadObserver;
    private List<TabInfo> tabInfos;
    private LinearLayout searchLayout;
    /**
     * Replaced wholesale by onInfoListSelected. The rotation in message 0 and the search click
     * both read from it.
     */
    private List<BaseInfo> hotWords = new ArrayList<>();
    /**
     * Stays -1 until the first tab report; reportTabView uses it to pick the statistics source.
     */
    private int lastTabPageId = -1;
    /**
     * Written by onPageSelected.
     */
    private boolean isDragging;
    /**
     * Makes the first offset callback on a page of type 201 or 202 build that page's header views
     * only once.
     */
    private boolean tabInitialized = false;
    /**
     * Fallback that builds the fixed tabs if the inserted-tab request has not answered within two
     * seconds.
     */
    private CountDownTimer delayTimer;
    private TextView minePopView, downloadBadge;
    /**
     * Set once onInfoLoaded runs; until then the settings pop badge stays hidden.
     */
    private boolean hasSearchInfo;
    /**
     * Set after the back-key download snackbar has been shown once; later back presses are no
     * longer consumed.
     */
    private boolean downloadTipShown;
    /**
     * True while that snackbar is on screen; back presses are swallowed during this time.
     */
    private boolean downloadTipVisible;
    private ImageView floatingButton;
    private ImageView settingsButton, downloadButton;
    /**
     * Absolute app bar offset. onDismiss compares it with the total scroll range to detect a fully
     * collapsed bar.
     */
    private int scrollOffset;

    /**
     * Builds the arguments that initTitles reads. newInstance needs arguments, because
     * onActivityCreated throws when they are null.
     */
    public static Bundle createArgs(int defaultTab, int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("defaultTab", defaultTab);
        bundle.putInt("from", from);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_game, container, false);
    }

    /**
     * Installs the default API callback before any request is made. handleLaunchIntent may later
     * replace it with a subclass.
     */
    public GameFragment() {
        dataCallback = new DataListener();
    }

    /**
     * Routes store API responses back into the fragment's tab, floating button and hot word
     * handling.
     */
    class DataListener extends DataCallback {
        @Override
        public void onTabLoaded(TabInfo tabInfo) {
            super.onTabLoaded(tabInfo);
            // A null tab does not call onInfoUpdated, so the fallback timer builds the fixed tabs
            // when it finishes.
            if (null != tabInfo) {
                onInfoUpdated(tabInfo);
            }
        }

        @Override
        public void onMapLoaded(Map<Integer, Integer> map) {
            if (map != null && map.size() > 0) {
                // Shows the floating button only when key 1 maps to the value 1 and
                // PlaySDKLauncher reports itself available. Calling equals on Integer.valueOf(1)
                // gives false for a missing key instead of failing on unboxing a null.
                if (Integer.valueOf(1).equals(map.get(1)) && PlaySDKLauncher.isPlaySDKAvailable()) showFloatingButton();
            }
        }

        @Override
        public void onInfoListSelected(List<BaseInfo> infos) {
            // Posts message 0 with no delay, so the first word of the new list appears at once.
            hotWords = infos;
            scheduleHotWordRotation(false);
        }
    }

    @Override
    protected void initTitles() {
        // Keys missing from the arguments fall back to 0.
        defaultTab = getArguments().getInt("defaultTab", 0);
        fromType = getArguments().getInt("from", 0);
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int tmpScrollState = scrollState;
        // Only the pixel offset is recorded; the other two values are ignored.
        scrollState = positionOffsetPixels;
    }

    @Override
    protected void onVisibilityChanged(int type, boolean isVisible, boolean execute) {
        super.onVisibilityChanged(type, isVisible, execute);
        // Refetches the roll words each time the fragment becomes visible after its first resume;
        // the first fetch is made in onResume.
        if (isVisible && hasResumed && dataCallback != null) {
            StoreApi.getInstance().getSearchRollWords(getContext(), dataCallback);
        }
    }

    @Override
    protected void onHandleMessage(Message message) {
        super.onHandleMessage(message);
        switch (message.what) {
            case 0:  // 热词轮播
                // An empty or null list posts no further message, so the rotation stops until a
                // new list arrives. With three words the index runs 0, 1, 2 and then wraps to 0 at
                // 3.
                if (hotWords != null && hotWords.size() != 0) {
                    if (hotWordIndex >= hotWords.size()) {
                        hotWordIndex = 0;
                    }

                    BaseInfo hotWordInfo = hotWords.get(hotWordIndex);
                    searchBoxText.setText(activity.getString(R.string.search_popular,
                        hotWordInfo.getTitle()));
                    // The tag lets onClick open search with exactly the word on screen.
                    searchBoxText.setTag(hotWordInfo);
                    hotWordIndex++;
                    // Each word stays up for 5000 ms before the next message.
                    scheduleHotWordRotation(true);
                }
                break;
            case 1: // 下载数量
                // The badge adds running downloads to local APKs ready to install. Two running and
                // one APK show "3" and set downloadCount to 1. A total of zero hides the badge but
                // keeps its layout space.
                int downloadingCount = CommonUtils.getDownloadingTaskList(activity).size();
                int readyToInstallCount = CommonUtils.getLocalApkList(activity).size();
                downloadCount = downloadingCount > 0 ? 1 : 0;
                int downloadTotal = downloadingCount + readyToInstallCount;
                if (downloadTotal <= 0) {
                    downloadBadge.setVisibility(View.INVISIBLE);
                } else {
                    downloadBadge.setVisibility(View.VISIBLE);
                    downloadBadge.setText(String.valueOf(downloadTotal));
                }
                break;
            case 2:
                // Reached only through showFloatingButton, which removes duplicate pending
                // messages first.
                if (floatingButton != null) {
                    floatingButton.setVisibility(View.VISIBLE);
                    FloatingBtnAnimator.getInstance().show(floatingButton);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int currentOffset) {
        // The offset is 0 when the bar is fully expanded and grows more negative as it collapses.
        scrollOffset = Math.abs(currentOffset);
        BaseFragment currentFragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (currentFragment == null) return;
        // Only pages of type 201 and 202 put header views into the collapsing toolbar; for other
        // pages this callback changes nothing after recording the offset.
        if (currentFragment.getType() != 201 && currentFragment.getType() != 202) return;
        if (!tabInitialized) {
            // Builds the page's header into the collapsing toolbar and hides it while the page is
            // still refreshing.
            currentFragment.createViews(collapsingToolbar);
            if (currentFragment.isRefreshing()) {
                updateAppBarForPage(false, currentFragment);
            }
            tabInitialized = true;
        }
        // A page counts as visible only when the bar is fully expanded. updateAppBarForPage reads
        // this flag to decide whether to re-expand the bar.
        currentFragment.visible = currentOffset == 0;
        updateSearchBoxAlpha(appBarLayout, currentOffset);
    }

    @Override
    public void onInfoUpdated(BaseInfo data) {
        // Cancels the fallback. Because of the initialized guard, an inserted tab that arrives
        // after the timer has fired is dropped.
        if (delayTimer != null) delayTimer.cancel();
        if (initialized) {
            return;
        }
        initialized = true;

        // Resets the list to the four fixed tabs, in a fixed order, before any inserted tab is
        // added.
        clearTabs();
        initTabs();
        // Adds the extra tab at its requested position, or at the end when the position is at or
        // past the size. With the four fixed tabs, position 2 gives 201, 202, inserted, 203, 208,
        // while position 9 appends it. A tab already in the list is skipped.
        if (data != null && data instanceof TabInfo && !tabInfos.contains(data)) {
            int position = data.getTabPagePosition();
            if (position >= tabInfos.size()) {
                tabInfos.add((TabInfo) data);
            } else {
                tabInfos.add(position, (TabInfo) data);
            }
        }
        if (tabInfos != null && tabInfos.size() > 0) {
            // Titles and pages are added in the same order, so tab i matches page i.
            for (TabInfo tabPage : tabInfos) {
                tabTitles.add(new Pair<String, Integer>(tabPage.getTitle(), tabPage.getTabPageId()));
                openTab(tabPage);
            }
        }
        // The adapter must be notified before setupWithViewPager, so that a tab exists for each
        // page before setupTabIcons gives the tabs their custom views.
        pagerAdapter.notifyDataSetChanged();
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons(tabInfos);
        setOnTabChangeListener((OnTabChangeListener) this);
        viewPager.setCurrentItem(defaultTab);
        // A default of 0 is reported here directly.
        if (defaultTab == 0) reportTabView(0);
    }

    @Override
    public void onItemSelected(boolean selected, BaseFragment source) {
        BaseFragment currentFragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
        // Pages are matched by type, not identity; only a source of the same type as the page on
        // screen may resize the app bar.
        if (currentFragment != null && currentFragment.getType() == source.getType()) {
            updateAppBarForPage(selected, source);
        }
    }

    /**
     * Maps a tab page id to a page class and adds that page to the adapter. Ids 201, 202, 203 and
     * 208 also log an analytics event. Id 206 is inserted at the tab's own position instead of
     * appended. An unknown id adds no page.
     */
    private void openTab(TabInfo tabPage) {
        int tabPageId = tabPage.getTabPageId();
        switch (tabPageId) {
            case 201:
                Analytics.onEvent(getActivity(), EventNames.mainTabRecommend);
                pagerAdapter.addPage(PageFragment.class, PageFragment.createArgs(fromType, fromType, tabPageId, 2));
                break;
            case 202:
                Analytics.onEvent(getActivity(), EventNames.mainTabRank);
                pagerAdapter.addPage(PageFragment.class, PageFragment.createArgs(fromType, fromType, tabPageId, 2));
                break;
            case 203:
                Analytics.onEvent(getActivity(), EventNames.mainTabApp);
                pagerAdapter.addPage(PageFragment.class, PageFragment.createArgs(fromType, fromType, tabPageId, 2));
                break;
            case 204:
                pagerAdapter.addPage(AppListFragment.class,
                    AppListFragment.buildArguments(fromType, tabPageId, 0));
                break;
            case 205:
                pagerAdapter.addPage(PageFragment.class, PageFragment.createArgs(fromType, fromType, tabPageId, 2));
                break;
            case 208:
                Analytics.onEvent(getActivity(), EventNames.mainTabCover);
                pagerAdapter.addPage(PageFragment.class, PageFragment.createArgs(fromType, fromType, tabPageId, 2));
                break;
            case 206:
                Bundle webBundle = WebFragment.buildArguments(fromType, tabPageId, tabPage);
                pagerAdapter.insertPage(WebFragment.class, webBundle, tabPage.getTabPagePosition());
                break;
            case 207:
                Bundle hotBundle = JumpFragment.buildArguments(fromType, tabPageId, 2);
                pagerAdapter.addPage(JumpFragment.class, hotBundle);
                break;
        }
    }

    private void scheduleHotWordRotation(boolean postDelay) {
        // Removing the pending message 0 first keeps only one rotation chain alive. With false the
        // message goes out at once; with true it waits 5000 ms.
        handler.removeMessages(0);
        Message message = handler.obtainMessage(0);
        handler.sendMessageDelayed(message, postDelay ? 5000 : 0);
    }

    /**
     * For these page types, a hidden header shrinks the app bar to zero height instead of the
     * toolbar height.
     */
    private boolean isWithoutToolbar(BaseFragment currentFragment) {
        return currentFragment.getType() == 205
            || currentFragment.getType() == 204
            || currentFragment.getType() == 206
            || currentFragment.getType() == 207;
    }

    private int getToolbarOffset() {
        // On API 19 and later the status bar height is added to the toolbar height; earlier
        // versions add nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return DensityUtils.getStatusBarHeight(activity);
        }
        return 0;
    }

    private void registerDownloadObserver() {
        // Passing true also reports changes to URIs below the download content URI. Each change is
        // delivered on the fragment's handler. It is unregistered in onDestroy.
        final Uri uri = DownloadTask.CONTENT_URI;
        downloadObserver = new DownloadObserver();
        activity.getContentResolver().registerContentObserver(uri, true,
            downloadObserver);
    }

    private void unregisterDownloadObserver() {
        if (downloadObserver != null) {
            activity.getContentResolver().unregisterContentObserver(downloadObserver);
        }
    }

    /**
     * When offline, collapses the bar without animation, fades the search box to its fully
     * collapsed look and returns false. When online it changes nothing and returns true, which
     * lets updateAppBarForPage go on to sync the expanded state.
     */
    private boolean ensureAppBarExpanded() {
        if (!NetworkStateHelper.getInstance().isNetworkConnected() && appBarLayout != null) {
            appBarLayout.setExpanded(false, false);
            updateSearchBoxAlpha(appBarLayout, -appBarLayout.getTotalScrollRange());
            return false;
        }
        return true;
    }

    private void updateSettingsPopVisibility() {
        // The pop shows only after search info has loaded and while the preference
        // "IsFirstSettingClick" is 0. Clicking settings can set it to 1.
        if (hasSearchInfo && (int) AppPrefs.getInstance().get("IsFirstSettingClick", 0) == 0) {
            minePopView.setVisibility(View.VISIBLE);
        } else {
            minePopView.setVisibility(View.GONE);
        }
    }

    /**
     * Watches the download table so the badge and settings pop follow download changes while the
     * fragment lives.
     */
    class DownloadObserver extends ContentObserver {

        public DownloadObserver() {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Goes through message 1, so a burst of changes collapses into a single recount.
            refreshDownloadCount();
            updateSettingsPopVisibility();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBackPress();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true to consume the back key. The first press with tasks pending install shows an
     * indefinite snackbar and is consumed. Presses while it is visible are also consumed. Once it
     * has been shown, later presses fall through to the activity.
     */
    private boolean handleBackPress() {
        if (downloadTipVisible) {
            return true;
        }
        if (downloadTipShown) {
            return false;
        }
        ArrayList<DownloadTask> pendingInstallTasks = DownloadTask.getPendingInstallTasks(activity);
        if (null != pendingInstallTasks && pendingInstallTasks.size() > 0) {
            // Logs event 1800, with this fragment's type as source, when the tip appears.
            StatisticsHelper.logEvent(activity, 1800, getType());
            SnackbarHelper.showSnackbar(getView(), getString(R.string.update_downloaded_uninstall,
                pendingInstallTasks.size()), R.string.cancel, true, new SnackbarHelper.SnackbarCallback() {
                @Override
                public void initSnackbarView(Snackbar snackbar, TextView textView, Button cancelButton, View
                    actionButton) {
                    Button button = (Button) actionButton;
                    button.setText(R.string.update_downloaded_goto);
                }

                @Override
                public void onActionBtnClick(View view, Snackbar snackbar) {
                    // The action button only dismisses and logs 1801. An outside touch does the
                    // same, while the custom button logs 1802 and opens the download manager.
                    StatisticsHelper.logTiming(activity, 0, 1801, -1L, -1L);
                    snackbar.dismiss();
                }

                @Override
                public void onCustomBtnClick(View view, Snackbar snackbar) {
                    StatisticsHelper.logTiming(activity, 0, 1802, -1L, -1L);
                    ManagerActivity.startWithTab(activity, getString(R.string.mine_download_manager), 400, 1800, 0);
                    snackbar.dismiss();
                }

                @Override
                public boolean onParentTouch(Snackbar snackbar, View parent, MotionEvent event) {
                    StatisticsHelper.logTiming(activity, 0, 1801, -1L, -1L);
                    snackbar.dismiss();
                    return false;
                }

                @Override
                public void onSnackbarDismissed(Snackbar snackbar, int event) {
                    // Clearing this while downloadTipShown stays true makes the next back press
                    // pass through.
                    downloadTipVisible = false;
                }

                @Override
                public void onSnackbarShown(Snackbar snackbar) {
                }
            }, Snackbar.LENGTH_INDEFINITE);
            downloadTipVisible = true;
            downloadTipShown = true;
            return true;
        }
        return false;
    }

    @Override
    public int getType() {
        // Type 200 is the source value reportTabView logs after the first tab report.
        return 200;
    }

    public void refreshDownloadCount() {
        // Removing the pending message before sending coalesces repeated refreshes into one
        // recount.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    public void showFloatingButton() {
        handler.removeMessages(2);
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onAvailable() {
        // After 600 ms, finds the tab with id 206 and runs DensityUtils.animate on its custom view
        // with 1.8f and 1200. A list of exactly four holds only the fixed tabs. A 206 tab at
        // position 0 is not animated. Exceptions from looking up the tab view are caught and
        // printed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tabInfos == null) return;
                if (tabInfos.size() == 4) return;
                int insertedPosition = -1;
                for (TabInfo tabInfo : tabInfos) {
                    if (tabInfo == null) continue;
                    if (tabInfo.getTabPageId() == 206) {
                        insertedPosition = tabInfos.indexOf(tabInfo);
                        break;
                    }
                }
                View targetTabView = null;
                if (insertedPosition > 0) {
                    try {
                        targetTabView = tabLayout.getTabAt(insertedPosition).getCustomView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (targetTabView == null) return;
                DensityUtils.animate(targetTabView, 1.8f, 1200, null);
            }
        }, 600);
    }

    private View createTabView(TabInfo tabPage) {
        View tabView = activity.getLayoutInflater().inflate(R.layout.layout_item_tab, null);
        ImageView iconView = (ImageView) tabView.findViewById(R.id.iv_icon);
        TextView nameView = (TextView) tabView.findViewById(R.id.tv_name);
        // Tab 206 loads its icon from its image URL with Glide and falls back to the recommend
        // drawable when the URL is empty. Other tabs use their icon resource.
        if (tabPage.getTabPageId() == 206) {
            if (!TextUtils.isEmpty(tabPage.getImageUrl())) {
                GlideImageLoader.loadUrl(getContext(), tabPage.getImageUrl(),
                    iconView);
            } else {
                iconView.setImageResource(R.drawable.bg_tab_recomend);
            }
        } else {
            iconView.setImageResource(tabPage.getIconRes());
        }
        nameView.setText(tabPage.getTitle());
        return tabView;
    }

    /**
     * Empties the list and drops the reference; initTabs must run before tabInfos is read again.
     */
    private void clearTabs() {
        if (tabInfos != null) {
            tabInfos.clear();
        }
        tabInfos = null;
    }

    private void initTabs() {
        // Fixed order 201, 202, 203, 208. These indices are pager positions unless an inserted tab
        // shifts them.
        tabInfos = new ArrayList<>();
        tabInfos.add(new TabInfo(201, activity.getString(R.string.tab_fine), R.drawable.bg_tab_recomend));
        tabInfos.add(new TabInfo(202, activity.getString(R.string.tab_rank), R.drawable.bg_tab_rank));
        tabInfos.add(new TabInfo(203, activity.getString(R.string.tab_classify), R.drawable.bg_tab_category));
        tabInfos.add(new TabInfo(208, activity.getString(R.string.tab_discover), R.drawable.bg_tab_cover));
    }

    @Override
    protected void initViews() {
        // Sets the toolbar as the activity's support action bar with its title hidden, then binds
        // every view this fragment updates later. The floating button starts gone until message 2.
        toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        searchLayout = (LinearLayout) getView().findViewById(R.id.toolbar_search);
        searchLayout.setOnClickListener(this);
        settingsButton = (ImageView) getView().findViewById(R.id.action_settings);
        settingsButton.setOnClickListener(this);
        minePopView = (TextView) getView().findViewById(R.id.mine_pop);
        downloadBadge = (TextView) getView().findViewById(R.id.download_pop);
        downloadButton = (ImageView) getView().findViewById(R.id.action_download);
        downloadButton.setOnClickListener(this);
        appBarLayout = (AppBarLayout) getView().findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(this);
        collapsingToolbar = (CollapsingToolbarLayout) getView().findViewById(R.id
            .collapsingtoolbar_layout);
        tabLayout = (TabLayout) getView().findViewById(R.id.tab_layout);
        contentView = getView().findViewById(R.id.tab_container);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager = (MViewPager) getView().findViewById(R.id.viewpager);
        floatingButton = (ImageView) getView().findViewById(R.id.floating_btn);
        floatingButton.setOnClickListener(this);
        floatingButton.setVisibility(View.GONE);
        addSearchBox();
        // Handled last, after all views are bound.
        handleLaunchIntent(getActivity().getIntent());
    }

    /**
     * Inflates the search box layout and adds its text view to the toolbar search layout. Clicks
     * on that text reach onClick, where a hot word tag opens search with that word.
     */
    private void addSearchBox() {
        LayoutInflater inflaters = activity.getLayoutInflater();
        View searchBoxView = inflaters.inflate(R.layout.layout_fragment_search_box, null);
        searchBoxText = (TextView) searchBoxView.findViewById(R.id.hotword_name);
        searchBoxText.setGravity(Gravity.CENTER);
        RecyclerView.LayoutParams editParams = new RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        searchBoxText.setLayoutParams(editParams);
        searchBoxText.setOnClickListener(this);
        searchLayout.addView(searchBoxText);
    }

    @Override
    public void loadPage(int position, boolean noAnim, boolean forceReload) {
        super.loadPage(position, noAnim, forceReload);
        // Re-syncs the app bar after the base class has loaded the page, passing noAnim as the
        // expand flag.
        syncAppBarScrolling(noAnim);
    }

    public void handleLaunchIntent(Intent intent) {
        int type = intent.getIntExtra("launcher_workspace_type", 0);
        final String downloadParam = intent.getStringExtra("launcher_workspace_downloadParam");
        // Only a launch of workspace type 2 with a non-empty download parameter is handled. The
        // callback is replaced before getApp, so every later request made with dataCallback also
        // uses this subclass. The subclass keeps all DataListener handling. The parameter is
        // parsed as a long for getApp and for the detail screen.
        if (type == 2 && !TextUtils.isEmpty(downloadParam)) {
            dataCallback = new DataListener() {
                @Override
                public void onInfoListChanged(List<BaseInfo> infos) {
                    super.onInfoListChanged(infos);
                    // Acts only on a list of exactly two entries and uses the first one.
                    if (null != infos && infos.size() == 2) {
                        BaseInfo appInfo = infos.get(0);
                        StoreApi.getInstance().uploadAdDownloadLog(getActivity(), downloadParam,
                            appInfo.getPackageName());
                        AppDetailActivity.startWithClickDown(getActivity(), appInfo.getTitle(), Long.parseLong
                            (downloadParam), 600, 201, 0, appInfo, 1);
                    }
                }
            };
            StoreApi.getInstance().getApp(getActivity(), Long.parseLong(downloadParam),
                dataCallback);
        }
    }

    @Override
    public void onInfoLoaded(BaseInfo data) {
        super.onInfoLoaded(data);
        // Marks search info as loaded, which makes the settings pop eligible to show.
        hasSearchInfo = true;
        updateSettingsPopVisibility();
    }

    @Override
    protected void bindListeners() {
        // The inserted-tab request and the timer race: ticks every 100 ms stop the timer once tabs
        // are initialized, and the finish after 2000 ms builds the fixed tabs alone. The timer is
        // created only once.
        StoreApi.getInstance().getInsertTab(getContext(), dataCallback);
        if (delayTimer == null) {
            delayTimer = new CountDownTimer(2000, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (initialized) cancel();
                }

                @Override
                public void onFinish() {
                    if (!initialized) onInfoUpdated(null);
                }
            };
            delayTimer.start();
        }
    }

    /**
     * The enabled argument is passed straight to setExpanded. Only a page of type 201 or 202 whose
     * list is empty is touched: the bar expands or collapses without animation and the page header
     * is rebuilt. Such pages must be BaseListFragment instances because of the cast.
     */
    private void syncAppBarScrolling(boolean enabled) {
        BaseFragment currentFragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (currentFragment == null) return;
        if (currentFragment.getType() != 201 && currentFragment.getType() != 202) return;
        if (((BaseListFragment) currentFragment).isEmpty()) {
            appBarLayout.setExpanded(enabled, false);
            currentFragment.createViews(collapsingToolbar);
        }
    }

    @Override
    protected void onPageSelected(int position) {
        // True only when the page at index 1 is selected.
        isDragging = position == 1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are required, so initTitles can read them.
        if (null == getArguments()) {
            throw new NullPointerException("Arguments is null!!!");
        }
        ensureAppBarExpanded();
        // Pages of type 201 and 202 get this fragment as their status listener, so their
        // onItemSelected calls reach this fragment.
        setPageListener(new ItemActionListener() {
            @Override
            public void onItemAction(BaseFragment currentFragment, int position) {
                if (currentFragment == null) return;
                switch (currentFragment.getType()) {
                    case 201:
                    case 202:
                        currentFragment.setStatusListener(GameFragment.this);
                        break;
                }
            }
        });
    }

    /**
     * Shows or hides the page header and resizes the app bar to match. Visible gives WRAP_CONTENT.
     * When hidden, page type 204 gets height 0, while type 201 gets the toolbar height plus the
     * status bar offset.
     */
    private void updateAppBarForPage(boolean visible, BaseFragment currentFragment) {
        // Show or hide the first child unless it is the toolbar
        View realChild = collapsingToolbar.getChildAt(0);
        if (realChild != null && !(realChild instanceof Toolbar)) {
            realChild.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        // Resize AppBar
        ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
        params.height = visible ? ViewGroup.LayoutParams.WRAP_CONTENT : (isWithoutToolbar(currentFragment) ? 0 :
            getToolbarHeight());
        appBarLayout.requestLayout();

        // Sync expandable state
        if (ensureAppBarExpanded()) {
            if (visible) {
                // Expands only if the page's layout type is at most 0 and the page was visible,
                // meaning the bar was fully expanded at the last offset callback.
                boolean expanded = currentFragment.getLayoutType() <= 0 && currentFragment.visible;
                appBarLayout.setExpanded(expanded, false);
            } else {
                updateSearchBoxAlpha(appBarLayout, -appBarLayout.getTotalScrollRange());
            }
        }
    }

    /**
     * The offset runs from 0 down to minus the scroll range, so alpha runs from 71 when expanded
     * up to 71 + 184 = 255 when collapsed; halfway gives 163. A zero range gives NaN, which casts
     * to 0, so alpha stays 71.
     */
    private void updateSearchBoxAlpha(AppBarLayout appBarLayout, int currentOffset) {
        int maxOffset = appBarLayout.getTotalScrollRange();
        int alpha = 71 - (int) ((float) currentOffset / maxOffset * 184);

        searchLayout.getBackground().setAlpha(alpha);
        // From 71 up to below 198, the text is white with paint alpha 255 - alpha, which is 184
        // when expanded. Above 198 it takes the summary color with paint alpha 326 - alpha, which
        // is 71 when fully collapsed. Exactly 198 changes no text style.
        if (alpha < 198 && alpha >= 71) {
            searchBoxText.setTextColor(getResources().getColor(R.color.white));
            searchBoxText.getPaint().setAlpha(255 - alpha);
        } else if (alpha > 198 && alpha <= 255) {
            searchBoxText.setTextColor(getResources().getColor(R.color.text_summary));
            searchBoxText.getPaint().setAlpha((255 - alpha + 71));
        }
    }

    private int getToolbarHeight() {
        // Adds the toolbar's layout height to the status bar offset.
        return toolbar.getLayoutParams().height + getToolbarOffset();
    }

    @Override
    protected void onPageShown(int position) {
        super.onPageShown(position);
        // Pages of type 201 and 202 rebuild their header and show it unless refreshing. For other
        // pages, the first child is removed when more than one child exists. The collapsing
        // toolbar is then stretched to screen width and parent height, and the header is hidden.
        BaseFragment currentFragment = pagerAdapter.getFragment(position);
        if (currentFragment != null && (currentFragment.getType() == 201
            || currentFragment.getType() == 202)) {
            currentFragment.createViews(collapsingToolbar);
            updateAppBarForPage(!currentFragment.isRefreshing(), currentFragment);
        } else {
            if (collapsingToolbar.getChildCount() > 1) collapsingToolbar.removeViewAt(0);
            ViewGroup.LayoutParams params = collapsingToolbar.getLayoutParams();
            params.width = screenWidth;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            collapsingToolbar.setLayoutParams(params);
            updateAppBarForPage(false, currentFragment);
        }
        // Reports the tab first; onLoadEmpty runs afterwards on any non-null page.
        reportTabView(position);
        if (currentFragment != null) {
            currentFragment.onLoadEmpty();
        }
    }

    private void setupTabIcons(List<TabInfo> tabIcons) {
        if (tabIcons == null || tabIcons.size() == 0) {
            return;
        }
        // Gives tab i the view built from tabInfo i. Afterwards the tab at defaultTab must have a
        // custom view so it can be marked selected.
        for (int i = 0; i < tabIcons.size(); i++) {
            TabInfo tabInfo = tabIcons.get(i);
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tabInfo != null && tab != null) {
                View tabView = createTabView(tabInfo);
                tab.setCustomView(tabView);
            }
        }
        View tabView = tabLayout.getTabAt(defaultTab).getCustomView();
        tabView.setSelected(true);
        tabView.requestLayout();
    }

    @Override
    public void onDismiss() {
        // Re-expands the bar without animation only when it is fully collapsed and can scroll at
        // all.
        int scrollRange = appBarLayout.getTotalScrollRange();
        if (scrollRange == 0) return;
        if (null != appBarLayout && scrollOffset == scrollRange) {
            appBarLayout.setExpanded(true, false);
        }
    }

    public void reportTabView(int position) {
        // Logs the tab page id with source fromType on the first report and type 200 after that.
        // Launched with from 5 on tab 201, it logs 201 with 5; moving to 202 then logs 202 with
        // 200. A tab 207 backed by a JumpFragment gets the previous id and fromType through
        // setPending instead.
        if (tabInfos != null && tabInfos.size() > 0 && position < tabInfos.size()) {
            int tabPageId = tabInfos.get(position).getTabPageId();
            if (tabPageId == 207) {
                BaseFragment baseFragment = pagerAdapter.getFragment(position);
                if (baseFragment != null && baseFragment instanceof JumpFragment) {
                    ((JumpFragment) baseFragment).setPending(lastTabPageId, fromType);
                    lastTabPageId = tabPageId;
                    return;
                }
            }
            StatisticsHelper.logEvent(activity,
                tabPageId, lastTabPageId != -1 ? GameFragment
                    .this.getType() : fromType);

            lastTabPageId = tabPageId;
        }
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // Views tagged with a hot word, such as the search text once rotation has run, open search
        // with that word.
        if (tag != null && tag instanceof HotWordInfo) {
            SearchActivity.start(activity, 501, 201, (BaseInfo)
                tag, false);
            return;
        }
        switch (view.getId()) {
            case R.id.toolbar_search:
            case R.id.toolbar_banner_search:
                final List<BaseInfo> hotWords = this.hotWords;
                // Passes the first hot word only when the list has more than one entry; otherwise
                // search opens with none.
                final BaseInfo baseInfo = (hotWords != null && hotWords.size() > 1) ? hotWords.get(0) : null;
                SearchActivity.start(activity, 501, 201, baseInfo,
                    false);
                break;
            case R.id.action_download:
                ManagerActivity.startWithTab(activity, activity.getString(R.string
                    .mine_download_manager), 400, 200, downloadCount);
                break;
            case R.id.action_settings:
                MineActivity.start(getActivity(), 201, 201, 201);
                // The settings pop is dismissed for good only while "isHasSelfNewEdition" is true.
                if (AppPrefs.getInstance().getBoolean("isHasSelfNewEdition", false)) {
                    AppPrefs.getInstance().put("IsFirstSettingClick", 1);
                }
                break;
            case R.id.floating_btn:
                FloatingBtnAnimator.getInstance().onFabClick((ImageView) view);
                break;
        }
    }

    @Override
    public void onResume() {
        // The one-time setup is gated by hasResumed, which is checked before super.onResume runs.
        // The badge and the settings pop are refreshed on every resume.
        if (!hasResumed) {
            registerDownloadObserver();
            StoreApi.getInstance().getSearchRollWords(getContext(), dataCallback);
            syncAppBarScrolling(NetworkStateHelper.getInstance().isNetworkConnected());
        }
        refreshDownloadCount();
        updateSettingsPopVisibility();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the download observer, the fallback timer and the offset listener, and drops
        // the tab list before the base teardown.
        unregisterDownloadObserver();
        if (delayTimer != null) delayTimer.cancel();
        if (appBarLayout != null) appBarLayout.removeOnOffsetChangedListener(this);
        clearTabs();
        super.onDestroy();
    }

    public static GameFragment newInstance(Bundle args) {
        GameFragment fragment = new GameFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
