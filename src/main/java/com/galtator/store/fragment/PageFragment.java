/*
 * Shows one store list page in a RecyclerView, choosing the adapter, the data request and the
 * background from the page type in the fragment arguments. For types 201 and 202 it also builds a
 * header above the list: a quality banner with one featured app, or a rank banner with three top
 * apps. Header data comes through BannerCallback and download events through DownloadListener.
 * Both post Messages to the base class handler, so onHandleMessage updates the views on one
 * thread: what 0 carries rank data, 1 carries banner data and 1000 carries download state.
 * Arguments must be set through newInstance before onActivityCreated reads them, and onDestroy
 * drops the listeners and the holders.
 */
package com.galtator.store.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.dalrarel.sdk.download.DownloadTask;
import com.dalrarel.sdk.download.DownloadException;
import com.dalrarel.sdk.download.DownloadTaskManager;
import com.galtator.store.adapter.DetailAdapter;
import com.galtator.store.adapter.DownloadAdapter;
import com.galtator.store.adapter.SearchAdapter;
import com.galtator.store.adapter.SubjectAdapter;
import com.galtator.store.api.DataCallback;
import com.galtator.store.api.NetworkStateHelper;
import com.galtator.store.api.StoreApi;
import com.galtator.store.util.DensityUtils;
import com.galtator.store.bean.AppInfo;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.PageInfo;
import com.galtator.store.bean.RankInfo;
import com.galtator.store.decoration.ItemSpacingDecoration;
import com.galtator.store.download.DownloadHelper;
import com.galtator.store.download.DownloadListenerAdapter;
import com.galtator.store.helper.CommonUtils;
import com.galtator.store.helper.GlideImageLoader;
import com.galtator.store.listeners.ViewClickListener;
import com.galtator.store.support.SnackbarHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ViewClickListener so the gift page adapter can pass the gift button click to
 * onViewClick.
 */
public class PageFragment extends BaseListFragment implements ViewClickListener {

    /**
     * Three rank slot holders in display order, filled once by registerScrollListener; set to null
     * in onDestroy so that messages arriving later find nothing to update.
     */
    private List<BannerHolder> rankHolders = new ArrayList<>();
    /**
     * Page type code from the arguments; it selects the request in fetchData, the adapter, the
     * background and whether headers and download listeners are set up.
     */
    private int pageType;
    private int fromPage;
    private int layoutType;
    /**
     * Id passed to the subject, gift, rank and category requests.
     */
    private long sessionId;
    /**
     * Item from the arguments: the search keywords for 503, the app whose gifts are listed for
     * 1400, and the target for 605/606. createArgs stores an empty BaseInfo here.
     */
    private BaseInfo baseInfo;
    /**
     * Image frame of whichever header was built last; both header builders resize it to the screen
     * width.
     */
    private FrameLayout bannerContainer;
    private DownloadListener downloadListener;

    /**
     * Set by BannerCallback only when the returned info has a non-empty list, so an empty or
     * failed response is requested again on the next visibility change or header build.
     */
    private boolean bannerLoaded = false;
    private boolean rankLoaded = false;

    private ImageView rankImage;
    private ImageView bannerImage;
    private View bannerView;
    /**
     * Holder for the single featured app row of the quality banner; its download button tag holds
     * the app shown.
     */
    private BannerHolder bannerHolder;
    private View rankView;

    /**
     * Indexed by rank slot: slot 1, the middle one, gets the champion crown, with the runner-up on
     * the left and third place on the right.
     */
    private int[] crownIcons = new int[]{R.mipmap.ic_rank_crown_runnerup,
            R.mipmap.ic_rank_crown_champion, R.mipmap.ic_rank_crown_third};

    /**
     * Builds arguments with an empty BaseInfo, so a fragment made this way never reads a null
     * baseInfo from its arguments.
     */
    public static Bundle createArgs(long sessionId, int from, int type, int layoutType) {
        Bundle args = new Bundle();
        args.putLong("sid", sessionId);
        args.putInt("from", from);
        args.putInt("type", type);
        args.putInt("layoutType", layoutType);
        args.putParcelable("baseInfo", new BaseInfo());
        return args;
    }

    /**
     * Uses the same keys as createArgs but stores the caller's item, which fetchData reads for
     * types 503, 1400 and 605/606.
     */
    public static Bundle createArgsWithInfo(long sessionId, int from, int type, int layoutType, BaseInfo baseInfo) {
        Bundle args = new Bundle();
        args.putLong("sid", sessionId);
        args.putInt("from", from);
        args.putInt("type", type);
        args.putInt("layoutType", layoutType);
        args.putParcelable("baseInfo", baseInfo);
        return args;
    }

    /**
     * Arguments are required, because onActivityCreated throws when none were set.
     */
    public static PageFragment newInstance(Bundle args) {
        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void sendBannerInfo(BaseInfo info) {
        // Drops any pending banner update so that only the newest info is handled; message 1 goes
        // to onHandleMessage case 1.
        handler.removeMessages(1);
        Message message = handler.obtainMessage(1);
        message.obj = info;
        handler.sendMessage(message);
    }


    private void sendRankInfo(BaseInfo info) {
        // Uses the same replacement scheme as sendBannerInfo, for rank data handled in case 0.
        handler.removeMessages(0);
        Message message = handler.obtainMessage(0);
        message.obj = info;
        handler.sendMessage(message);
    }

    /**
     * All packages share message 1000, tagged with the package, so only a pending update for the
     * same package is replaced by this one.
     */
    private void sendDownloadState(String pkg, String progress, int state) {
        handler.removeMessages(1000, pkg);
        Message message = handler.obtainMessage(1000, pkg);
        message.getData().putString("targetPkg", pkg);
        message.getData().putString("progress", progress);
        message.getData().putInt("state", state);
        handler.sendMessage(message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstance) {
        // Inflated without attaching; onActivityCreated finds the recycler inside this view.
        return inflater.inflate(R.layout.layout_fragment_recycler, viewGroup, false);
    }

    @Override
    protected List<? extends BaseInfo> fetchData(boolean refresh) {
        List<BaseInfo> result = null;
        switch (pageType) {
            case 700:
            case 1301:
                result = StoreApi.getInstance()
                        .getSubject(getContext(), sessionId, getPage());
                break;
            case 1400:
                result = StoreApi.getInstance().getGifts(getContext(), sessionId);
                if (baseInfo != null) {
                    // Gift pages put the app itself at index 0 as a header item with view type 0
                    // and span count 0, and onViewClick reads it back with adapter.getItem(0).
                    AppInfo appInfo = new AppInfo().parse(baseInfo);
                    appInfo.setItemViewType(0);
                    appInfo.setItemSpanCount(0);
                    result.add(0, appInfo);
                }
                break;
            case 201:
                result = StoreApi.getInstance().getQualityPage(getContext(), getPage());
                break;
            case 202:
                result = StoreApi.getInstance().getRank(getContext(), sessionId, getPage());
                break;
            case 205:
                result = StoreApi.getInstance().getDiscoveryPage(getContext(), getPage());
                break;
            case 302:
                // The update and installed lists come from the local database and from the device,
                // not from StoreApi.
                result = AppInfo.getAllUpdateAppListFromDb(false);
                break;
            case 303:
                result = CommonUtils.getInstalledAppList(activity);
                break;
            case 800:
                result = StoreApi.getInstance().getAppsByCategory(getContext(), sessionId, getPage());
                break;
            case 203:
                result = StoreApi.getInstance().getAllCategory(getContext(), "1");
                break;
            case 208:
                result = StoreApi.getInstance().getAllCategory(getContext(), "2");
                break;
            case 501:
                result = StoreApi.getInstance().getSearchSubject(getContext());
                break;
            case 502:
                // Type 502 loads nothing here, and returning at once also skips the page info
                // check below.
                return null;
            case 503:
                String keywords = baseInfo.getTitle();
                result = StoreApi.getInstance()
                        .searchApps(getContext(), keywords, fromPage, getPage());
                break;
            case 605:
            case 606:
                // Returns null when no target was passed, so no request is made.
                if (baseInfo == null) return result;
                result = StoreApi.getInstance()
                        .getHtmls(getContext(), baseInfo.getAppId(), baseInfo.getTargetType(), getPage());
                break;


            default:
                break;
        }

        // A paged response ends with a PageInfo entry. That entry is handed to setPageInfo and
        // stays in the returned list.
        if (result != null && result.size() > 0) {
            BaseInfo hasNavPageInfo = result.get(result.size() - 1);
            if (hasNavPageInfo instanceof PageInfo) {
                setPageInfo((PageInfo) hasNavPageInfo);
            }
        }
        return result;
    }

    @Override
    protected void onVisibilityChanged(int position, boolean visible, boolean isFirst) {
        super.onVisibilityChanged(position, visible, isFirst);
        // Header data is requested only for visible, resumed 201 and 202 pages that have a
        // callback, and only the parts not yet loaded. Both the banner and the rank titles are
        // requested, whichever of the two types this page is.
        if (!visible || !hasResumed || dataCallback == null) return;
        if (pageType != 201 && pageType != 202) return;

        if (!bannerLoaded) {
            StoreApi.getInstance().getQualityPageTitle(getContext(), dataCallback);
        }
        if (!rankLoaded) {
            StoreApi.getInstance().getRankTitle(getContext(), 1, dataCallback);
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            // Rank banner content
            case 0:
                // The cast expects the RankInfo passed to BannerCallback.onInfoChanged; a null
                // info leaves the rank header as it is.
                RankInfo rankInfo = (RankInfo) msg.obj;
                if (rankInfo == null) {
                    return;
                }

                // Builds the rank header on the first data if createViews has not already done so;
                // building it also requests rank data again while rankLoaded is false.
                if (rankView == null) {
                    registerScrollListener();
                }

                if (rankImage != null) {
                    GlideImageLoader.loadUrl(getContext(), rankInfo.getImageUrl(), rankImage);
                }
                if (rankHolders == null || rankHolders.size() == 0) {
                    return;
                }
                List<BaseInfo> infoList = rankInfo.getInfoList();

                for (int i = 0; i < rankHolders.size(); i++) {
                    BannerHolder holder = rankHolders.get(i);
                    if (holder == null) {
                        continue;
                    }
                    // Slot i shows the i-th app, and slots past the end of the list are hidden. A
                    // two-app list, for example, shows slots 0 and 1 and hides slot 2.
                    BaseInfo info = infoList != null && infoList.size() != 0 && i < infoList.size() ? infoList.get(i) : null;
                    if (info == null) {
                        holder.rootView.setVisibility(View.GONE);
                        continue;
                    }
                    info.setSort(info.getAppRank());

                    holder.rootView.setVisibility(View.VISIBLE);
                    // The info becomes the tag of both the row and the button; the adapter reads
                    // it on click, and case 1000 reads the button tag to match package names.
                    holder.rootView.setTag(info);
                    holder.rootView.setOnClickListener(adapter);

                    holder.nameView.setText(info.getTitle());
                    GlideImageLoader.loadUrl(getContext(), info.getImageUrl(), holder.iconView);

                    holder.downloadButton.setTag(info);
                    // The slot index is stored as a string under a second tag key, 0 to 2 for rank
                    // slots; the quality banner uses "3", so the four buttons can be told apart.
                    holder.downloadButton.setTag(R.string.rank_banner_download, i + "");
                    holder.downloadButton.setOnClickListener(adapter);
                    DownloadHelper.bindState(info, holder.downloadButton, null);
                }
                break;
            // Quality page banner content
            case 1:
                BaseInfo baseInfo = (BaseInfo) msg.obj;
                if (baseInfo == null) {
                    return;
                }

                // Builds the quality header on the first data if it does not exist yet.
                if (bannerView == null) {
                    unregisterScrollListener();
                }

                if (bannerImage != null) {
                    GlideImageLoader.loadUrl(getContext(), baseInfo.getImageUrl(), bannerImage);
                }

                if (bannerHolder == null) {
                    return;
                }

                List<BaseInfo> baseInfos = baseInfo.getInfoList();
                // Only the first app of the banner list is shown; when the list is empty, the row
                // is hidden.
                BaseInfo subject = baseInfos == null || baseInfos.size() == 0 ? null : baseInfos.get(0);
                if (subject == null) {
                    bannerHolder.rootView.setVisibility(View.GONE);
                    return;
                }
                bannerHolder.rootView.setVisibility(View.VISIBLE);
                bannerHolder.nameView.setText(subject.getTitle());
                bannerHolder.descView.setText(subject.getBaseShortDescript());
                GlideImageLoader.loadUrl(getContext(), subject.getImageUrl(), bannerHolder.iconView);

                bannerHolder.downloadButton.setTag(subject);
                bannerHolder.downloadButton.setTag(R.string.rank_banner_download, "3");
                bannerHolder.downloadButton.setOnClickListener(adapter);
                DownloadHelper.bindState(subject, bannerHolder.downloadButton, null);

                bannerHolder.rootView.setTag(subject);
                bannerHolder.rootView.setOnClickListener(adapter);
                break;
            // Download state of a package shown in the banners
            case 1000:
                // Reads the values written by sendDownloadState. A missing state defaults to 1,
                // and an empty package ends handling.
                String pkg = msg.getData().getString("targetPkg", "");
                String progress = msg.getData().getString("progress", "");
                int state = msg.getData().getInt("state", 1);
                if (TextUtils.isEmpty(pkg)) {
                    return;
                }

                // The quality banner and each rank slot are matched by package name against the
                // info in their button tag, so one event can update several rows that show the
                // same app.
                if (bannerHolder != null) {
                    BaseInfo info = (BaseInfo) bannerHolder.downloadButton.getTag();
                    if (info == null) return;
                    if (pkg.equals(info.getPackageName())) {
                        info.setDownState(state);
                        // An empty progress keeps the last percentage, so the start, progress and
                        // completion events that send no text do not clear it.
                        if (!TextUtils.isEmpty(progress)) {
                            info.setDownloadProgress(progress);
                        }
                        bannerHolder.downloadButton.setTag(info);
                        DownloadHelper.bindState(info, bannerHolder.downloadButton, null);
                    }
                }

                // rankHolders is null once onDestroy() has run, and late messages stop here.
                if (rankHolders == null || rankHolders.size() <= 0) return;
                for (BannerHolder holder : rankHolders) {
                    if (holder == null) {
                        continue;
                    }

                    BaseInfo info = (BaseInfo) holder.downloadButton.getTag();
                    if (info == null) {
                        continue;
                    }
                    if (pkg.equals(info.getPackageName())) {
                        info.setDownState(state);
                        if (!TextUtils.isEmpty(progress)) {
                            info.setDownloadProgress(progress);
                        }
                        holder.downloadButton.setTag(info);
                        DownloadHelper.bindState(info, holder.downloadButton, null);
                    }
                }
                break;
        }
    }

    @Override
    protected void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void adjustLayout() {

    }

    /**
     * Puts the header for page 201 or 202 at index 0 of mainLayout and sizes mainLayout to the
     * header height; other page types leave mainLayout unchanged.
     */
    @Override
    public void createViews(ViewGroup mainLayout) {
        // -1 in both directions is MATCH_PARENT.
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(-1, -1);
        View contentView = null;
        if (pageType == 201) {
            contentView = unregisterScrollListener();
        } else if (pageType == 202) {
            contentView = registerScrollListener();
        }
        if (contentView != null) {
            // The header is detached first, because adding a view that already has a parent fails.
            // If more than one child then remains, the child at index 0 is removed before the
            // header is inserted there.
            mainLayout.removeView(contentView);
            if (mainLayout.getChildCount() > 1) {
                mainLayout.removeViewAt(0);
            }
            mainLayout.addView(contentView, 0, layoutParams);
        }

        int screenType = CommonUtils.getScreenType(getActivity());
        // Height is screenWidth times a screen-type ratio divided by 7, the same formula
        // unregisterScrollListener uses for the banner frame. On a 1080 px wide type 1 screen,
        // 1080 * 1.5 / 7 = 231.4, which is cast to 231 px; an unlisted type gives 1080 * 4.0 / 7 =
        // 617 px.
        if (pageType == 201) {
            float ratio;
            switch (screenType) {
                case 1:
                    ratio = 1.5f;
                    break;
                case 2:
                    ratio = 1.8f;
                    break;
                default:
                    ratio = 4.0f;
                    break;
            }
            ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
            params.width = screenWidth;
            params.height = (int) (screenWidth * ratio / 7f);
            mainLayout.setLayoutParams(params);
        } else if (pageType == 202) {
            // Rank pages use larger ratios for type 2 and for unlisted types; with 1080 px and the
            // default 4.5, the height is 694 px.
            float ratio;
            switch (screenType) {
                case 1:
                    ratio = 1.5f;
                    break;
                case 2:
                    ratio = 1.9f;
                    break;
                default:
                    ratio = 4.5f;
                    break;
            }
            ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
            params.width = screenWidth;
            params.height = (int) (screenWidth * ratio / 7f);
            mainLayout.setLayoutParams(params);
        }
    }

    @Override
    protected void showData(List<? extends BaseInfo> result, boolean hasMore) {
        // hasMore appends the page to the list, and otherwise the list is replaced. The refresh
        // spinner stops either way.
        if (hasMore) {
            adapter.addItems(result);
        } else {
            adapter.setItems(result);
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * Builds the quality banner header once and reuses it afterwards, and asks for banner data
     * while none has loaded. Returns the header view for createViews.
     */
    private View unregisterScrollListener() {
        if (bannerView == null) {
            int screenType = CommonUtils.getScreenType(getActivity());
            float ratio;
            switch (screenType) {
                case 1:
                    ratio = 1.5f;
                    break;
                case 2:
                    ratio = 1.8f;
                    break;
                default:
                    ratio = 4.0f;
                    break;
            }
            int faceHeight = (int) (screenWidth * ratio / 7f);
            int actionBarSize = getResources().getDimensionPixelSize(R.dimen.actionBarSize);
            int appBannerIconSize = getResources().getDimensionPixelSize(R.dimen.banner_app_icon_size);
            // Puts the top of the app row midway between the bottom of the action bar and the
            // lowest point where the icon still fits in the frame. With faceHeight 617, icon 144
            // and action bar 168 px: 617 - 144 = 473, (473 - 168) / 2 = 152, so y = 321.
            int y = (faceHeight - appBannerIconSize) - (faceHeight - appBannerIconSize - actionBarSize) / 2;

            bannerHolder = new BannerHolder();
            bannerView = LayoutInflater.from(activity).inflate(R.layout.layout_banner_fine, null);
            bannerImage = bannerView.findViewById(R.id.banner_image);
            bannerContainer = bannerView.findViewById(R.id.fl_banner);
            bannerHolder.rootView = bannerView.findViewById(R.id.banner_app);
            bannerHolder.iconView = bannerView.findViewById(R.id.iv_icon);
            bannerHolder.nameView = bannerView.findViewById(R.id.iv_name);
            bannerHolder.descView = bannerView.findViewById(R.id.iv_description);
            bannerHolder.downloadButton = bannerView.findViewById(R.id.download);
            RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams)
                    bannerContainer.getLayoutParams();
            imageLayoutParams.width = screenWidth;
            imageLayoutParams.height = (int) (screenWidth * ratio / 7f);
            bannerContainer.setLayoutParams(imageLayoutParams);
            bannerHolder.rootView.setY(y);
            // The row stays hidden until case 1 has an app to show.
            bannerHolder.rootView.setVisibility(View.GONE);
        }

        if (!bannerLoaded) {
            StoreApi.getInstance().getQualityPageTitle(getContext(), dataCallback);
        }
        return bannerView;
    }

    /**
     * Builds the rank header once, with three item slots, and asks for rank data while none has
     * loaded.
     */
    private View registerScrollListener() {
        if (rankView == null) {
            int spacing = DensityUtils.dpToPx(activity, 7.0f);
            // Three columns share the width with four gaps. If spacing is 21 px on a 1080 px
            // screen, each name is (1080 - 84) / 3 = 332 px wide.
            int itemWidth = (screenWidth - spacing * 4) / 3;
            int actionBarSize = activity.getResources().getDimensionPixelSize(R.dimen.actionBarSize);
            int bottomPadding = spacing * 2;

            rankView = LayoutInflater.from(activity).inflate(R.layout.layout_banner_rank, null);
            rankImage = rankView.findViewById(R.id.banner_image);
            bannerContainer = rankView.findViewById(R.id.fl_banner);
            RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams)
                    bannerContainer.getLayoutParams();
            imageLayoutParams.width = screenWidth;
            // The rank image frame is three quarters of the screen width tall, for example 810 px
            // on a 1080 px screen.
            imageLayoutParams.height = screenWidth * 3 / 4;
            bannerContainer.setLayoutParams(imageLayoutParams);

            LinearLayout itemsPanel = rankView.findViewById(R.id.rank_item_panel);
            // The slot row starts below the action bar plus three spacings.
            itemsPanel.setY(actionBarSize + bottomPadding + spacing);
            for (int i = 0; i < 3; i++) {
                BannerHolder holder = new BannerHolder();
                holder.rootView = LayoutInflater.from(activity).inflate(R.layout.layout_child_banner_rank_item, null);
                RelativeLayout rankBanner = holder.rootView.findViewById(R.id.banner_rank);
                // Each slot's inner layout is tagged with its index, 0 to 2, under a separate key.
                rankBanner.setTag(R.string.rank_banner_click, "" + i);
                holder.iconView = holder.rootView.findViewById(R.id.iv_icon);
                ImageView crown = holder.rootView.findViewById(R.id.iv_crown);
                holder.nameView = holder.rootView.findViewById(R.id.iv_name);
                RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) holder.nameView.getLayoutParams();
                nameParams.width = itemWidth;
                holder.nameView.setLayoutParams(nameParams);
                holder.downloadButton = holder.rootView.findViewById(R.id.download);

                crown.setImageResource(crownIcons[i]);
                // Every slot gets full side and bottom padding. The middle slot gets half the top
                // padding, so it sits higher than the two slots beside it.
                holder.rootView.setPadding(spacing,
                        i != 1 ? spacing : spacing / 2,
                        spacing,
                        bottomPadding);
                // Slots stay hidden until case 0 fills them.
                holder.rootView.setVisibility(View.GONE);
                itemsPanel.addView(holder.rootView);
                rankHolders.add(holder);
            }
        }

        if (!rankLoaded) {
            StoreApi.getInstance().getRankTitle(getContext(), 1, dataCallback);
        }
        return rankView;
    }

    /**
     * Only the quality page (201) acts here: a filled list is cleared, and an empty list is
     * reloaded when the network is connected.
     */
    @Override
    public void onDataReset() {
        super.onDataReset();
        if (pageType != 201) {
            return;
        }
        if (!isEmpty()) {
            adapter.setItems(null);
        } else if (NetworkStateHelper.getInstance().isNetworkConnected()) {
            loadData(false);
        }
    }

    @Override
    protected void initRefreshLayout() {
        super.initRefreshLayout();
    }

    /**
     * Pull to refresh calls loadData(false), the same call used for the first load.
     */
    @Override
    protected void refreshData() {
        loadData(false);
    }

    /**
     * Handles only the gift button. It offers the app header at index 0 for download in an
     * indefinite snackbar.
     */
    @Override
    public void onViewClick(final View v) {
        if (v.getId() == R.id.gift_getbutton) {
            final BaseInfo info = adapter.getItem(0);
            if (info != null && info instanceof AppInfo) {
                SnackbarHelper.show(v, R.string.gift_get_install, R.string.cancel, true, new SnackbarHelper.SnackbarCallback() {
                    @Override
                    public void onSnackbarShown(Snackbar snackbar) {
                    }

                    @Override
                    public void onSnackbarDismissed(Snackbar snackbar, int event) {
                    }

                    @Override
                    public boolean onParentTouch(Snackbar snackbar, View parent, MotionEvent event) {
                        // Any touch outside dismisses the snackbar; returning false lets the touch
                        // carry on.
                        snackbar.dismiss();
                        return false;
                    }

                    @Override
                    public void initSnackbarView(Snackbar snackbar, TextView msgView, Button msgButton,
                                                 View actionView) {
                        // The action view shows the app's current download state. State 3, which
                        // the download listener sends while progress is reported, shows a
                        // downloading message instead, hides both buttons and lets the snackbar
                        // close by itself after a short time.
                        DownloadHelper.bindState(info, (Button) actionView, null);
                        if (info.getDownState() == 3) {
                            msgView.setText(R.string.prompt_gift_downloading);
                            actionView.setVisibility(View.GONE);
                            msgButton.setVisibility(View.GONE);
                            snackbar.setDuration(Snackbar.LENGTH_SHORT);
                        } else {
                            actionView.setVisibility(View.VISIBLE);
                            msgButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onActionBtnClick(View view, Snackbar snackbar) {
                        snackbar.dismiss();
                    }

                    @Override
                    public void onCustomBtnClick(View customBtnView, Snackbar snackbar) {
                        // Records which page type and which origin started the download before
                        // passing the click to DownloadHelper.
                        info.setDownCurrentPageId(pageType);
                        info.setDownFromPageId(fromPage);
                        DownloadHelper.onDownloadClick(customBtnView, info);
                        snackbar.dismiss();
                    }
                }, Snackbar.LENGTH_INDEFINITE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are required, so a fragment made without newInstance or setArguments fails
        // here.
        if (getArguments() == null) {
            throw new NullPointerException("Arguments is null!!!");
        }
        sessionId = getArguments().getLong("sid", 0);
        fromPage = getArguments().getInt("from", 0);
        pageType = getArguments().getInt("type", 0);
        layoutType = getArguments().getInt("layoutType", 0);
        baseInfo = getArguments().getParcelable("baseInfo");
        recyclerView = getView().findViewById(R.id.recycler);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Java matches cases in any order, so 501 and 502 still get the SearchAdapter even though
        // they come after default; every other unlisted type gets a SubjectAdapter.
        switch (pageType) {
            case 302:
            case 303:
                adapter = new DownloadAdapter(activity, fromPage, pageType, recyclerView, 1);
                break;
            case 1400:
                adapter = new DetailAdapter(activity, fromPage, pageType, recyclerView);
                adapter.setItemClickListener(this);
                break;
            default:
                if (pageType == 102) {
                    recyclerView.setBackgroundResource(R.color.white);
                }
                adapter = new SubjectAdapter(activity, fromPage, pageType, recyclerView);
                break;
            case 501:
            case 502:
                adapter = new SearchAdapter(activity, fromPage, pageType, recyclerView);
                break;
        }
        recyclerView.setAdapter(adapter);
        // Items are spaced 7 dp apart, the same spacing the rank header uses.
        recyclerView.addItemDecoration(new ItemSpacingDecoration(DensityUtils.dpToPx(activity, 7.0f), adapter));
        applyLayoutManager(layoutType, pageType);

        // Types 205, 1400 and 501 get a white background, 502 gets the autofill drawable, and
        // other types keep the layout's background.
        if (pageType != 205 && pageType != 1400) {
            if (pageType == 501) {
                refreshLayout.setBackgroundColor(0xFFFFFFFF);
            } else if (pageType == 502) {
                refreshLayout.setBackgroundResource(R.drawable.bg_autofill);
            }
        } else {
            refreshLayout.setBackgroundColor(0xFFFFFFFF);
        }

        // onVisibilityChanged does nothing until this callback is set, and header requests deliver
        // their results through it.
        dataCallback = new BannerCallback();
        // The rank list (205) does not load when it is created, nor the recommended apps (102),
        // whose list the dialog hands in: a late empty load would replace it.
        if (pageType != 205 && pageType != 102) {
            loadData(false);
        }
    }

    @Override
    protected boolean checkLoadable(boolean clearAll) {
        if (pageType == 501)
            return !clearAll;
        if (pageType == 303)
            return !clearAll;
        if (pageType == 205)
            return !clearAll;
        if (pageType == 1302)
            return !clearAll;
        if (pageType == 306)
            return !clearAll;
        if (pageType == 302)
            return !clearAll;
        if (pageType == 305)
            return !clearAll;
        boolean result = super.checkLoadable(clearAll);
        if (!result) {
            refreshLayout.setRefreshing(false);
        }
        return result;
    }

    @Override
    public void onResume() {
        // Download listeners are registered only before the first resume and only for header pages
        // 201/202, so each is added once. This check runs before super.onResume().
        if (!hasResumed && (pageType == 201 || pageType == 202)) {
            downloadListener = new DownloadListener();
            DownloadTaskManager.getInstance(activity).addListener(downloadListener);
            DownloadHelper.addListener(downloadListener, String.valueOf(getType()));
        }


        // The update list (302) reloads on every resume after the first, so it reflects the
        // current database.
        if (hasResumed && pageType == 302) {
            loadData(false);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Holders are cleared and the field is set to null, so handler messages that arrive later
        // stop at their null checks. The download listener is then removed from both places it was
        // added.
        super.onDestroy();
        if (rankHolders != null) {
            rankHolders.clear();
        }
        rankHolders = null;

        if (downloadListener != null) {
            DownloadTaskManager.getInstance(getActivity()).removeListener(downloadListener);
            DownloadHelper.removeListener(downloadListener);
        }
        downloadListener = null;
    }

    /**
     * onInfoChanged carries rank data (message 0); onInfoSelected carries quality banner data
     * (message 1).
     */
    class BannerCallback extends DataCallback {
        /**
         * Marks rank data as loaded only when its list is not empty, then forwards the info to the
         * handler, null or not.
         */
        @Override
        public void onInfoChanged(BaseInfo info) {
            super.onInfoChanged(info);
            rankLoaded = info != null && info.getInfoList() != null && info.getInfoList().size() > 0;
            sendRankInfo(info);
        }

        @Override
        public void onInfoSelected(BaseInfo info) {
            // Applies the same rule to the quality banner data, which is forwarded as message 1.
            super.onInfoSelected(info);
            bannerLoaded = info != null && info.getInfoList() != null && info.getInfoList().size() > 0;
            sendBannerInfo(info);
        }
    }

    /**
     * Turns download task events into download state messages for the header buttons; events that
     * change nothing on screen are ignored.
     */
    class DownloadListener extends DownloadListenerAdapter {
        @Override
        public void onStart(DownloadTask task) {
            sendDownloadState(task.packageName, "", task.state);
        }

        @Override
        public void onProgress(DownloadTask task, long extCount) {
            // Plain progress events report state 3 with no text, so the last percentage shown
            // stays.
            sendDownloadState(task.packageName, "", 3);
        }

        @Override
        public void onProgressDetail(DownloadTask task, long currentSize, long totalSize) {
            // Stores the byte count on the task. A finished transfer reports state 6 with no text;
            // otherwise state 3 is sent with the result of calcPercent followed by "%".
            task.extraCount = currentSize;
            sendDownloadState(task.packageName, currentSize == totalSize ? "" :
                            (CommonUtils.calcPercent(currentSize, totalSize)) + "%",
                    currentSize == totalSize ? 6 : 3);
        }

        @Override
        public void onFailed(DownloadTask task, DownloadException e) {
            sendDownloadState(task.packageName, "", task.state);
        }

        @Override
        public void onPackageEvent(String pkg) {
            // Package changes report state -1 for that package.
            sendDownloadState(pkg, "", -1);
        }

        @Override
        public void onConnectionChanged(boolean isConnected) {

        }

        @Override
        public void onCancel(DownloadTask task) {

        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onComplete(DownloadTask task) {
            // Completion reports state 1, the same value case 1000 uses when no state is given.
            sendDownloadState(task.packageName, "", 1);
        }
    }

    /**
     * Views of one app row, used by the quality banner row and by each rank slot; descView is
     * filled only for the quality banner.
     */
    class BannerHolder {
        View rootView;
        ImageView iconView;
        TextView nameView;
        TextView descView;
        TextView downloadButton;
    }
}
