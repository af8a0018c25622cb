/*
 * Runs a paged RecyclerView list. Subclasses supply fetchData(), which LoadTask calls on a
 * single-thread executor, and showData(), which gets each result after it is posted back through
 * handler as message -1000 and passed to updateViews(). Scrolling to the last item asks for the
 * next page through loadData(true), and loadPage() and delayedRefresh() reload from page 1.
 * updateList() delivers a ready list as a new page 1. The page counter is shared with the worker
 * under pageLock, and the loading flag blocks a new request until a result message has been
 * handled.
 */
package com.galtator.store.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ddmnq.store.R;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.LoadInfo;
import com.galtator.store.bean.PageInfo;
import com.galtator.store.holder.BaseHolder;
import com.galtator.store.support.LoadInfoFactory;
import com.galtator.store.view.LoadView;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class BaseListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    protected LoadView loadView;
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected BaseListAdapter adapter;
    /**
     * Built by applyLayoutManager(); while it is null, the position lookups below return
     * NO_POSITION.
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * 1-based number of the last page requested; it is changed on the load thread, so every read
     * and write holds pageLock.
     */
    private int page = 1;
    private final Object pageLock = new Object();
    private int pageSize = 20;
    /**
     * True from LoadTask construction until its result message is handled or loadPage() clears it;
     * while true, loadData() does nothing.
     */
    private boolean loading;
    private PageInfo pageInfo;
    private LoadTask loadTask;
    private boolean pendingFlag = false;
    private ExecutorService executor;
    /**
     * Last visible position when the current scroll direction began or the list last came to rest;
     * onScrolled() compares against it.
     */
    private int anchorPosition;
    private int firstVisibleItem;
    private int lastVisibleItem;
    /**
     * dy of the latest scroll step, kept at 0 until the last visible position leaves
     * anchorPosition; its sign gives the current direction.
     */
    private int scrollDy;
    private ScrollListener scrollListener;
    private GridSpanLookup spanSizeLookup;
    /**
     * Futures by task key, so a new submission under the same key cancels the previous one.
     */
    private ConcurrentHashMap<String, Future<?>> taskMap = new ConcurrentHashMap<>();

    /**
     * Submits task and, for a non-empty key, cancels with interruption any future still stored
     * under that key before storing the new one. An exception from submit is ignored.
     */
    private void submitTask(String key, LoadTask task) {
        if (null != executor && null != task) {
            try {
                Future<?> future = executor.submit(task);
                if (!TextUtils.isEmpty(key)) {
                    if (taskMap.containsKey(key)) taskMap.get(key).cancel(true);
                    taskMap.put(key, future);
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void unregisterScrollListener() {
        if (null != recyclerView) recyclerView.removeOnScrollListener(scrollListener);
    }

    private void registerScrollListener() {
        if (null != recyclerView) recyclerView.addOnScrollListener(scrollListener);
    }

    protected abstract List<? extends BaseInfo> fetchData(boolean loadmore);

    /**
     * Maps layout codes 0 to 5 to vertical or horizontal linear, 720-span grid and staggered grid
     * managers; any other code keeps the previous manager. Example: layout 4 with sid 501 gives a
     * vertical staggered grid of 3 columns, and any other sid gives 2.
     */
    protected void applyLayoutManager(int layout, long sid) {
        int sw = 720;
        switch (layout) {
            case 0:
                layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
                break;
            case 1:
                layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
                break;
            case 2:
                layoutManager = new GridLayoutManager(activity, sw, RecyclerView.VERTICAL, false);
                break;
            case 3:
                layoutManager = new GridLayoutManager(activity, sw, RecyclerView.HORIZONTAL, false);
                break;
            case 4:
                sw = 2;
                if (sid == 501L) sw = 3;
                layoutManager = new StaggeredGridLayoutManager(sw, StaggeredGridLayoutManager.VERTICAL);
                break;
            case 5:
                layoutManager = new StaggeredGridLayoutManager(6, StaggeredGridLayoutManager.HORIZONTAL);
                break;
        }

        // Without a RecyclerView the manager is only stored. Grid managers get spanSizeLookup, so
        // getSpanSize() decides each item's width.
        if (null != recyclerView) {
            RecyclerView.LayoutManager manager = layoutManager;
            if (manager instanceof GridLayoutManager) {
                ((GridLayoutManager) manager).setSpanSizeLookup(spanSizeLookup);
            }
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    protected void onVisibilityChanged(int type, boolean loggedIn, boolean force) {

    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Created once here; onDestroy() sets both to null.
        scrollListener = new ScrollListener();
        spanSizeLookup = new GridSpanLookup();
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            // -1001 carries a load state from sendState(); a missing value reads as 0.
            case -1001: {
                LoadInfoFactory.scrollPage(msg.getData().getInt("state", 0), this);
                break;
            }
            // -1000 carries a result from sendLoadResult(). loading is cleared only after the list
            // has been shown, which lets the next loadData() through.
            case -1000: {
                boolean loadmore = msg.getData().getBoolean("showMore", false);
                List<? extends BaseInfo> infos = (List<? extends BaseInfo>) msg.obj;
                updateViews(infos, loadmore);
                showData(infos, loadmore);
                loading = false;
                break;
            }
        }
    }

    /**
     * Runs on every scroll state change, not only on idle, so the last-item check can fire while
     * dragging or settling.
     */
    protected void onScrollStateChanged(RecyclerView rv, int state) {
        // the last item is visible: load the next page
        if (lastVisibleItem + 1 == adapter.getItemCount()) {
            loadData(true);
        }
        // At rest the anchor is reset. If the list was moving toward the start (scrollDy negative)
        // and now shows position 0, the status listener is dismissed.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            anchorPosition = getLastVisiblePosition();
            if (scrollDy < 0 && firstVisibleItem == 0) {
                if (statusListener != null) statusListener.onDismiss();
            }
            scrollDy = 0;
        }
    }

    /**
     * firstVisibleItem comes from getLayoutType(), which returns the first visible position. A
     * step whose sign is opposite to scrollDy resets the anchor and zeroes scrollDy; otherwise
     * scrollDy takes dy only once the last visible position differs from the anchor. Example: with
     * anchor 10, last visible still 10 and dy -6, the result is 0; once last visible becomes 9,
     * the next dy -6 is kept.
     */
    protected void onScrolled(RecyclerView rv, int dx, int dy) {
        lastVisibleItem = getLastVisiblePosition();
        firstVisibleItem = getLayoutType();
        if (scrollDy > 0 && dy < 0 || scrollDy < 0 && dy > 0) {
            anchorPosition = getLastVisiblePosition();
            scrollDy = 0;
        } else scrollDy = (anchorPosition - lastVisibleItem) == 0 ? 0 : dy;
    }

    @Override
    public void createViews(ViewGroup container) {
    }

    protected void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * Treats a list obtained elsewhere as a new first page. The counter goes back to 1, and the
     * list takes the same message path as LoadTask, with state 2 sent when it is empty and the
     * user is logged in.
     */
    @Override
    public void updateList(List<? extends BaseInfo> infos) {
        synchronized (pageLock) {
            this.page = 1;
        }
        boolean nullList = null == infos || infos.size() == 0;
        sendLoadResult(false, nullList, infos);
        if (nullList && loggedIn) {
            sendState(2);
        }
    }

    protected abstract void showData(List<? extends BaseInfo> list, boolean loadmore);

    /**
     * Queued -1000 messages are removed first, so if several results arrive before handler runs,
     * only the newest is delivered.
     */
    protected void sendLoadResult(boolean loadmore, boolean nullList, List<? extends BaseInfo> infos) {
        handler.removeMessages(-1000);
        Message msg = handler.obtainMessage(-1000);
        msg.getData().putBoolean("showMore", loadmore);
        msg.getData().putBoolean("nullList", nullList);
        msg.obj = infos;
        handler.sendMessage(msg);
    }

    public LoadView getLoadView() {
        return loadView;
    }

    @Override
    public void adjustLayout() {
    }

    /**
     * Returns the first visible adapter position, or NO_POSITION when there is no manager; for a
     * staggered grid it takes the first span's value.
     */
    @Override
    public int getLayoutType() {
        RecyclerView.LayoutManager lm = getLayoutManager();
        int type = RecyclerView.NO_POSITION;
        if (null != lm) {
            if (lm instanceof LinearLayoutManager) {
                type = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
            } else if (lm instanceof GridLayoutManager) {
                type = ((GridLayoutManager) lm).findFirstVisibleItemPosition();
            } else if (lm instanceof StaggeredGridLayoutManager) {
                int indexes[] = ((StaggeredGridLayoutManager) lm).findFirstVisibleItemPositions((int[]) null);
                type = indexes[0];
            }
        }
        return type;
    }

    /**
     * Calls onDetached() later, on handler, for each holder the adapter tracks; nothing is posted
     * when there are none.
     */
    @Override
    public void onDataEmpty() {
        if (null != adapter) {
            final ConcurrentHashMap<BaseHolder, ?> holders = adapter.getTrackedHolders();
            if (null != holders && holders.size() > 0)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Iterator<BaseHolder> iterator = ((AbstractMap<BaseHolder, ?>) holders).keySet().iterator();
                        while (iterator.hasNext()) {
                            BaseHolder holder = iterator.next();
                            if (null != holder) {
                                holder.onDetached();
                            }
                        }
                    }
                });
        }
    }

    /**
     * True whenever loadView is visible or invisible, that is, not GONE.
     */
    @Override
    public boolean isRefreshing() {
        return loadView.getVisibility() != View.GONE;
    }

    public BaseListAdapter getAdapter() {
        return adapter;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Last visible adapter position, or NO_POSITION; for a staggered grid it takes the last span's
     * value, which need not be the largest position.
     */
    public int getLastVisiblePosition() {
        RecyclerView.LayoutManager lm = getLayoutManager();
        int pos = RecyclerView.NO_POSITION;
        if (null != lm) {
            if (lm instanceof LinearLayoutManager) {
                pos = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
            } else if (lm instanceof GridLayoutManager) {
                pos = ((GridLayoutManager) lm).findLastVisibleItemPosition();
            } else if (lm instanceof StaggeredGridLayoutManager) {
                int indexes[] = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions((int[]) null);
                pos = indexes[indexes.length - 1];
            }
        }
        return pos;
    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    protected int getPage() {
        synchronized (pageLock) {
            return page;
        }
    }

    /**
     * Types 307, 308 and 502 get no load view. A lookup failure is swallowed, leaving loadView as
     * it was, and LoadInfoFactory.updateState() is still called with it.
     */
    protected void initLoadView() {
        int type = getType();
        if (type != 307 && type != 308 && type != 502) {
            try {
                loadView = (LoadView) getView().findViewById(R.id.loadview);
                loadView.setCurrentFragment(this);
            } catch (Exception ignored) {
            }
            LoadInfoFactory.updateState(loadView, type);
        }
    }

    /**
     * The refresh view starts disabled with nested scrolling off; when a pull happens, onRefresh()
     * hands it to refreshData().
     */
    protected void initRefreshLayout() {
        try {
            refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh);
        } catch (Exception ignored) {
        }
        if (null != refreshLayout) {
            refreshLayout.setColorSchemeResources(R.color.colorPrimary);
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setEnabled(false);
            refreshLayout.setNestedScrollingEnabled(false);
        }
    }

    /**
     * Type 205 counts as empty with fewer than 2 items, for example 1; every other type counts as
     * empty only at 0. A null adapter is always empty.
     */
    public boolean isEmpty() {
        int type = getType();
        if (type == 205) {
            return null == adapter || (null != adapter && adapter.getItemCount() < 2);
        } else {
            return null == adapter || (null != adapter && adapter.getItemCount() == 0);
        }
    }

    /**
     * Reloads page 1 after 800 ms; the loading and checkLoadable() guards still apply when it
     * fires.
     */
    public void delayedRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(false);
            }
        }, 800);
    }

    @Override
    public void loadPage(int networkType, boolean loggedIn, boolean force) {
        this.loggedIn = loggedIn;
        if (hasResumed) {
            // A resumed, logged-in, unforced and empty list shows state 1 and reloads page 1.
            // loading is cleared first so that a leftover flag cannot block the reload.
            if (this.loggedIn && !force && isEmpty()) {
                if (null != loadView) loadView.setState(1);
                loading = false;
                loadData(false);
            }
            // Sent on every call once resumed: 0 when logged in, 1 otherwise.
            sendState(this.loggedIn ? 0 : 1);
        }
        onVisibilityChanged(networkType, loggedIn, force);
    }

    protected void updateViews(List<? extends BaseInfo> infos, boolean loadmore) {
        LoadInfoFactory.updateListState(loadView, infos, this, loadmore);
    }

    protected abstract void refreshData();

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // One worker thread, so loads run in order, shut down in onDestroy(). Loads requested before
        // this or after shutdown never run.
        executor = Executors.newSingleThreadExecutor();
        initLoadView();
        initRefreshLayout();

    }

    // Grid layouts have 720 spans; a detail item's span count selects its share of them.
    protected int getSpanSize(int position) {
        if (!(getLayoutManager() instanceof GridLayoutManager)) return 0;
        BaseInfo info = adapter.getItem(position);
        if (null == info) return 0;
        int spanCount = info.getItemSpanCount();
        // Detail items (view type 1) map negative codes to fixed widths, for example -1 to 540 of
        // 720 spans. A positive divisor of 720 gives an equal share: 4 gives 180, a quarter row. A
        // code like 7, which does not divide 720, falls through to 0.
        if (info.getItemViewType() == 1) {
            switch (spanCount) {
                case -3: {
                    return 384;
                }
                case -4: {
                    return 335;
                }
                case -1: {
                    return 540;
                }
                case -2: {
                    return 180;
                }

            }
            if (spanCount != 0 && 720 % spanCount == 0) return 720 / spanCount;

        } else {
            // Other view types take the whole span count, a full row.
            return ((GridLayoutManager) getLayoutManager()).getSpanCount();
        }
        return 0;
    }

    /**
     * As in sendLoadResult(), only the latest pending state survives.
     */
    protected void sendState(int state) {
        handler.removeMessages(-1001);
        Message msg = handler.obtainMessage(-1001);
        msg.getData().putInt("state", state);
        handler.sendMessage(msg);
    }

    public LoadInfo getLoadInfo(int state) {
        return LoadInfoFactory.createLoadInfo(state, this);
    }

    /**
     * Creating LoadTask sets loading before submission, so a second call made before the result
     * arrives returns at once.
     */
    protected void loadData(boolean loadmore) {
        if (loading) return;
        if (!checkLoadable(loadmore)) return;
        loadTask = new LoadTask(loadmore);
        submitTask("loadData", loadTask);
    }

    /**
     * With page info, this also sends the login state, takes the page size from it and refuses
     * load-more once the current page reaches the total: page 3 of 3 returns false. Without page
     * info every load is allowed.
     */
    protected boolean checkLoadable(boolean loadmore) {
        if (null != pageInfo) {
            sendState(loggedIn ? 0 : 1);
            pageSize = pageInfo.getPageEveryPageSize();
            if (loadmore && getPage() >= pageInfo.getPageTotalPageCount())
                return false;
        }
        return true;
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onResume() {
        // Registers only while hasResumed is false, and always before super.onResume().
        if (!hasResumed) {
            registerScrollListener();
            if (null != adapter) adapter.attachPage(String.valueOf(getType()));
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // shutdownNow() interrupts a running load and discards queued ones.
        unregisterScrollListener();
        if (null != adapter) adapter.release();
        if (null != executor) executor.shutdownNow();
        loadTask = null;
        scrollListener = null;
        spanSizeLookup = null;
        loadTask = null;
        super.onDestroy();
    }

    /**
     * Forwards RecyclerView scroll events to the fragment's overridable methods.
     */
    class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView rv, int state) {
            super.onScrollStateChanged(rv, state);
            BaseListFragment.this.onScrollStateChanged(rv, state);
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);
            BaseListFragment.this.onScrolled(rv, dx, dy);
        }
    }

    /**
     * Lets a grid manager ask the fragment's getSpanSize() for each position.
     */
    class GridSpanLookup extends GridLayoutManager.SpanSizeLookup {

        @Override
        public int getSpanSize(int position) {
            return BaseListFragment.this.getSpanSize(position);
        }
    }


    /**
     * One page load: run() moves the page counter, calls fetchData() on the executor thread and
     * hands the result to handler.
     */
    class LoadTask implements Runnable {

        boolean loadmore = false;

        public LoadTask(boolean loadmore) {
            loading = true;
            this.loadmore = loadmore;
        }

        @Override
        public void run() {
            try {
                synchronized (pageLock) {
                    // The counter moves before fetchData(), so subclasses read the requested page
                    // through getPage().
                    if (loadmore) page += 1;
                    else page = 1;
                }

                List<? extends BaseInfo> infos = null;
                try {
                    // A fetch that throws counts as an empty result.
                    infos = fetchData(loadmore);
                } catch (Exception ignored) {
                }
                boolean nullList = null == infos || infos.size() == 0;
                synchronized (pageLock) {
                    // An empty load-more undoes the increment. Page 2 stays 2 after an empty
                    // request for 3, so the next scroll asks for page 3 again.
                    if (nullList && loadmore) page -= 1;
                }
                sendLoadResult(loadmore, nullList, infos);
                if (nullList && loggedIn) {
                    sendState(2);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
