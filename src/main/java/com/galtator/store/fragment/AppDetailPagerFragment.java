/*
 * Hosts an app's detail screen as tabs, each an AppDetailListFragment. bindListeners requests the
 * app info and starts a two-second timer; whichever comes first, the info reply or the timer end,
 * calls onInfoUpdated, which builds the tabs once, guarded by the initialized flag. The profile
 * tab always exists, and gift and html tabs are added when the app info enables them or when no
 * info arrived. Shown tabs are logged to statistics, and the gift tab's item clicks are routed to
 * onViewClick, which offers an install snackbar.
 */
package com.galtator.store.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.api.DataCallback;
import com.galtator.store.api.StoreApi;
import com.galtator.store.bean.AppInfo;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.download.DownloadHelper;
import com.galtator.store.helper.StatisticsHelper;
import com.galtator.store.listeners.ItemActionListener;
import com.galtator.store.listeners.ItemCheckListener;
import com.galtator.store.listeners.OnTabChangeListener;
import com.galtator.store.listeners.ViewClickListener;
import com.galtator.store.support.SnackbarHelper;
import com.galtator.store.support.TabIndicatorUtils;
import com.galtator.store.util.DensityUtils;

import java.util.List;

public class AppDetailPagerFragment extends BaseTabFragment implements ViewClickListener, ItemCheckListener {
    private long appId;
    private int type;
    private int from;
    private String title;
    private int defaultTab;
    private BaseInfo detailInfo;
    private CountDownTimer loadTimer;
    private int currentTabType = -1;

    /**
     * baseInfo is stored as given and may be null, unlike the list fragment's builder.
     */
    public static Bundle newArguments(String title, long appId, int from, int type, int defaultTab, BaseInfo baseInfo) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putLong("appid", appId);
        args.putInt("from", from);
        args.putInt("type", type);
        args.putParcelable("baseInfo", baseInfo);
        args.putInt("defaultTab", defaultTab);
        return args;
    }

    public static AppDetailPagerFragment newInstance(Bundle args) {
        AppDetailPagerFragment fragment = new AppDetailPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_detail_viewpager, container, false);
    }

    /**
     * Reads the launch arguments with defaults; detailInfo is later filled by the app info reply
     * in bindListeners.
     */
    @Override
    protected void initTitles() {
        title = getArguments().getString("title", "");
        from = getArguments().getInt("from", 0);
        type = getArguments().getInt("type", 0);
        appId = getArguments().getLong("appid", 0L);
        defaultTab = getArguments().getInt("defaultTab", 0);
        detailInfo = getArguments().getParcelable("baseInfo");
    }

    protected void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    /**
     * Runs once per view. The app info is the first of a two-entry list; without it every tab is
     * shown, otherwise a gift or html tab appears only when its flag equals 1. For example, info
     * with gift flag 1 and html flag 0 gives the tabs 601 and 602.
     */
    public void onInfoUpdated(BaseInfo baseInfo) {
        // The timer is stopped first so it cannot rebuild tabs after the reply has handled them.
        if (loadTimer != null) {
            loadTimer.cancel();
        }

        if (initialized) {
            return;
        }

        initialized = true;

        BaseInfo appInfo = null;
        if (baseInfo != null) {
            List<BaseInfo> infoList = baseInfo.getInfoList();
            if (infoList != null && infoList.size() == 2) {
                appInfo = infoList.get(0);
            }
        }

        boolean isNull = appInfo == null;
        tabTitles.clear();

        tabTitles.add(new Pair<>(activity.getString(R.string.detail_tab_profile), 601));
        if (isNull || appInfo.detailHasGiftTab() == 1) {
            tabTitles.add(new Pair<>(activity.getString(R.string.detail_tab_gift), 602));
        }
        if (isNull || appInfo.detailHasHtmlTab() == 1) {
            tabTitles.add(new Pair<>(activity.getString(R.string.detail_tab_baodian), 603));
        }

        for (int i = 0; i < tabTitles.size(); i++) {
            Pair<String, Integer> tab = tabTitles.get(i);
            Bundle args;
            // Only the profile tab receives the info, letting it reuse the two-entry list instead
            // of fetching it again.
            if (tab.second == 601) {
                args = AppDetailListFragment.newArguments(appId, from, tab.second, 0, baseInfo);
            } else {
                args = AppDetailListFragment.newArguments(appId, from, tab.second, 0);
            }
            pagerAdapter.addPage(AppDetailListFragment.class, args);
        }

        pagerAdapter.notifyDataSetChanged();

        tabLayout.setupWithViewPager(viewPager);
        TabIndicatorUtils.setTabSpacing(tabLayout, ViewGroup.LayoutParams.WRAP_CONTENT);

        setOnTabChangeListener((OnTabChangeListener) this);

        // Selecting the default tab is delayed 60 ms, giving the pager time to take in the newly
        // added pages.
        handler.postDelayed(new Runnable() {
            public void run() {
                viewPager.setCurrentItem(defaultTab);
            }
        }, 60);

        // A default first tab is logged here directly.
        if (defaultTab == 0) {
            reportTabView(0);
        }
    }

    /**
     * Called from a child's onResume with its previous resume state: on a list fragment's first
     * resume (visible false) its adapter's clicks are routed to onViewClick.
     */
    public void onItemChecked(BaseFragment fragment, boolean visible) {
        if (visible || !(fragment instanceof BaseListFragment)) {
            return;
        }
        BaseListAdapter adapter = ((BaseListFragment) fragment).getAdapter();
        if (adapter != null) {
            adapter.setItemClickListener(this);
        }
    }

    /**
     * Sizes the pager once, after its first layout, to the screen height minus two action bars
     * and, below API 21, the status bar. For example, 1920 px with 168 px bars on API 21 gives
     * 1920 - 336 = 1584 px.
     */
    public void adjustLayout() {
        final int actionBarSize = getResources().getDimensionPixelSize(R.dimen.actionBarSize);
        ViewTreeObserver observer = viewPager.getViewTreeObserver();
        final int statusBarHeight = Build.VERSION.SDK_INT >= 21 ? 0 : DensityUtils.getStatusBarHeight(activity);

        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The listener removes itself so later layouts do not resize the pager again.
                viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                viewPager.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels - (actionBarSize * 2 + statusBarHeight);
            }
        });
    }

    /**
     * The tab layout's parent must be a RelativeLayout, since its layout params are cast to that
     * type before the side margins are set.
     */
    protected void initViews() {
        int dimen = getResources().getDimensionPixelSize(R.dimen.discuss_item_padding);

        tabLayout = (TabLayout) getView().findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
        params.setMargins(dimen, 0, dimen, 0);

        viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
    }

    /**
     * Reacts only to a gift's get button, and only when the activity holds an AppInfo; the
     * snackbar asks the user to install the app first and stays until dismissed.
     */
    public void onViewClick(View view) {
        if (view.getId() != R.id.gift_getbutton) {
            return;
        }
        BaseInfo baseInfo = activity.getBaseInfo();
        if (baseInfo != null && (baseInfo instanceof AppInfo)) {
            final BaseInfo finalInfo = baseInfo;
            SnackbarHelper.showSnackbar(view, R.string.gift_get_install, R.string.cancel, true, new SnackbarHelper.SnackbarCallback() {
                public void initSnackbarView(Snackbar snackbar, TextView textView, Button button, View overlayLayout) {
                    DownloadHelper.bindState(finalInfo, (Button) overlayLayout, null);
                    // Download state 3 shows a downloading notice with both buttons hidden and a
                    // short duration; any other state shows the download and cancel buttons.
                    if (finalInfo.getDownState() == 3) {
                        textView.setText(R.string.prompt_gift_downloading);
                        overlayLayout.setVisibility(View.GONE);
                        button.setVisibility(View.GONE);
                        snackbar.setDuration(Snackbar.LENGTH_SHORT);
                    } else {
                        overlayLayout.setVisibility(View.VISIBLE);
                        button.setVisibility(View.VISIBLE);
                    }
                }

                public boolean onParentTouch(Snackbar snackbar, View v, MotionEvent event) {
                    snackbar.dismiss();
                    return false;
                }

                public void onCustomBtnClick(View v, Snackbar snackbar) {
                    // Records this page's type and source page on the info before starting the
                    // download, so the download is attributed to this screen.
                    finalInfo.setDownCurrentPageId(type);
                    finalInfo.setDownFromPageId(from);
                    DownloadHelper.onDownloadClick(v, finalInfo);
                    snackbar.dismiss();
                }

                public void onActionBtnClick(View v, Snackbar snackbar) {
                    snackbar.dismiss();
                }

                public void onSnackbarShown(Snackbar snackbar) {
                }

                public void onSnackbarDismissed(Snackbar snackbar, int event) {
                }
            }, Snackbar.LENGTH_INDEFINITE);
        }
    }

    /**
     * The reply's list replaces detailInfo's list only when it has exactly two entries;
     * onInfoUpdated is called either way and then works from detailInfo's current list.
     */
    protected void bindListeners() {
        dataCallback = new DataCallback() {
            public void onInfoListChanged(List<BaseInfo> infoList) {
                super.onInfoListChanged(infoList);
                if (infoList != null && infoList.size() == 2) {
                    detailInfo.setList(infoList);
                }
                onInfoUpdated(detailInfo);
            }
        };

        StoreApi.getInstance().getApp(getContext(), appId, dataCallback);

        // Builds the default tabs if the app info hasn't arrived within two seconds.
        if (loadTimer == null) {
            // Ticks every 100 ms for two seconds; ticking stops once the tabs exist, and onFinish
            // builds the default tabs only if nothing did so before.
            loadTimer = new CountDownTimer(2000, 100) {
                public void onTick(long millisUntilFinished) {
                    if (initialized) {
                        cancel();
                    }
                }

                public void onFinish() {
                    if (!initialized) {
                        onInfoUpdated(null);
                    }
                }
            };
            loadTimer.start();
        }
    }

    protected void onPageSelected(int position) {
    }

    @Override
    public void onActivityCreated(Bundle args) {
        super.onActivityCreated(args);
        // As in the list fragment, launch arguments are required.
        if (getArguments() == null) {
            throw new NullPointerException("Arguments is null!!!");
        }
        setPageListener(new ItemActionListener() {
            public void onItemAction(BaseFragment fragment, int objId) {
                if (fragment == null) {
                    return;
                }

                // Only the gift tab (type 602) gets this pager as its page listener, so only gift
                // item clicks reach onViewClick through onItemChecked.
                if (fragment.getType() == 602) {
                    fragment.setPageListener(AppDetailPagerFragment.this);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stopping and clearing the timer keeps it from building tabs for a destroyed view and
        // lets a new view start a fresh timer.
        if (loadTimer != null) {
            loadTimer.cancel();
            loadTimer = null;
        }
        super.onDestroyView();
    }

    protected void onPageShown(int position) {
        super.onPageShown(position);
        reportTabView(position);
    }

    /**
     * A position outside the tab list is logged as the profile tab. The first report gives the
     * launch source page, later ones source 600; for example, from = 5 logs (601, 5) at start and
     * then (602, 600) on switching to the gift tab.
     */
    public void reportTabView(int position) {
        int pageType;
        Pair<String, Integer> tab = null;
        if (position < tabTitles.size()) {
            tab = (Pair) tabTitles.get(position);
        }
        if (tab == null) {
            pageType = 601;
        } else {
            pageType = (int) tab.second;
        }
        if (currentTabType != -1) {
            StatisticsHelper.logEventText(activity, pageType, 600, appId + "", "-1");
        } else {
            StatisticsHelper.logEventText(activity, pageType, from, appId + "", "-1");
        }
        currentTabType = pageType;
    }
}
