/*
 * Base for RecyclerView adapters that keep a list of ListItem rows, append pages of rows behind a
 * trailing paging marker, and build placeholder footer holders. Each RecyclerView callback goes to
 * a public helper: binding to bindHolder, creation to createHolder, attach to detachHolder, detach
 * to onHolderRecycled and recycle to attachHolder, and each helper calls the matching base method
 * and then the holder. Every bound holder is recorded in boundHolders, so release can detach them
 * all from the adapter, empty the list and drop the click listener.
 */
package com.sdk.lib.ui.adapter;

import android.content.Context;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sdk.cloud.PlayerResources;
import com.sdk.lib.ui.abs.AbsViewHolder;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.adapter.holder.EmptyStateHolder;
import com.sdk.lib.ui.adapter.holder.LoadingFooterHolder;
import com.sdk.lib.ui.contract.ListContract;
import com.sdk.lib.ui.fragmentinfo.PagedItem;
import com.sdk.lib.ui.listener.Marker;
import com.sdk.lib.ui.listener.ViewClickListener;
import com.sdk.lib.ui.widgets.FooterLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * typeBody and typeDefault share the value 100, so rows mapped to the default type take the
     * blank-view branch of createHolder.
     */
    private final int typeBody = 100;
    protected final int typeLoading = 101;
    protected final int typeEnd = 102;
    protected final int typeEmpty = 103;
    protected final int typeError = 104;
    protected final int typeDefault = 100;
    protected Context context;
    protected ViewClickListener clickListener;
    protected ListContract.ListView2 config;
    protected LayoutInflater inflater;
    protected List<ListItem> items;
    protected RecyclerView recyclerView;
    protected int loadState;
    protected long lastTime;
    protected Marker loadListener;
    /**
     * Used as a set of the holders this adapter has bound; trackHolder always stores the adapter
     * itself as the value.
     */
    private ConcurrentHashMap<AbsViewHolder, Object> boundHolders = new ConcurrentHashMap<>();

    public BaseRecyclerAdapter(Context context, ListContract.ListView2 config, RecyclerView recyclerView) {
        this.context = context;
        this.config = config;
        inflater = LayoutInflater.from(this.context);
        this.recyclerView = recyclerView;
        items = new ArrayList<>();
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getItem returns an empty ListItem for out-of-range positions, so null only arrives here
        // if the list itself holds a null entry.
        ListItem item = getItem(position);
        if (item == null)
            return typeDefault;
        else if (item instanceof PagedItem) {

            // When a subclass enables the footer, paging markers render as the default blank row
            // instead of a loading or end footer.
            if (isFooterEnabled()) return typeDefault;

            PagedItem pagedItem = (PagedItem) item;
            // Example: currentPage 2 with totalPages 3 gives 2 < 4 and a loading footer;
            // currentPage 4 with totalPages 3 gives 4 < 4, which is false, and the end footer.
            if (pagedItem.currentPage < pagedItem.totalPages + 1) {
                return typeLoading;
            } else {
                return typeEnd;
            }
        } else if (item instanceof ListItem) {
            return item.getType();
        } else {
            return typeDefault;
        }
    }


    /**
     * Returns the row index of an item matched by equals, or -1 when it is absent; no change
     * notification is sent.
     */
    public int onDataChanged(ListItem infoObject) {
        if (items.contains(infoObject)) {
            return items.indexOf(infoObject);
        } else {
            return -1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setItem(int position, ListItem item) {
        if (items != null && position < items.size()) {
            items.set(position, item);
        }
    }

    protected void handleMessage2(Message msg) {
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Recycling ends in attachHolder, which runs the base recycle hook and then lets the
        // holder refresh itself.
        attachHolder((AbsViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AbsViewHolder) holder, position);
    }

    protected abstract void onItemClick(View v);


    public void onHolderRecycled(AbsViewHolder holder) {
        // Runs the base detach hook before telling the holder it has left the window.
        super.onViewDetachedFromWindow((RecyclerView.ViewHolder) holder);
        holder.onDetach();
    }

    public void bindHolder(AbsViewHolder holder, int adapterPosition) {
        trackHolder(holder);
        // The adapter passes itself as the click listener, so a click reaches onClick, then
        // onItemClick, then the optional clickListener.
        holder.bindData(context, getItem(adapterPosition), this);
    }

    public abstract int getItemLayout();

    public void setLoadListener(Marker loadListener) {
        this.loadListener = loadListener;
    }

    public void handleTitle(String titleText) {
    }


    public void replaceItems(List<? extends ListItem> newItems) {
        // Null or empty input still clears the list, leaving the adapter empty after a full
        // refresh.
        if (newItems != null && newItems.size() > 0) {
            items.clear();
            items.addAll(newItems);
        } else {
            items.clear();
        }

        notifyDataSetChanged();
    }
    public void addItems(List<? extends ListItem> newItems) {
        if (newItems != null && newItems.size() > 0) {
            // Any trailing PagedItem is dropped first so the new rows follow the old ones
            // directly; for example, [A, B, marker] plus [C, D] becomes [A, B, C, D].
            removeFooter();

            for ( ListItem item: newItems) {
                isFirstItem(item);

            }
        }
    }
    public void isFirstItem(ListItem item) {
        if (item != null) {
            // Each appended item triggers its own full notifyDataSetChanged; null items are
            // skipped.
            items.add(item);
            notifyDataSetChanged();
        }
    }
    public void detachHolder(AbsViewHolder holder) {
        super.onViewAttachedToWindow((RecyclerView.ViewHolder) holder);
    }

    public AbsViewHolder createHolder(ViewGroup parent, int viewType) {
        AbsViewHolder holder = null;
        View itemView;
        // View types other than these three fall through and leave holder null.
        switch (viewType) {
            case typeDefault:
                itemView = new View(context);
                holder = new LoadingFooterHolder(itemView);
                break;
            case typeLoading:
                // The loading footer sits inside an EmptyStateHolder, whose show methods can later
                // switch its title.
                FooterLoadingView loadingView = new FooterLoadingView(context,
                        50, PlayerResources.ResString.string_fpsdk_title_loading_loading);
                holder = new EmptyStateHolder(loadingView);
                break;
            case typeEnd:
                FooterLoadingView endView = new FooterLoadingView(context,
                        50, PlayerResources.ResString.string_fpsdk_title_loading_end);
                holder = new LoadingFooterHolder(endView);
                break;
        }
        return holder;

    }


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        detachHolder((AbsViewHolder) holder);
    }

    public void isLastItem(ListItem item) {
        if (item != null && items.contains(item)) {
            // The index is read before removal so notifyItemRemoved reports the row's old
            // position.
            int index = items.indexOf(item);
            items.remove(item);

            notifyItemRemoved(index);

        }
    }

    public void attachHolder(AbsViewHolder holder) {
        super.onViewRecycled(holder);
        holder.refresh();
    }

    /**
     * **************
     * adapter 操作
     * ****************
     */

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onHolderRecycled((AbsViewHolder) holder);
    }

    public void trackHolder(AbsViewHolder holder) {
        if (holder != null && !boundHolders.containsKey(holder)) {
            boundHolders.put(holder, this);
        }
    }

    public ListItem getItem(int adapterPosition) {
        // Negative or out-of-range positions get a new empty ListItem instead of null, so binders
        // always receive an object.
        return adapterPosition >= 0 && items != null &&
                adapterPosition < items.size() ? items.get(adapterPosition) : new ListItem();
    }

    public void release() {
        if (boundHolders != null && boundHolders.size() > 0) {
            // Removing keys while iterating works here because ConcurrentHashMap iterators do not
            // throw ConcurrentModificationException.
            for (AbsViewHolder holder : boundHolders.keySet()) {
                if (holder != null) {
                    holder.releaseAdapter();
                }
                boundHolders.remove(holder);
            }
        }

        if (items != null) items.clear();

        inflater = null;

        clearClickListener();
    }

    protected void clearClickListener() {
        clickListener = null;
    }

    protected boolean isFooterEnabled() {
        return false;
    }

    protected void removeFooter() {
        // Index of the last row; an empty list gives -1, and nothing is removed.
        int size = getItemCount() - 1;
        if (size < 0)
            return;

        ListItem item = items.get(size);

        if (item instanceof PagedItem) {
            isLastItem(item);
        }
    }

    public ListContract.ListView2 getConfig() {
        return config;
    }

    @Override
    public void onClick(View v) {

        this.onItemClick(v);

        if (this.clickListener != null) {
            this.clickListener.onClick(v);
        }
    }
}
