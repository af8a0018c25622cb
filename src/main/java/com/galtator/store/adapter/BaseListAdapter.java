/*
 * Supplies RecyclerView rows for store list pages and keeps their download state current. Each row
 * comes from the items list: getItemViewType maps the item to a type id, createHolder builds the
 * view, and bindHolder hands the item to the holder with this adapter as its click listener. Taps
 * therefore reach handleClick first and then the external ViewClickListener. Download and package
 * callbacks post messages to DownloadHandler, which updates the matching items and refreshes
 * visible holders or removes rows. attachPage registers the download listeners, and release()
 * removes them, releases every tracked holder and must run before the adapter is dropped.
 */
package com.galtator.store.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.stats.agent.Analytics;
import com.ddmnq.store.R;
import com.dalrarel.sdk.download.DownloadException;
import com.dalrarel.sdk.download.DownloadListener;
import com.dalrarel.sdk.download.DownloadTask;
import com.dalrarel.sdk.download.DownloadTaskManager;
import com.galtator.store.bean.AppInfo;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.PageInfo;
import com.galtator.store.control.ItemClickRouter;
import com.galtator.store.download.DownloadHelper;
import com.galtator.store.fragment.BaseFragment;
import com.galtator.store.fragment.BaseListFragment;
import com.galtator.store.helper.CommonUtils;
import com.galtator.store.helper.EventNames;
import com.galtator.store.holder.AppViewHolder;
import com.galtator.store.holder.BaseHolder;
import com.galtator.store.holder.BlankHolder;
import com.galtator.store.holder.LoadingHolder;
import com.galtator.store.api.StoreApi;
import com.galtator.store.listeners.DataListener;
import com.galtator.store.listeners.ErrorListener;
import com.galtator.store.listeners.ViewClickListener;
import com.galtator.store.support.ListenerRegistry;
import com.sdk.lib.ui.widgets.FooterLoadingView;
import com.galtator.store.window.InstanceRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 描述: 列表适配器基类
 */

public abstract class BaseListAdapter extends RecyclerView.Adapter implements View.OnClickListener, DownloadListener, ErrorListener {

    /**
     * These are the view type ids returned by getItemViewType(int). This class's createHolder only handles
     * typeEmpty, typeLoading, typeEnd, typeAppList and typeAppGrid, and returns null for every
     * other id.
     */
    private final int typeDefault = 30;
    protected final int typeEmpty = 30;
    protected final int typeLoading = 31;
    protected final int typeEnd = 32;
    protected final int typeAppList = 33;
    protected final int typeAppGrid = 34;
    protected final int typeBannerApp = 35;
    protected final int typeBannerRank = 36;
    protected final int typeTitle = 37;
    protected final int typeSection = 38;
    protected final int typeDivider = 39;
    protected final int typeSearchResult = 40;
    protected final int typeTopic = 41;
    protected final int typeRankList = 42;
    protected final int typeRankGrid = 43;
    protected final int typeVideo = 44;
    protected final int typeComment = 45;
    protected final int typeFeature = 47;
    protected final int typeSpecial = 48;
    protected final int typeNotice = 49;
    protected final int typeCollection = 50;
    protected final int typeRecommend = 51;
    protected final int typeAd = 52;
    protected final int typeCard = 53;
    protected final int typeTag = 54;
    protected final int typeMore = 55;

    /**
     * Built from the constructor's context. release() sets it to null, so createHolder cannot
     * inflate rows after that.
     */
    protected LayoutInflater inflater;

    /**
     * Called after handleClick for every click. release() clears it.
     */
    protected ViewClickListener itemClickListener;
    protected DataListener dataListener;
    /**
     * Turns download and package events into messages that DownloadHandler.handleMessage
     * processes. It is created with the default Handler constructor, so it runs on the looper of
     * the thread that built the adapter.
     */
    protected DownloadHandler handler;
    /**
     * Row data. A trailing PageInfo acts as the loading or end footer (see getItemViewType and
     * removeTrailingPage).
     */
    protected List<BaseInfo> items;
    /**
     * handleMessage uses it to find the on-screen view for a row.
     */
    protected RecyclerView recyclerView;
    protected Context context;
    /**
     * Page kind that createHolder reads for footer height and isEmptyPage reads to decide empty
     * pages. It stays 0 unless assigned.
     */
    protected int pageType;
    /**
     * Copied onto a model as its source page id when the model's download button is tapped.
     */
    protected long fromPageId;
    /**
     * Used as a set of the holders built by createHolder; the value is just this adapter.
     * release() walks it to call release() on each holder.
     */
    private ConcurrentHashMap<BaseHolder, Object> attachedHolders = new ConcurrentHashMap<>();
    /**
     * When 1, every AppInfo row uses the compact list layout regardless of the item's own view
     * type.
     */
    private int layoutMode;

    public BaseListAdapter(Context context, RecyclerView recyclerView) {
        // layoutMode 0 lets each AppInfo row follow its own getItemViewType().
        this(context, recyclerView, 0);
    }

    public BaseListAdapter(Context context, RecyclerView recyclerView, int layoutMode) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
        this.items = new ArrayList<>();
        this.handler = new DownloadHandler();
        this.layoutMode = layoutMode;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getItem never returns null. An out-of-range position yields an empty BaseInfo, which is
        // neither AppInfo nor PageInfo and so falls through to typeEmpty.
        BaseInfo item = getItem(position);
        if (item == null) {
            return typeEmpty;
        }
        if (item instanceof AppInfo) {
            // On page 1301, an app with show type 222 returns 222 itself, a value outside the
            // constants above. This check comes before the layoutMode check.
            if (getPageId() == 1301 && item.getShowType() == 222) {
                return item.getShowType();
            }
            if (layoutMode == 1) {
                return typeAppList;
            }
            // An item view type other than 0 or 1 leaves both branches and ends as typeEmpty.
            if (item.getItemViewType() == 0) {
                return typeAppList;
            } else if (item.getItemViewType() == 1) {
                return typeAppGrid;
            }
        } else if (item instanceof PageInfo) {
            // Pages for which isEmptyPage holds show a blank row instead of a footer.
            if (isEmptyPage()) {
                return typeEmpty;
            }
            // Shows the loading footer while the current page index is at most the total count.
            // With 3 pages, index 3 gives 3 < 4 → typeLoading, and index 4 → typeEnd.
            if (item.getPageCurrentIndex() < item.getPageTotalPageCount() + 1) {
                return typeLoading;
            } else {
                return typeEnd;
            }
        }
        return typeEmpty;
    }

    public int indexOfItem(BaseInfo info) {
        // Uses BaseInfo equality through List.contains and indexOf, so the first equal item's
        // position is returned.
        if (items.contains(info)) {
            return items.indexOf(info);
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setItem(int position, BaseInfo item) {
        // Positions at or past the end are ignored. A negative position reaches ArrayList.set,
        // which throws.
        if (items != null && position < items.size()) {
            items.set(position, item);
        }
    }

    /**
     * Hook called with every DownloadHandler message before the built-in handling. It does nothing
     * here.
     */
    protected void onMessage(Message msg) {

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Recycled rows go through onHolderDetached, which calls the superclass hook and then
        // holder.reset().
        onHolderDetached((com.galtator.store.holder.BaseHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseHolder) holder, position);
    }

    /**
     * Only views tagged with a BaseInfo do anything. The download button is handed to
     * DownloadHelper and is not routed. Every other view logs banner analytics where they apply
     * and is then routed by item and page id.
     */
    protected void handleClick(View v) {
        Object tag = v.getTag();
        if (tag == null || !(tag instanceof BaseInfo)) {
            return;
        }
        BaseInfo model = (BaseInfo) tag;
        if (v.getId() == R.id.download) {
            // Downloads started from search types 201, 501 or 504 also save the search word to
            // history.
            if (model.fromSearchType == 201L
                    || model.fromSearchType == 501L
                    || model.fromSearchType == 504L) {
                StoreApi.getInstance();
                StoreApi.saveSearchHistory(model.fromSearchWord);
            }
            // Stamps the current and source page ids on the model before DownloadHelper sees it.
            model.setDownCurrentPageId(getPageId());
            model.setDownFromPageId(fromPageId);
            DownloadHelper.onDownloadClick(v, model);
            try {
                // The rank_banner_download tag picks the analytics event. "1", "2" and "3" each
                // map to their own event, any other non-null value maps to the rank-banner-two
                // event, and no tag logs nothing.
                Object tag1 = v.getTag(R.string.rank_banner_download);
                if (tag1 != null && tag1.toString().equals("1")) {
                    Analytics.onEvent(context, EventNames.rankBannerOneDownload);
                } else if (tag1 != null && tag1.toString().equals("2")) {
                    Analytics.onEvent(context, EventNames.rankBannerThreeDownload);
                } else if (tag1 != null && tag1.toString().equals("3")) {
                    Analytics.onEvent(context, EventNames.mainBannerDownload);
                } else if (tag1 != null) {
                    Analytics.onEvent(context, EventNames.rankBannerTwoDownload);
                } else {
                    return;
                }
            } catch (Exception e) {
                System.out.print(e);
            }
        } else {
            try {
                if (v.getId() == R.id.banner_app) {
                    Analytics.onEvent(context, EventNames.mainBannerClick);
                } else if (v.getId() == R.id.banner_rank) {
                    // Tags "1" and "2" choose their own events, and anything else logs the
                    // rank-banner-two click. With no tag, toString() throws, the catch absorbs it,
                    // and routing below still runs.
                    Object tag2 = v.getTag(R.string.rank_banner_click);
                    if (tag2.toString().equals("1")) {
                        Analytics.onEvent(context, EventNames.rankBannerOneClick);
                    } else if (tag2.toString().equals("2")) {
                        Analytics.onEvent(context, EventNames.rankBannerThreeClick);
                    } else {
                        Analytics.onEvent(context, EventNames.rankBannerTwoClick);
                    }
                }
            } catch (Exception e) {
                System.out.print(e);
            }
            // Runs whatever happened in the analytics block, because exceptions there are caught.
            ItemClickRouter.routeItemClick(v, model, getPageId());
        }
    }

    @Override
    public void onStart(DownloadTask task) {
        // Forwards the task's own state. The empty progress string leaves the item's last progress
        // text unchanged, because handleMessage writes only non-empty text.
        handler.postState(task.packageName, "", task.state);
    }

    @Override
    public void onProgress(DownloadTask task, long progress) {
        // Posts state 3 with no progress text. onProgressDetail supplies the percentage.
        handler.postState(task.packageName, "", 3);
    }

    @Override
    public void onProgressDetail(DownloadTask task, long current, long total) {
        // Records bytes so far on the task. When current == total (for example 200 of 200), the
        // text is blank and state 6 is posted. Otherwise calcPercent's value plus "%" is posted
        // with state 3.
        task.downloadedSize = current;
        handler.postState(task.packageName, current == total ? "" : (CommonUtils.calcPercent(current, total) + "%"),
                current == total ? 6 : 3);
    }

    @Override
    public void onFailed(DownloadTask task, DownloadException ex) {
        handler.postState(task.packageName, "", task.state);
    }

    public void setItemClickListener(ViewClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setDataListener(DataListener listener) {
        this.dataListener = listener;
    }

    @Override
    public void onConnectionChanged(boolean connected) {

    }

    /**
     * Called from onViewDetachedFromWindow. It runs the superclass detach hook, then tells the
     * holder it was detached.
     */
    public void onHolderAttached(BaseHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onDetached();
    }

    /**
     * The base binding passes true to holder.setIsRecyclable, while VideoCardListAdapter passes false.
     */
    public void bindHolder(com.galtator.store.holder.BaseHolder holder, int position) {
        holder.setIsRecyclable(true);
        // Passes this adapter as the click listener, so clicks on the holder's views reach
        // onClick.
        holder.bind(context, getItem(position), this);
    }

    public void attachPage(String page) {
        // Registers for download task events and, under the given page key, for DownloadHelper
        // events. release() removes both.
        DownloadTaskManager.getInstance(context).addListener(this);
        DownloadHelper.addListener(this, page);
    }

    public void setItems(List<? extends BaseInfo> items) {
        // The list is refilled in place, so this.items keeps its identity and holds the new
        // elements rather than the caller's list. Null or empty input just clears it.
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
        } else {
            this.items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onComplete(final DownloadTask task) {
        // Completion is posted as state 1.
        handler.postState(task.packageName, "", 1);
    }

    public void addItem(BaseInfo info) {
        if (info != null) {
            // Null items are rejected. Each added item triggers its own notifyDataSetChanged() call, so addItems
            // makes one call per item.
            items.add(info);
            notifyDataSetChanged();
        }
    }

    public void onHolderRecycled(BaseHolder holder) {
        // Called from onViewAttachedToWindow. It runs the superclass attach hook first, then
        // holder.onRecycled().
        super.onViewAttachedToWindow(holder);
        holder.onRecycled();
    }

    public void onPackageRemoved(String pkg) {
        // Removal posts state -1. handleMessage turns this into 0 when no task for the package is
        // found.
        handler.postState(pkg, "", -1);
    }

    public void addItems(List<? extends BaseInfo> items) {
        if (items != null && items.size() > 0) {
            // Drops the old footer PageInfo first so the new rows follow the real content. A
            // PageInfo at the end of the new list becomes the new footer.
            removeTrailingPage();
            for (BaseInfo item : items) {
                addItem(item);
            }
        }
    }

    public com.galtator.store.holder.BaseHolder createHolder(ViewGroup parent, int viewType) {
        // Footer height is 50 by default, 120 on page type 102, and 100 on page types 201–206 and
        // 208.
        int loadingHeight = 50;
        if (pageType == 102) {
            loadingHeight = 120;
        }
        if (pageType == 201 ||
                pageType == 202 ||
                pageType == 203 ||
                pageType == 206 ||
                pageType == 205 ||
                pageType == 204 ||
                pageType == 208) {
            loadingHeight = 100;
        }
        switch (viewType) {
            case typeEmpty:
                // Empty rows get a bare View.
                return new BlankHolder(new View(context), this);
            case typeLoading:
                return new LoadingHolder(new FooterLoadingView(context,
                        loadingHeight, R.string.list_loading_normal));
            case typeEnd:
                // Page type 102 gets no end footer view. Other page types show the list_end text.
                if (pageType != 102) {
                    return new BlankHolder(new FooterLoadingView(context,
                            loadingHeight, R.string.list_end), this);
                } else {
                    return null;
                }
            case typeAppList:
                // layoutMode 1 selects the compact list row layout.
                View view = (layoutMode == 1) ?
                inflater.inflate(R.layout.layout_item_app_list_little, parent, false) :
                inflater.inflate(R.layout.layout_item_app_list, parent, false);
                AppViewHolder holder = new AppViewHolder(view, 0, this);
                // Tracked so that release() can release it.
                trackHolder(holder);
                return holder;
            case typeAppGrid:
                view = inflater.inflate(R.layout.layout_item_app_grid, parent, false);
                holder = new AppViewHolder(view, 1, this);
                trackHolder(holder);
                return holder;
            default:
                return null;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onHolderRecycled((com.galtator.store.holder.BaseHolder) holder);
    }

    @Override
    public void onCancel(DownloadTask task) {

    }

    /**
     * Page id used for click routing, download stamping, the 1301/204/302/303 special cases and
     * DownloadHandler's fragment lookup.
     */
    public abstract int getPageId();

    public void removeItem(BaseInfo info) {
        // The index is taken before removal, so notifyItemRemoved() gets the old position. Only the first equal
        // item is removed.
        if (info != null && items.contains(info)) {
            int index = items.indexOf(info);
            items.remove(info);
            notifyItemRemoved(index);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Detach is passed to onHolderAttached, which does the detach work.
        onHolderAttached((BaseHolder) holder);
    }

    public DataListener getDataListener() {
        return dataListener;
    }

    public void onHolderDetached(BaseHolder holder) {
        super.onViewRecycled(holder);
        // Calls super.onViewRecycled first, then clears the holder's state.
        holder.reset();
    }

    public void onPackageInstalled(String pkg) {
        // An installed package is sent as message 1003, which removes its rows only on page 302.
        handler.postRemove(pkg, "", -1);
    }

    public void onPackageUpdated(String pkg) {
        // An updated package is sent as message 1002, which removes its rows on page 303 and
        // refreshes that page once it is empty.
        handler.postRemoveAndRefresh(pkg, "", -1);
    }

    public void trackHolder(BaseHolder holder) {
        if (holder != null) {
            // Holders already tracked are skipped, and null is ignored.
            if (attachedHolders.containsKey(holder)) {
                return;
            }
            attachedHolders.put(holder, this);
        }
    }

    public BaseInfo getItem(int position) {
        // Out-of-range positions yield a new empty BaseInfo instead of null or an exception.
        if (position < 0 || items == null || position >= items.size()) {
            return new BaseInfo();
        }
        return items.get(position);
    }

    protected void clearItemClickListener() {
        this.itemClickListener = null;
    }

    @Override
    public void onError(String msg) {

    }

    protected void clearDataListener() {
        this.dataListener = null;
    }

    protected boolean isEmptyPage() {
        // Pages 501, 502, 602, 603, 1300 and 1400 always count as empty. Page 601 counts as empty
        // below 5 rows and page 1301 below 12. getItemCount includes the footer, so on page 1301
        // eleven rows (ten apps plus a PageInfo) count as empty.
        switch (pageType) {
            case 501:
            case 502:
            case 602:
            case 603:
            case 1300:
            case 1400:
                return true;
            case 601:
                if (getItemCount() < 5) {
                    return true;
                }
                break;
            case 1301:
                if (getItemCount() < 12) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    public void release() {
        // ConcurrentHashMap allows each key to be removed while its key set is being iterated.
        if (attachedHolders != null && attachedHolders.size() > 0) {
            for (BaseHolder holder : attachedHolders.keySet()) {
                if (holder != null) {
                    holder.release();
                }
                attachedHolders.remove(holder);
            }
        }
        // Undoes attachPage's registrations and drops queued handler messages so that none are
        // handled after teardown.
        DownloadTaskManager.getInstance(context).removeListener(this);
        DownloadHelper.removeListener(this);
        ListenerRegistry.unregister(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (items != null) {
            items.clear();
        }
        // After this there is no context or inflater, so create and bind calls cannot work.
        context = null;
        inflater = null;
        clearItemClickListener();
        clearDataListener();
    }

    public ConcurrentHashMap<BaseHolder, Object> getTrackedHolders() {
        return attachedHolders;
    }

    protected void removeTrailingPage() {
        // With no rows, lastIndex is -1 and nothing happens. Only a PageInfo in last place is
        // removed.
        int lastIndex = getItemCount() - 1;
        if (lastIndex < 0) {
            return;
        }
        BaseInfo finalItem = items.get(lastIndex);
        if (finalItem instanceof PageInfo) {
            removeItem(finalItem);
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onClick(View v) {
        handleClick(v);
        // handleClick runs first. The external listener is read once into a local, so clearing the
        // field between the check and the call cannot null it.
        ViewClickListener listener = itemClickListener;
        if (listener != null) {
            listener.onViewClick(v);
        }
    }

    @Override
    public void onFinished() {

    }

    /**
     * Message 1000 updates the download state of matching rows, while 1003 and 1002 remove rows
     * for installed and updated packages. All three carry targetPkg, progress and state in the
     * message's data bundle.
     */
    class DownloadHandler extends Handler {

        public void postState(String targetPkg, String progress, int state) {
            // Matches on msg.obj, which is set to the package below, so a burst of updates for one
            // package collapses to the newest message.
            removeMessages(1000, targetPkg); // 删除等待的消息
            Message msg = Message.obtain(this, 1000);
            msg.obj = targetPkg;
            msg.getData().putString("targetPkg", targetPkg);
            msg.getData().putString("progress", progress);
            msg.getData().putInt("state", state);
            sendMessage(msg);
        }

        public void postRemove(String pkg, String progress, int state) {
            // Unlike postState, this drops no pending message and leaves obj unset, so every
            // removal is delivered.
            Message msg = Message.obtain(this, 1003);
            msg.getData().putString("targetPkg", pkg);
            msg.getData().putString("progress", progress);
            msg.getData().putInt("state", state);
            sendMessage(msg);
        }

        public void postRemoveAndRefresh(String pkg, String progress, int state) {
            Message msg = Message.obtain(this, 1002);
            msg.getData().putString("targetPkg", pkg);
            msg.getData().putString("progress", progress);
            msg.getData().putInt("state", state);
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            // The subclass hook sees every message first, including ones whose empty package makes
            // them return early below.
            BaseListAdapter.this.onMessage(msg);
            int state;
            String targetPkg;
            switch (msg.what) {
                // 下载或安装状态变化
                case 1000:
                    targetPkg = msg.getData().getString("targetPkg", "");
                    String params = msg.getData().getString("progress", "");
                    // A missing state defaults to 1.
                    state = msg.getData().getInt("state", 1);
                    if (TextUtils.isEmpty(targetPkg)) {
                        return;
                    }
                    DownloadTask task = DownloadTask.findByPackageAndType(context, 0, targetPkg);
                    // If no download task exists for the package, the rows are reset to state 0
                    // and no progress text is written.
                    state = task != null ? state : 0;
                    params = task != null ? params : "";// 下载任务不存在，置空进度
                    for (int i = 0; i < getItemCount(); i++) {
                        BaseInfo tag = getItem(i);
                        if (tag == null) {
                            continue;
                        }
                        int id = -1;
                        // Rows with show type 110, and every row on page 204, hold nested apps.
                        // Only the first AppInfo in the nested list is compared against the
                        // package.
                        boolean isMultiPackage = tag.getShowType() == 110
                                || getPageId() == 204;
                        if (isMultiPackage) {
                            List<BaseInfo> list = tag.getInfoList();
                            if (null != list && list.size() > 0) {
                                for (BaseInfo rankItem : list) {
                                    if (rankItem != null && rankItem instanceof AppInfo) {
                                        tag = rankItem;
                                        id = list.indexOf(rankItem);
                                        break;
                                    }
                                }
                            }
                        }
                        if (targetPkg.equals(tag.getPackageName())) {
                            tag.setDownState(state);
                            if (!TextUtils.isEmpty(params)) {// 如果params值为空，则不刷新下载进度
                                tag.setDownloadProgress(params);
                            }
                            if (isMultiPackage) {
                                // The nested entry is written back only when its index is above 0.
                                // tag is the same object held in that list, so its state is
                                // already updated either way.
                                if (id > 0) {
                                    BaseInfo single = getItem(i);
                                    List<BaseInfo> rankList = single.getInfoList();
                                    rankList.set(id, tag);
                                    single.setList(rankList);
                                }
                            } else {
                                // tag is the object already stored at i here, so the slot keeps
                                // the same item.
                                setItem(i, tag);
                            }
                            // Only a row that is currently laid out has a view. Off-screen rows
                            // show the updated item when they are next bound.
                            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                            if (layoutManager != null) {
                                View v = layoutManager.findViewByPosition(i);
                                if (v != null) {
                                    BaseHolder holder = (BaseHolder) recyclerView.getChildViewHolder(v);
                                    if (holder != null) {
                                        holder.onInfoChanged(tag);
                                        // Completion (state 6) also rebinds the whole row through
                                        // notifyItemChanged.
                                        if (state == 6) {
                                            BaseListAdapter.this.notifyItemChanged(holder.getLayoutPosition());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                // 从页面 302 的列表中移除
                case 1003:
                    targetPkg = msg.getData().getString("targetPkg", "");
                    if (TextUtils.isEmpty(targetPkg)) {
                        return;
                    }
                    for (int i = 0; i < getItemCount(); i++) {
                        BaseInfo tag = getItem(i);
                        if (tag == null) {
                            continue;
                        }
                        if (targetPkg.equals(tag.getPackageName())) {
                            // Takes effect on page 302 only. On other pages the loop scans without
                            // changing anything.
                            if (getPageId() == 302) {
                                removeItem(tag);
                            }
                        }
                    }
                    break;
                // 从页面 303 的列表中移除，列表为空时刷新页面
                case 1002:
                    targetPkg = msg.getData().getString("targetPkg", "");
                    if (TextUtils.isEmpty(targetPkg)) {
                        return;
                    }
                    for (int i = 0; i < getItemCount(); i++) {
                        BaseInfo tag = getItem(i);
                        if (tag == null) {
                            continue;
                        }
                        if (targetPkg.equals(tag.getPackageName())) {
                            if (getPageId() == 303) {
                                removeItem(tag);
                            }
                        }
                    }
                    // Once page 303's list is empty, the fragment registered under that page id is
                    // asked for a delayed refresh.
                    if (getItemCount() == 0 && getPageId() == 303) {
                        BaseFragment f = InstanceRegistry.findById(getPageId());
                        if (f != null && f instanceof BaseListFragment) {
                            ((BaseListFragment) f).delayedRefresh();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
