/*
 * Decides what a list screen shows around its content. createLoadInfo builds the icon and message
 * for a load state, and the update methods set a numeric state on a LoadView or on the loading row
 * at the end of a RecyclerView. In this code, state 2 goes with a lost network, state 3 with the
 * per-type empty message, and state 4 with a list that has content. The fragment's type picks the
 * empty message and decides whether a lost network is shown for that screen at all.
 */
package com.galtator.store.support;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ddmnq.store.R;
import com.dalrarel.lib.network.NetworkMonitor;
import com.tencent.bugly.crashreport.CrashReport;
import com.galtator.store.App;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.api.NetworkStateHelper;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.LoadInfo;
import com.galtator.store.bean.PageInfo;
import com.galtator.store.fragment.BaseListFragment;
import com.galtator.store.helper.AppPrefs;
import com.galtator.store.holder.BaseHolder;
import com.galtator.store.holder.LoadingHolder;
import com.galtator.store.view.LoadView;

import java.util.List;

public class LoadInfoFactory {

    /**
     * Returns null for a null fragment and for any state other than 1, 2 or 3; resources come from
     * the application context, not from the fragment.
     */
    public static LoadInfo createLoadInfo(int state, BaseListFragment fragment) {
        if (fragment == null) {
            return null;
        }
        Context context = App.getInstance().getApplicationContext();
        switch (state) {
            case 2: {
                // The message carries HTML line-break and font markup that gives it a coloured
                // second line.
                return new LoadInfo(R.mipmap.ic_no_net, "网络已断开,轻点屏幕设置网络<br><font color='#f06f1e'>设置网络</font>");
            }
            case 1: {
                return new LoadInfo(R.mipmap.ic_no_data, context.getResources().getString(R.string.list_loading_normal));
            }
            case 3:
                return createNoDataInfo(fragment);
        }
        return null;
    }


    /**
     * Each listed fragment type gets its own empty message. Any other type first posts a
     * caught-exception report holding the current network status and the stored "buglyLogNodata"
     * value, then uses a generic retry message.
     */
    protected static LoadInfo createNoDataInfo(BaseListFragment fragment) {
        Context context = App.getInstance().getApplicationContext();
        LoadInfo loadInfo;
        int type = fragment.getType();
        switch (type) {
            case 302://软件更新无内容
                loadInfo = new LoadInfo(R.mipmap.ic_no_data, context.getResources().getString(R.string.softupdate_no_data));
                break;
            case 303:
                loadInfo = new LoadInfo(R.mipmap.ic_no_data, "还没发现好玩的应用？<br><font color='#f06f1e'>老司机给你带路</font>");
                break;
            case 305://礼包无内容
                loadInfo = new LoadInfo(R.mipmap.ic_no_data, context.getResources().getString(R.string.gift_no_content));
                break;
            case 306://收藏无内容时
                loadInfo = new LoadInfo(R.mipmap.ic_no_data, context.getResources().getString(R.string.collection_no_content));
                break;
            case 401://已下载内容为空时
                loadInfo = new LoadInfo(R.mipmap.ic_no_data, context.getResources().getString(R.string.downloaded_no_content));
                break;
            case 402://下载中内容为空时
                loadInfo = new LoadInfo(R.mipmap.ic_no_data, context.getResources().getString(R.string.downloading_no_content));
                break;
            case 602://礼包列表内容为空
                loadInfo = new LoadInfo(R.mipmap.ic_no_data, context.getResources().getString(R.string.giftlist_no_data));
                break;
            case 603:
                loadInfo = new LoadInfo(R.mipmap.ic_no_data, context.getResources().getString(R.string.html_no_data));
                break;
            case 1302://礼包无内容
                loadInfo = new LoadInfo(R.mipmap.ic_no_data, context.getResources().getString(R.string.gift_no_content));
                break;
            default: {
                int networkStatus = NetworkMonitor.getInstance(context).getNetworkStatus();
                String requestResult = (String) AppPrefs.getInstance().get("buglyLogNodata", "");
                try {
                    // The thrown exception is caught at once; only the Throwable built from
                    // networkStatus and requestResult is reported.
                    throw new RuntimeException("data null exception");
                } catch (Throwable e) {
                    CrashReport.postCatchedException(new Throwable("无数据，主动上报错误日志------ 网络情况：" + networkStatus + " 请求结果：(" + requestResult + ")"));
                }
                loadInfo = new LoadInfo(R.mipmap.ic_no_data, "暂无数据,请稍后再试<br><font color='#f06f1e'>立即加载</font>");
                break;
            }
        }
        return loadInfo;
    }

    public static void updateState(LoadView load, int type) {
        if (load == null) {
            return;
        }
        // Listed types always get state 1, so an empty 401 list shows state 1 even offline; other
        // types get 2 when offline and 1 otherwise.
        switch (type) {
            case 302://软件更新无内容
            case 303:
            case 401://已下载和下载中内容为空时
            case 402://已下载和下载中内容为空时
            case 1302:
                load.setState(1);
                break;
            default: {
                if (!NetworkStateHelper.getInstance().isNetworkConnected()) {
                    load.setState(2);
                } else {
                    load.setState(1);
                }
                break;
            }

        }

    }

    /**
     * For a non-empty list this sets 3 or 4. For a null or empty list it sets 2 or 3 only when the
     * fragment is empty or noClear is false, so an empty page added to existing content with
     * noClear true leaves the view as it is.
     */
    public static void updateListState(LoadView load, List<? extends BaseInfo> list, BaseListFragment fragment, boolean noClear) {
        if (load == null || fragment == null) {
            return;
        }
        int type = fragment.getType();
        if (list != null && list.size() > 0) {
            // A list holding only one PageInfo on an empty fragment counts as no data.
            if (list.size() == 1 && (list.get(0) instanceof PageInfo) && fragment.isEmpty()) {//对空白页重新布局,展示无数据页面
                load.setState(3);
            } else if (type != 603) {
                load.setState(4);
            } else if (list.size() == 3 && fragment.isEmpty()) {
                List<BaseInfo> infos = list.get(0).getInfoList();
                List<BaseInfo> hots = list.get(1).getInfoList();
                if ((infos != null && infos.size() != 0) || (hots != null && hots.size() != 0)) {
                    load.setState(4);
                } else {
                    load.setState(3);
                }
            }
        } else {
            if (fragment.isEmpty() || !noClear) {

                // Listed types go on to state 3 even offline; other types show state 2 when
                // offline and return before reaching state 3. This list adds 301, 305 and 306 to
                // the one in updateState.
                switch (type) {
                    case 301:
                    case 302://软件更新无内容
                    case 303:
                    case 305:
                    case 306:
                    case 401://已下载和下载中内容为空时
                    case 402://已下载和下载中内容为空时
                    case 1302:
                        // these types do not show a network error
                        break;
                    default:
                        if (!NetworkStateHelper.getInstance().isNetworkConnected()) {
                            load.setState(2);
                            return;
                        } else {
                            break;
                        }
                }
                load.setState(3);
            }
        }
    }

    /**
     * Changes only the footer: the view at the adapter's last position must be laid out and held
     * by a LoadingHolder, otherwise nothing happens. State 2 shows the network error, and every
     * other state shows the normal footer.
     */
    public static void scrollPage(int state, BaseListFragment fragment) {
        if (fragment == null) {
            return;
        }
        RecyclerView recyclerView = fragment.getRecyclerView();
        if (recyclerView == null) {
            return;
        }
        BaseListAdapter adapter = fragment.getAdapter();
        if (adapter == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // findViewByPosition returns null when the last item is not laid out, which ends the call.
        View child = layoutManager.findViewByPosition(adapter.getItemCount() - 1);
        if (child == null) {
            return;
        }
        BaseHolder holder = (BaseHolder) recyclerView.getChildViewHolder(child);
        LoadingHolder loadingHolder = null;
        if (holder != null && holder instanceof LoadingHolder) {
            loadingHolder = (LoadingHolder) holder;
        }
        if (loadingHolder == null) {
            return;
        }
        switch (state) {
            case 1:
                loadingHolder.showNormal();
                break;
            case 2:
                loadingHolder.showNetError();
                break;
            default:
                loadingHolder.showNormal();
                break;
        }
    }

    /**
     * Null-checked pass-through to LoadView.setState.
     */
    public static void setState(LoadView load, int state) {
        if (load == null) {
            return;
        }
        load.setState(state);
    }
}
