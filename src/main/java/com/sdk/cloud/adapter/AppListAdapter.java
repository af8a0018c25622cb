/*
 * Recycler adapter for cloud game and app lists. It builds holders by view type and routes each
 * click either to the download flow or to ItemClickHandler. After handleTitle registers the
 * adapter with DownloadDispatcher, progress arrives through the DownloadProgressListener callback
 * and is queued on an inner Handler. That handler updates every item whose url3 matches the
 * package. release removes the registration, drops queued messages and nulls the pending list and
 * context.
 */
package com.sdk.cloud.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sdk.cloud.CloudSdk;
import com.sdk.cloud.PlayerResources;
import com.sdk.cloud.viewholder.AppInfoHolder;
import com.sdk.cloud.viewholder.CloudGameHolder;
import com.sdk.cloud.viewholder.DescriptionHolder;
import com.sdk.cloud.viewholder.DownloadItemHolder;
import com.sdk.cloud.viewholder.TipHolder;
import com.sdk.cloud.viewholder.VideoItemHolder;
import com.sdk.cloud.callback.DownloadProgressListener;
import com.sdk.cloud.helper.DownloadDispatcher;
import com.sdk.cloud.helper.ItemClickHandler;
import com.sdk.cloud.model.CloudItem;
import com.sdk.cloud.widgets.DownloadView;
import com.sdk.lib.network.NetworkUtil;
import com.sdk.lib.ui.abs.AbsViewHolder;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.adapter.BaseRecyclerAdapter;
import com.sdk.lib.ui.contract.ListContract;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseRecyclerAdapter implements DownloadProgressListener {

    /**
     * Built with the no-argument Handler constructor while the adapter is constructed, so messages
     * are handled on the looper of the thread that creates the adapter.
     */
    private ProgressHandler progressHandler = new ProgressHandler();

    private String pkgName;

    private List<ListItem> pendingItems = new ArrayList<>();

    /**
     * layout is stored in the inherited loadState, which getItemLayout returns; gameType goes into
     * the inherited lastTime, which is later written as the update time of clicked items.
     */
    public AppListAdapter(Context context, ListContract.ListView2 config, int layout, int gameType, String pkgName, RecyclerView recyclerView) {
        super(context, config, recyclerView);
        loadState = layout;
        lastTime = gameType;
        this.pkgName = pkgName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    protected void onItemClick(View v) {
        // The view's plain tag holds the item, but an ImageView may carry a ListItem under the
        // id_fpsdk_iv_tag key, and that one takes precedence.
        Object object = v.getTag();
        if (v instanceof ImageView) {
            Object tag = v.getTag(PlayerResources.ResId.id_fpsdk_iv_tag);
            if (tag != null && tag instanceof ListItem) {
                object = tag;
            }
        }
        // A tag that is not a ListItem ends handling. A null tag continues as a null item, which
        // the download branch ignores and ItemClickHandler receives as null.
        if (object != null && !(object instanceof ListItem)) return;
        ListItem item = (ListItem) object;
        if (v.getId() == PlayerResources.ResId.download) {
            if (item instanceof CloudItem) {
                // The network state is refreshed before anything is dispatched; without a
                // connection only a toast is shown.
                if (NetworkUtil.refreshNetworkState(config.getActivity())) {
                    CloudItem dsInfo = ((CloudItem) item);
                    // Only this id combined with a positive getUpdateTime2 starts directly. Every
                    // other item has its id and update time overwritten before dispatch.
                    if (dsInfo.getId() == -6001L && dsInfo.getUpdateTime2() > 0L) {
                        CloudSdk.getInstance().startDownload(config.getActivity(), "", dsInfo, getItemLayout());
                    } else {
                        // Example: with a layout of 3, the item's id becomes 3 and its update time
                        // becomes the stored gameType.
                        dsInfo.setId((long) getItemLayout());
                        dsInfo.setUpdateTime(lastTime);
                        // The cast assumes the view carrying the download id is a DownloadView.
                        DownloadDispatcher.onDownloadClicked(config.getActivity(), (DownloadView) v, dsInfo);
                    }
                } else
                    config.showToast(config.getActivity().getResources().getString(PlayerResources.ResString.string_fpsdk_hint_error_nonet));
            }
        } else {
            ItemClickHandler.onItemClick(v, config, pkgName, item, getItemLayout());
        }
    }

    @Override
    public void handleTitle(String tag) {
        // Registration is keyed by tag; release calls removeListener for this adapter.
        DownloadDispatcher.addListener(this, tag);
    }


    @Override
    public void onProgress(String pkg, String progress, int progressInt) {
        // Hands the update to the handler instead of touching views here, so row changes happen on
        // the handler's looper.
        progressHandler.sendProgress(pkg, progress, progressInt);
    }

    class ProgressHandler extends Handler {
        public void sendProgress(String pkg, String progress, int progressInt) {
            // removeMessages matches obj by reference, so an unhandled update carrying the same
            // pkg String instance is dropped and only the newest one is applied; an equal but
            // distinct String is not matched.
            removeMessages(1000, pkg);
            Message message = obtainMessage(1000);
            message.obj = pkg;
            message.getData().putString("targetPkg", pkg);
            message.getData().putString("progress", progress);
            message.getData().putInt("state", progressInt);
            sendMessage(message);
        }

        @Override
        public void handleMessage(Message msg) {
            // The inherited hook runs first for every message, before the progress case is
            // checked.
            handleMessage2(msg);
            if (msg.what == 1000) {
                String targetPkg = msg.getData().getString("targetPkg", "");
                String progress = msg.getData().getString("progress", "");
                int progressInt = msg.getData().getInt("state", 0);
                // A message with no package is ignored after the hook has run.
                if (TextUtils.isEmpty(targetPkg)) return;
                // The loop never breaks, so every row with a matching url3 is updated, not only
                // the first.
                for (int i = 0; i < getItemCount(); i++) {
                    ListItem item = getItem(i);
                    if (item == null || !(item instanceof CloudItem)) continue;
                    CloudItem info = (CloudItem) item;
                    if (targetPkg.equals(info.getUrl3())) {
                        info.setPosition(progressInt);
                        // An empty progress text keeps the previous payload, while the numeric
                        // state is always written.
                        if (!TextUtils.isEmpty(progress))
                            info.setPayload(progress);
                        setItem(i, info);
                        RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();
                        if (mLayoutManager != null) {
                            // Only a row whose view is currently laid out is refreshed in place
                            // through onDataChanged.
                            View child = mLayoutManager.findViewByPosition(i);
                            if (child != null) {
                                AbsViewHolder holder = (AbsViewHolder) recyclerView.getChildViewHolder(child);
                                if (holder != null)
                                    holder.onDataChanged(info);
                            }
                        }

                    }
                }
            }
        }
    }


    @Override
    public AbsViewHolder createHolder(ViewGroup parent, int viewType) {
        View child = inflater.inflate(PlayerResources.ResLayout.layout_fpsdk_item_inner, parent, false);
        // The base class gets the first chance to build a holder; the view type is matched below
        // only when it returns null.
        AbsViewHolder inner = super.createHolder(parent, viewType);
        if (inner != null) return inner;

        switch (viewType) {
            case 0:
                child = inflater.inflate(PlayerResources.ResLayout.layout_fpsdk_item_cloud_game, parent, false);
                inner = new CloudGameHolder(child, getItemLayout(), this);
                break;

            case 1009:
                child = inflater.inflate(PlayerResources.ResLayout.layout_fpsdk_item_cloudgame_header, parent, false);
                inner = new TipHolder(child, getItemLayout(), this);
                break;
            case 1010:
                child = inflater.inflate(PlayerResources.ResLayout.layout_fpsdk_item_app_list, parent, false);
                inner = new DownloadItemHolder(child, getItemLayout(), this);
                break;
            case 1007:
                child = inflater.inflate(PlayerResources.ResLayout.layout_fpsdk_item_appdetail_desc, parent, false);
                inner = new DescriptionHolder(child, getItemLayout(), this);
                break;
            case 1008:
                child = inflater.inflate(PlayerResources.ResLayout.layout_fpsdk_item_appdetail_info, parent, false);
                inner = new AppInfoHolder(child, getItemLayout(), this);
                break;
            case 1006:
                child = inflater.inflate(PlayerResources.ResLayout.layout_fpsdk_item_appdetail_screenshot, parent, false);
                // Unlike the other cases, this holder gets the literals 1, 0, 0 instead of
                // getItemLayout.
                inner = new VideoItemHolder(child, 1, 0, 0, this);
                break;
            // Unknown view types return null, and nothing is tracked.
            default:
                break;
        }
        if (inner != null)
            trackHolder(inner);
        return inner;
    }

    @Override
    public int getItemLayout() {
        return loadState;
    }

    @Override
    public void release() {
        // Base cleanup runs first; then the adapter leaves the dispatcher, queued messages are
        // removed, and the pending list and context are nulled.
        super.release();
        DownloadDispatcher.removeListener(this);
        if (null != progressHandler) {
            // Passing null removes every queued message and callback on this handler, not only
            // progress updates.
            progressHandler.removeCallbacksAndMessages(null);
        }
        if (pendingItems != null) pendingItems.clear();
        pendingItems = null;
        context = null;
    }

}
