/*
 * Shows a nested RecyclerView inside one list cell. The superclass constructor calls initView,
 * which reads the layout type, row count and span count from the constructor arguments, builds the
 * matching LayoutManager and attaches an inner PageAdapter. bindData fills the cell's own views
 * through fillData and hands the item's children to that adapter. The adapter creates holders
 * through createViewHolder, which wraps the view from createItemView in a PageViewHolder, and
 * binds them through bindHolderData. Item clicks go back to the listener passed in the last
 * bindData call.
 */
package com.sdk.lib.ui.abs;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sdk.cloud.R;
import com.sdk.lib.ui.abs.manager.HorizontalPageLayoutManager;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.adapter.BaseRecyclerAdapter;
import com.sdk.lib.ui.contract.ListContract;

import java.util.List;

public abstract class AbsPagerView extends AbsViewHolder {

    //以下字段在父类构造期间由initView赋值，不设初始值
    protected int layoutType;//布局格式，水平或垂直
    /**
     * These fields and adapter must stay without initializers. Java runs field initializers after
     * super() returns, so any initializer would overwrite what initView already set.
     */
    protected int rowCount;//行数
    protected int spanCount;//cell个数

    private int defaultSpanCount = 3;
    protected RecyclerView recyclerView;
    protected LinearLayout indicatorView;
    protected PageAdapter adapter;

    protected int screenWidth2;
    protected ListItem data;
    protected View.OnClickListener clickListener;

    /**
     * super runs initView first, so viewAdapter is still null while the inner adapter is built.
     * Only after it is assigned here can its config be given to the inner adapter as its item
     * listener.
     */
    public AbsPagerView(View view, int aLayoutType, int aRows, int aCols, BaseRecyclerAdapter aViewAdapter) {
        super(view, aLayoutType, aRows, aCols);
        this.viewAdapter = aViewAdapter;
        this.adapter.setOnItemListener(viewAdapter.getConfig());
    }

    protected RecyclerView.LayoutManager layoutManager;

    /**
     * 实例化LayoutManager
     */
    private void initLayoutManager(Context context) {
        // Types 0 and 1 ignore spanCount, types 2 to 5 use it as the column count (vertical) or
        // row count (horizontal), and type 6 uses both rowCount and spanCount. For example,
        // layoutType 2 with spanCount 4 gives a four-column vertical grid.
        switch (layoutType) {
            case 0://垂直布局
                layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                break;
            case 1://水平布局
                layoutManager = new LinearLayoutManager(context,
                        LinearLayoutManager.HORIZONTAL, false);
                break;
            case 2://垂直方向网格布局
                layoutManager = new GridLayoutManager(context, spanCount,
                        GridLayoutManager.VERTICAL, false);

                break;
            case 3://水平方向网格布局
                layoutManager = new GridLayoutManager(context, spanCount,
                        LinearLayoutManager.HORIZONTAL, false);
                break;
            case 4://纵向瀑布流
                layoutManager = new StaggeredGridLayoutManager(spanCount,
                        StaggeredGridLayoutManager.VERTICAL);
                break;
            case 5://横向瀑布流
                layoutManager = new StaggeredGridLayoutManager(spanCount,
                        StaggeredGridLayoutManager.HORIZONTAL);
                break;
            case 6:
                layoutManager = new HorizontalPageLayoutManager(rowCount, spanCount);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化界面元素
     */
    protected abstract View createItemView(Context context, LayoutInflater inflater,
                                           ViewGroup viewGroup, int viewType);

    /**
     * 初始化数据填充模板
     */
    public abstract void fillData(Context context, ListItem item, View.OnClickListener listener);

    /**
     * 初始化数据，子类重写
     */
    protected abstract void bindItemView(View view);

    /**
     * Subclasses may override this to find the list elsewhere, but they must assign recyclerView,
     * because initView configures it right after this call.
     */
    protected void initRecyclerView(View view, Object... objs) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
    }

    @Override
    public void bindData(Context context, ListItem item, View.OnClickListener listener) {
        // A null item leaves the cell unchanged. fillData runs before data and clickListener are
        // updated, so inside it those fields still hold the previous item.
        if (item == null)
            return;
        fillData(context, item, listener);
        this.data = item;
        this.clickListener = listener;
        List<ListItem> children = item.getChildren();
        // Null or empty children keep the inner list's previous items rather than clearing them.
        if (children != null && children.size() > 0)
            adapter.replaceItems(children);
    }

    @Override
    protected void initView(View view, Object... params) {
        screenWidth2 = view.getContext().getResources().getDisplayMetrics().widthPixels;
        // params arrive as (layoutType, rows, cols): (2, 1, 4) gives layoutType 2, rowCount 1 and
        // spanCount 4. With null params the defaults are layout 0 (the value of
        // LinearLayoutManager.HORIZONTAL), one row and three spans.
        layoutType =
                (params == null || params.length < 1) ? LinearLayoutManager.HORIZONTAL : ((Integer) params[0]);
        rowCount = (params == null || params.length < 1) ? 1 : ((Integer) params[1]);
        spanCount = (params == null || params.length < 2) ? 3 : ((Integer) params[2]);
        // This order is required: layoutManager and recyclerView must both exist before
        // setLayoutManager is called below.
        initLayoutManager(view.getContext());
        initRecyclerView(view, params);
        indicatorView = (LinearLayout) view.findViewById(R.id.indicator);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with no item listener; the constructor sets one once viewAdapter is
        // available.
        adapter = new PageAdapter(view.getContext(), null, recyclerView);
        recyclerView.setAdapter(adapter);
        // This keeps the inner list out of nested scrolling with its parent.
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Holds one inner item. Its view is set up by the subclass's bindItemView during construction
     * and filled by bindHolderData on each bind.
     */
    class PageViewHolder extends com.sdk.lib.ui.abs.AbsViewHolder {
        public PageViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindData(Context context, ListItem item, View.OnClickListener listener) {
            if (item == null)
                return;
            bindHolderData(context, item, listener);
        }

        @Override
        protected void initView(View view, Object... objects) {
            bindItemView(view);
        }

        @Override
        public void refresh() {

        }
    }

    /**
     * 创建ViewHolder
     */
    protected AbsViewHolder createViewHolder(Context context, LayoutInflater inflater,
                                             ViewGroup viewGroup, int type) {
        View view = createItemView(context, inflater, viewGroup, type);
        // Only the most recently created holder is kept in viewHolder.
        viewHolder = new PageViewHolder(view);
        return viewHolder;
    }

    protected AbsViewHolder viewHolder;

    /**
     * 绑定ViewHolder
     */
    protected abstract void bindHolderData(Context context, ListItem item, View.OnClickListener listener);

    /**
     * Inner adapter whose holder creation, binding and item layout all defer to the enclosing
     * view. It passes itself to each holder as the click listener and forwards clicks through
     * onItemClick.
     */
    class PageAdapter extends BaseRecyclerAdapter {

        public PageAdapter(Context context, ListContract.ListView2 clickListener, RecyclerView recyclerView) {
            super(context, clickListener, recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AbsViewHolder) holder, position);
        }

        @Override
        protected void onItemClick(View view) {
            // This needs a prior bindData call, since clickListener is only set there.
            AbsPagerView.this.clickListener.onClick(view);
        }

        @Override
        public void bindHolder(AbsViewHolder holder, int position) {
            // Holders are marked non-recyclable, so each one is dropped instead of being reused
            // from the pool.
            holder.setIsRecyclable(false);
            holder.bindData(this.context, getItem(position), this);
        }

        public void setOnItemListener(ListContract.ListView2 clickListener) {
            this.config = clickListener;
        }

        @Override
        public AbsViewHolder createHolder(ViewGroup parent, int viewType) {
            return AbsPagerView.this.createViewHolder(this.context, this.inflater, parent, viewType);
        }

        @Override
        public int getItemLayout() {
            // The layout id comes from the outer list's adapter, not from this one.
            return AbsPagerView.this.viewAdapter.getItemLayout();
        }

        /**
         * Empties the inner list and redraws it; refresh calls this.
         */
        public void reset() {
            items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    protected boolean isFirstItem(ListItem item) {
        // onDataChanged serves here as the item's index in the inner adapter, so 0 means first.
        // Unlike the base class, this checks the inner list, not viewAdapter.
        return adapter.onDataChanged(item) == 0;
    }

    @Override
    protected boolean isLastItem(ListItem item) {
        return adapter.onDataChanged(item) == adapter.getItemCount() - 1;
    }

    public int indexOf(ListItem item) {
        return adapter.onDataChanged(item);
    }

    @Override
    public void refresh() {
        adapter.reset();
    }
}
