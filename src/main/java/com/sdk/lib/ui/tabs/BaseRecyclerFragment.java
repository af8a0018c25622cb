/*
 * Base fragment for a RecyclerView list whose layout, grid spans and exposure reporting are driven
 * by its argument Bundle. onCreateView inflates the layout. onActivityCreated then reads the
 * arguments, finds the views, builds the adapter and decoration through subclass hooks, and
 * installs the layout manager chosen by layoutType. A ScrollListener forwards scroll events to
 * onScrolled and onScrollStateChanged, which track visible positions, call onLoadMore at the list
 * end and, once scrolling stops, report newly visible CloudItem rows. The scroll listener and span
 * lookup live per view, are registered on each resume and are dropped in onDestroyView; the shared
 * Handler's queue is emptied in onDestroy.
 */
package com.sdk.lib.ui.tabs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sdk.cloud.PlayerResources;
import com.sdk.cloud.model.CloudItem;
import com.sdk.cloud.log.ActionReporter;
import com.sdk.lib.ad.model.AdItem;
import com.sdk.lib.ui.abs.AbsViewHolder;
import com.sdk.lib.ui.abs.dialog.BaseFragment;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.adapter.BaseRecyclerAdapter;
import com.sdk.lib.ui.adapter.holder.EmptyStateHolder;
import com.sdk.lib.ui.contract.ListContract;
import com.sdk.lib.ui.listener.Marker;
import com.sdk.lib.ui.toast.ToastUtils;
import com.sdk.lib.ui.widgets.LoadingView;
import com.sdk.lib.util.DisplayUtil;

import java.util.List;

public abstract class BaseRecyclerFragment extends BaseFragment<ListContract.ListPresenter>
        implements ListContract.ListView2, Marker {
    /**
     * Read from the "layoutType" argument; setupLayoutManager maps 0 and 1 to vertical and
     * horizontal linear lists, 2 and 3 to 720-span grids, and 4 and 5 to staggered grids.
     */
    public int layoutType;
    /**
     * Used only by the staggered layouts 4 and 5; falls back to 720 when the "spanCount" argument
     * is absent, and createArgs never sets that key.
     */
    public int spanCount;
    protected BaseRecyclerAdapter adapter;
    protected RecyclerView recyclerView;
    protected LoadingView loadingView;
    /**
     * Color resource id resolved through ContextCompat in initViews; 0 leaves the background
     * untouched.
     */
    private int bgColor;
    /**
     * The plain fields hold the range seen by the latest scroll callback or idle update, and the
     * prev fields hold the range last handled by updateVisibleRange, so only newly shown positions
     * get reported.
     */
    private int lastVisible;
    private int prevLastVisible;
    private int firstVisible;
    private int prevFirstVisible;
    /**
     * Last visible position captured when the scroll direction last reversed or scrolling last
     * stopped; onScrolled measures movement against it.
     */
    private int anchorLastVisible;
    /**
     * Either the dy of the latest scroll or 0 while the last visible position still equals the
     * anchor.
     */
    private int lastDy;
    private ScrollListener scrollListener;
    private RecyclerView.LayoutManager layoutManager;
    private SpanLookup spanSizeLookup;
    private boolean hasMore;
    private ListItem info;
    /**
     * Created with the fragment, so it posts to the Looper of the constructing thread; presenters
     * reach it through getHandler, and onPageEmpty empties its queue.
     */
    private Handler handler = new Handler();
    /**
     * Last state passed to onScrollStateChanged; it starts at 0, which matches SCROLL_STATE_IDLE.
     */
    private int scrollState;
    private boolean initialized = false;

    /**
     * Builds the keys readArgs expects, with an empty ListItem as "info". "extra" is left out, so
     * pageTitle reads as null, and "id" is not read by this class.
     */
    public static Bundle createArgs(String id, int from, int type, int layoutType) {
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putInt("from", from);
        args.putInt("type", type);
        args.putInt("layoutType", layoutType);
        args.putParcelable("info", new ListItem());
        return args;
    }

    /**
     * Same keys as createArgs, plus the page title under "extra" and the caller's ListItem in
     * place of an empty one.
     */
    public static Bundle createArgsWithInfo(String id, int from, int type, int layoutType, ListItem info, String pageTitle) {
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putInt("from", from);
        args.putInt("type", type);
        args.putInt("layoutType", layoutType);
        args.putString("extra", pageTitle);
        args.putParcelable("info", info);
        return args;
    }

    public static Bundle createFavoriteArgs(int from) {
        // Layout type 2 gives a vertical 720-span grid, in which ordinary rows take the full
        // width.
        Bundle args = createArgs("-6001", from, -6001, 2);
        args.putParcelable("info", new ListItem());
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(PlayerResources.ResLayout.layout_fpsdk_fragment_recycler, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // readArgs must run before setupLayoutManager reads layoutType and spanCount, and
        // initViews must run before recyclerView receives the adapter and decoration.
        readArgs();
        initViews();
        // onDestroyView nulls both helpers, but a recreated view does not run onCreate again, so
        // they are rebuilt here before setupLayoutManager hands spanSizeLookup to a grid.
        if (scrollListener == null) {
            scrollListener = new ScrollListener();
        }
        if (spanSizeLookup == null) {
            spanSizeLookup = new SpanLookup();
        }
        adapter = createAdapter();
        adapter.setLoadListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(createItemDecoration());
        setupLayoutManager(layoutType, fromType);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrollListener = new ScrollListener();
        spanSizeLookup = new SpanLookup();
    }

    @Override
    public void onResume() {
        // The support library marks the fragment resumed before calling onResume, so registration
        // and the title update run on every resume; registerScrollListener drops an earlier
        // registration first. onPrepared runs after the superclass call.
        if (isResumed()) {
            registerScrollListener();
            if (adapter != null) {
                adapter.handleTitle(String.valueOf(getColumnCount()));
            }
        }

        super.onResume();

        onPrepared();
    }

    @Override
    public void onDestroyView() {
        // Removal has to precede nulling scrollListener, because removeOnScrollListener can only
        // drop the instance that was added.
        unregisterScrollListener();
        if (adapter != null) {
            adapter.release();
        }
        scrollListener = null;
        spanSizeLookup = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Empties the Handler queue so runnables posted by this fragment or its presenter never
        // run after destruction.
        onPageEmpty();
        super.onDestroy();
    }

    /**
     * Hook receiving lastDy after every onScrolled; the base class does nothing with it.
     */
    protected void onLastDyChanged(int lastDy) {

    }

    @Override
    public void onPageEmpty() {
        super.onPageEmpty();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void bind(ListContract.ListPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 开始加载更多
     */
    protected void onLoadMore() {

    }

    public void onResumeLoad() {

    }

    public void onPrepared() {

    }

    /**
     * Reports the "type" argument (through getColumnCount), the "from" argument and the info
     * item's name, or "-1" when there is no item; onAttachContext triggers it.
     */
    public void reportPageView() {
        ListItem listItem = getItem();
        ActionReporter.reportAction(getHostActivity(), getColumnCount(),
                getFromType(), listItem != null ? listItem.getName() : "-1", "-1");
    }

    public void readArgs() {
        // Needs a non-null arguments Bundle. Missing int keys give 0, except spanCount, and a
        // missing "info" leaves info null.
        pageTypeValue = getArguments().getInt("from", 0);
        fromType = getArguments().getInt("type", 0);
        layoutType = getArguments().getInt("layoutType", 0);
        spanCount = getArguments().getInt("spanCount", 720);
        info = getArguments().getParcelable("info");
        pageTitle = getArguments().getString("extra");
    }

    public void initViews() {
        recyclerView = (RecyclerView) getView().findViewById(PlayerResources.ResId.recycler);
        loadingView = (LoadingView) getView().findViewById(PlayerResources.ResId.loading);
        // A 10 dp bottom inset with clipToPadding off lets rows draw through the padding while
        // scrolling and still leaves space under the last row.
        setContentPadding(0, 0, 0, DisplayUtil.dpToPx(getHostActivity(), 10.0F));
        recyclerView.setClipToPadding(false);
        if (bgColor != 0) {
            recyclerView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getHostActivity(), bgColor));
        }
    }

    private void registerScrollListener() {
        if (recyclerView != null) {
            // Removing first means repeated resumes keep exactly one registration of the same
            // listener.
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    private void unregisterScrollListener() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    /**
     * 跟新可视范围.
     */
    private void updateVisibleRange() {
        // Ranges are compared only between rest positions, so positions passed over mid-fling are
        // not reported.
        if (!isScrollIdle()) {
            return;
        }
        firstVisible = getFirstVisiblePosition();
        lastVisible = getLastVisiblePosition();

        // Stopping resets the direction anchor and lastDy, so the next scroll begins with lastDy
        // at 0.
        anchorLastVisible = getLastVisiblePosition();
        lastDy = 0;

        // Three cases, for example. If both ends move, 0..5 to 10..15, all of 10..15 is reported.
        // If only the end grows, 0..5 to 0..8, 6..8 is reported. If only the start drops, 4..9 to
        // 2..9, 2..3 is reported. Any other change reports nothing but still updates the prev
        // values.
        if (prevFirstVisible != firstVisible && lastVisible != prevLastVisible) {
            reportExposure(firstVisible, lastVisible);
        } else if (prevFirstVisible == firstVisible && lastVisible > prevLastVisible) {
            reportExposure(prevLastVisible + 1, lastVisible);
        } else if (prevFirstVisible > firstVisible && lastVisible == prevLastVisible) {
            reportExposure(firstVisible, prevFirstVisible - 1);
        }
        prevFirstVisible = firstVisible;
        prevLastVisible = lastVisible;
    }

    /**
     * 列表项暴露上报.
     *
     * @param from
     * @param to
     */
    private void reportExposure(int from, int to) {
        try {
            int column = getColumnCount();
            int type = getFromType();
            // The range is inclusive, and only CloudItem rows are reported. Any exception is
            // printed and ends the loop, so later positions in the range go unreported.
            for (int i = from; i <= to; i++) {
                ListItem item = adapter.getItem(i);
                if (item instanceof CloudItem) {
                    CloudItem cloudItem = (CloudItem)item;
                    ActionReporter.reportAdShown(getHostActivity(), column, type, cloudItem.getName(), cloudItem.getTypeCode(), AdItem.PlaceType.WALLAD, cloudItem.getName(), cloudItem.getAdId() + "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断列表是否处于静止状态.
     *
     * @return
     */
    public boolean isScrollIdle() {
        return scrollState == RecyclerView.SCROLL_STATE_IDLE;
    }

    public int getFirstVisiblePosition() {
        RecyclerView.LayoutManager layoutManager = getLayoutManagerRef();
        if (layoutManager != null) {
            // GridLayoutManager extends LinearLayoutManager, so grid managers are answered by this
            // branch.
            if (layoutManager instanceof LinearLayoutManager) {
                return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }
            if (layoutManager instanceof GridLayoutManager) {
                return ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                // A staggered grid returns one position per span; the first span's value is used
                // here, while getLastVisiblePosition uses the last span's value.
                int[] positions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions((int[]) null);
                return positions[0];
            }
        }
        // Reported as -1 before setupLayoutManager has run or when the manager is of another kind.
        return -1;
    }

    protected RecyclerView.LayoutManager getLayoutManagerRef() {
        return layoutManager;
    }

    public int getLastVisiblePosition() {
        RecyclerView.LayoutManager layoutManager = getLayoutManagerRef();
        if (layoutManager != null) {
            if (layoutManager instanceof LinearLayoutManager) {
                return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
            if (layoutManager instanceof GridLayoutManager) {
                return ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions((int[]) null);
                return positions[positions.length - 1];
            }
        }
        return -1;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * 收藏状态变化.
     *
     * @param favorite true--收藏，false--取消收藏
     * @param item     变化的item
     */
    public void onFavoriteChanged(boolean favorite, ListItem item) {

    }

    @Override
    public void trackEvent(String path, String page, String aid) {
        ActionReporter.reportAdShown(getHostActivity(), getColumnCount(), getFromType(), path, page, AdItem.PlaceType.WALLAD, path, aid);
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(getHostActivity(), msg);
    }

    @Override
    public int getColumnCount() {
        // Despite the name, this returns the "type" argument, or 0 when the fragment has no
        // arguments.
        Bundle args = getArguments();
        return args != null ? args.getInt("type", 0) : 0;
    }

    @Override
    public void removeItems(List<ListItem> itemList) {

    }

    public boolean isEmpty2() {
        // True when no adapter exists yet or the adapter has no rows; BaseTabFragment checks this
        // to decide whether a newly shown page gets onResult.
        return adapter == null || adapter != null && adapter.getItemCount() == 0;
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        recyclerView.setPadding(left, top, right, bottom);
    }

    public void scrollBy(int dx, int dy) {
        if (recyclerView != null) {
            recyclerView.smoothScrollBy(dx, dy);
        }
    }

    /**
     * 设置布局方式，动态修改布局.
     *
     * @param layoutType
     */
    protected void setupLayoutManager(int layoutType, long fromType) {
        // A layoutType outside 0..5 keeps the previous manager, which is null on first setup, and
        // that null is then set on recyclerView.
        switch (layoutType) {
            case 0:
                layoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false);
                break;
            case 1:
                layoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
                break;
            case 2:
                layoutManager = new GridLayoutManager(hostActivity, 720, GridLayoutManager.VERTICAL, false);
                break;
            case 3:
                layoutManager = new GridLayoutManager(hostActivity, 720,
                        GridLayoutManager.HORIZONTAL, false);
                break;
            case 4:
                layoutManager = new StaggeredGridLayoutManager(spanCount, GridLayoutManager.VERTICAL);
                break;
            case 5:
                layoutManager = new StaggeredGridLayoutManager(spanCount, GridLayoutManager.HORIZONTAL);
                break;
        }
        if (recyclerView != null) {
            // Only grids need the lookup; it makes every span size come from getSpanSize.
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanSizeLookup(spanSizeLookup);
            }
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * 广告项按 order 占用 720 份中的宽度，其余项占满一行.
     */
    protected int getSpanSize(int position) {
        // Returns 0 when the manager is not a grid or the adapter has no item at the position.
        if (!(getLayoutManagerRef() instanceof GridLayoutManager)) {
            return 0;
        }
        ListItem item = adapter.getItem(position);
        if (item == null) {
            return 0;
        }
        int order = item.getOrder();
        // Type 1 items take a share of the 720 spans. Orders -1..-4 map to fixed widths, and a
        // positive order that divides 720 splits the row evenly: order 3 gives 240 spans, so three
        // items share a row. Order 7 does not divide 720 and returns 0. Any other type takes the
        // full span count, one item per row.
        if (item.getType() == 1) {
            switch (order) {
                case -1:
                    return 540;
                case -2:
                    return 180;
                case -3:
                    return 384;
                case -4:
                    return 335;
                default:
                    if (order > 0 && 720 % order == 0) {
                        return 720 / order;
                    }
            }
        } else {
            return ((GridLayoutManager) getLayoutManagerRef()).getSpanCount();
        }
        return 0;
    }

    @Override
    public void showLoading() {
        // Puts LoadingView into state 1; loadingView is assigned in initViews, so this must not be
        // called before onActivityCreated.
        loadingView.setState(1);
    }

    /**
     * item实体.
     *
     * @return
     */
    public ListItem getItem() {
        return info;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * 更新底部view.
     *
     * @param state
     */
    public void notifyItemChanged(final int state) {
        // Touches only the holder of the last adapter position, and only when it is an
        // EmptyStateHolder. Each missing piece returns silently. State 4 shows no network, 5 shows
        // no data, and any other value shows loading, as LoadingView.getStateForNetwork gives them.
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null) {
            return;
        }
        BaseRecyclerAdapter adapter = getAdapterRef();
        if (adapter == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int adapterCount = adapter.getItemCount();
        View view = layoutManager.findViewByPosition(adapterCount - 1);
        if (view == null) {
            return;
        }
        // Every holder of this adapter must be an AbsViewHolder, or this cast throws
        // ClassCastException.
        AbsViewHolder vh = (AbsViewHolder) recyclerView.getChildViewHolder(view);
        EmptyStateHolder holder = vh != null ? vh instanceof EmptyStateHolder ? (EmptyStateHolder) vh : null : null;
        if (holder == null) {
            return;
        }
        switch (state) {
            case 4:
                holder.showNoNet();
                break;
            case 5:
                holder.showNoData();
                break;
            default:
                holder.showLoading();
                break;
        }
    }

    /**
     * 监听 RecyclerView 的滚动事件.
     *
     */
    class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Both callbacks are passed straight to the fragment's overridable methods, so
            // subclasses can change scroll handling without replacing the listener.
            BaseRecyclerFragment.this.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            BaseRecyclerFragment.this.onScrolled(recyclerView, dx, dy);
        }
    }

    /**
     * 按位置返回 Grid 的 span 大小.
     *
     */
    class SpanLookup extends GridLayoutManager.SpanSizeLookup {

        @Override
        public int getSpanSize(int position) {
            // Delegates to the fragment so the lookup always reads the adapter and layout manager
            // currently in place.
            return BaseRecyclerFragment.this.getSpanSize(position);
        }
    }

    /**
     * 滑动状态改变.
     *
     * @param recyclerView
     * @param newState
     */
    protected void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // The state is stored first so that isScrollIdle inside updateVisibleRange sees the new
        // state.
        scrollState = newState;
        // lastVisible comes from the latest onScrolled or idle update. With 20 rows and
        // lastVisible 19, onLoadMore fires, and it fires again on each further state change while
        // that still holds.
        if (lastVisible + 1 == adapter.getItemCount()) {
            onLoadMore();
        }
        updateVisibleRange();
    }

    /**
     * 滚动中.
     *
     * @param recyclerView
     * @param dx
     * @param dy
     */
    protected void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Positions are refreshed on every scroll step, which gives onScrollStateChanged its
        // end-of-list check.
        lastVisible = getLastVisiblePosition();
        firstVisible = getFirstVisiblePosition();

        // A sign change between the previous and the current dy re-anchors at the current last
        // visible position.
        if ((lastDy > 0 && dy < 0) || (lastDy < 0 && dy > 0)) {
            anchorLastVisible = getLastVisiblePosition();
        }

        // For example, scrolling down with dy 12 moves lastVisible from anchor 9 to 11, so lastDy
        // becomes 12. A reverse step with dy -5 re-anchors at 11, so lastDy stays 0 until the last
        // visible position leaves 11.
        if (anchorLastVisible - lastVisible == 0) {
            lastDy = 0;
        } else {
            lastDy = dy;
        }
        onLastDyChanged(lastDy);
    }

    @Override
    public boolean isDownloadHidden() {
        return hasMore;
    }

    @Override
    public boolean isEmpty() {
        return isDetached();
    }

    @Override
    public Context getContext() {
        return getHostActivity();
    }

    @Override
    public Activity getHostActivity() {
        return hostActivity;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public BaseRecyclerAdapter getAdapterRef() {
        return adapter;
    }

    public int getFromType() {
        Bundle args = getArguments();
        // Returns the "from" argument, or 0 without arguments; note that getColumnCount reads
        // "type" instead.
        return args != null ? args.getInt("from", 0)
                : 0;
    }

    public void onAttachContext(Context context) {
        reportPageView();
    }

    @Override
    public void onScrollState(int position) {
        notifyItemChanged(position);
    }

    @Override
    public void setFavorite(boolean shouldAdd, ListItem item) {
        if (shouldAdd) {
            // item must not be null. Adding appends its children, while the other branch hands the
            // children to replaceItems; the hook then runs in both cases.
            adapter.addItems(item.getChildren());
        } else {
            adapter.replaceItems(item.getChildren());
        }
        onFavoriteChanged(shouldAdd, item);
    }

    @Override
    public void showLoadState(int state) {
        // The state value goes to LoadingView unchanged, unlike notifyItemChanged, which maps
        // states 4 and 5 itself.
        loadingView.setState(state);
    }
}
