/*
 * Shows a topic section: a header with icon, title and summary, above a nested RecyclerView whose
 * SubjectAdapter lists the topic's sub-records. The constructor's type and count choose the layout
 * manager and span count. Subclasses supply the item view, item binding and header binding, which
 * the inner adapter reaches through DelegateHolder. bind appends the record's sub-list and reset
 * clears it, so a rebind without reset keeps the earlier items. Inner item clicks go to the
 * listener from the latest bind.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.decoration.AbstractSpacingDecoration;

import java.util.List;

/*
*  专题
* */
public abstract class SubjectHolder extends BaseHolder{
    /**
     * adapter3 is the inner list adapter. The inherited adapter is the outer list, used here only
     * for its page id.
     */
    protected SubjectAdapter adapter3;
    protected View subjectHeader;
    protected View topDivider;
    protected RecyclerView recycler;
    protected BaseInfo subjectInfo;
    protected View.OnClickListener itemClickListener;
    protected ImageView subjectIcon;
    protected TextView titleView;
    protected TextView summaryView;
    /**
     * This is replaced by each call to createHolder, so it refers to the most recently created
     * item holder.
     */
    protected BaseHolder holder;
    protected LinearLayout bottomPanel;
    protected RecyclerView.LayoutManager layoutManager;
    protected int spanType,spanCount;
    private int defaultSpanCount = 3;
    protected int screenWidth3;


    public SubjectHolder(View view, int type, int count, BaseListAdapter adapter) {
        // type and count reach initViews as params[0] and params[1].
        super(view,type,count);
        this.adapter = adapter;
    }


    // 0/1：线性，2/3：网格，4/5：瀑布流；偶数纵向，奇数横向
    private void createLayoutManager(Context context){
        // spanCount only matters for grid and staggered managers. Any other type leaves
        // layoutManager null.
        switch (spanType){
            case 0:
                layoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
                break;
            case 1:
                layoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
                break;
            case 2:
                layoutManager = new GridLayoutManager(context,spanCount,LinearLayoutManager.VERTICAL,false);
                break;
            case 3:
                layoutManager = new GridLayoutManager(context,spanCount,LinearLayoutManager.HORIZONTAL,false);
                break;
            case 4:
                layoutManager = new StaggeredGridLayoutManager(spanCount,StaggeredGridLayoutManager.VERTICAL);
                break;
            case 5:
                layoutManager = new StaggeredGridLayoutManager(spanCount,StaggeredGridLayoutManager.HORIZONTAL);
                break;
            default:
                break;
        }
    }

    /**
     * The grid keeps its default sizing of one span per item until this is called.
     */
    public void applySpanLookup() {
        if (layoutManager instanceof GridLayoutManager){
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new SpanLookup());
        }
    }

    class SpanLookup extends GridLayoutManager.SpanSizeLookup{
        @Override
        public int getSpanSize(int position) {
            return SubjectHolder.this.getSpanSize(position);
        }
    }

    protected BaseHolder createHolder(Context context, LayoutInflater inflater, ViewGroup parent, int viewType){
        // Each new item view gets its own DelegateHolder, whose initViews calls the subclass's
        // initItems on that view.
        View view = createItemView(context, inflater,parent, viewType);
        holder = new DelegateHolder(view);
        return holder;
    }

    @Override
    public void bind(Context context, BaseInfo info, View.OnClickListener itemClickListener) {
        // A null record is ignored, leaving the current header and items in place.
        if (info == null) return;
        this.subjectInfo = info;
        this.itemClickListener = itemClickListener;
        bindHeader(info,titleView,summaryView, subjectIcon);
        List<BaseInfo> data = info.getInfoList();
        if (data != null && data.size()>0){
            // addItems appends, so items from a previous bind stay unless reset has emptied the
            // list.
            if (adapter3 != null) adapter3.addItems(data);
        }
    }

    @Override
    protected void initViews(View view, Object... params) {
        screenWidth3 = view.getContext().getResources().getDisplayMetrics().widthPixels;
        // Without params, the section is a vertical linear list with three as the span count. For
        // example, type 2 with count 4 builds a vertical grid of four columns.
        spanType = params != null && params.length >= 1 ? (int) params[0] :
                0;
        spanCount = params != null && params.length >= 1 ? (int) params[1] :
                3;
        // This must run before setLayoutManager below, which installs whatever manager it created.
        createLayoutManager(view.getContext());

        topDivider = view.findViewById(R.id.top_divide);
        subjectHeader = view.findViewById(R.id.subject_header);
        subjectIcon = view.findViewById(R.id.subject_icon);
        titleView = view.findViewById(R.id.subject_title);
        summaryView = view.findViewById(R.id.subject_summary);
        recycler = view.findViewById(R.id.recycler);
        recycler.setLayoutManager(layoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());
        // The inner adapter is created once per holder and reused across binds.
        adapter3 = new SubjectAdapter(view.getContext(),recycler);
        recycler.setAdapter(adapter3);
        // Nested scrolling is off, so the inner list does not take part in the outer list's
        // scrolling.
        recycler.setNestedScrollingEnabled(false);
        bottomPanel = view.findViewById(R.id.subject_bottom_panel);
    }

    protected abstract View createItemView(Context context, LayoutInflater inflater, ViewGroup parent, int viewType);

    protected abstract void initItems(View view);

    protected abstract void bindHeader(BaseInfo info, TextView title, TextView summary, ImageView subjectIcon);

    protected abstract void bindItem(Context context, BaseInfo info, View.OnClickListener clickListener);

    protected void addItemDecoration(AbstractSpacingDecoration itemDecoration){
        if (recycler!=null) recycler.addItemDecoration(itemDecoration);
    }

    /**
     * Non-grid managers get 0. Type-1 items divide 720 by their item span count: 4 gives 180,
     * while 7 does not divide 720 and gives 3, and so does a span count of 0.
     */
    protected int getSpanSize(int position) {
        if (!(layoutManager instanceof GridLayoutManager)){
            return 0;
        }
        BaseInfo info = adapter3.getItem(position);
        int spanSize = info.getItemSpanCount();
        if (info.getItemViewType() == 1) {
            if (info.getItemViewType() == 1) {
                return (spanSize != 0 && 720 % spanSize == 0) ? (720 / spanSize) : 3;
            }
            return (spanSize != 0 && 720 % spanSize == 0) ? (720 / spanSize) : 3;
        }
        // Items of any view type other than 1 take the grid's whole span count, one item per row.
        return ((GridLayoutManager)layoutManager).getSpanCount();
    }

    @Override
    public void reset() {
        // Empties the inner list before the holder shows another topic.
        adapter3.clearAll();
    }

    class DelegateHolder extends BaseHolder{

        public DelegateHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Context context, BaseInfo data, View.OnClickListener clickListener) {
            // A null item is skipped, so its delegate view keeps whatever it showed before.
            if (data == null) return;
            bindItem(context,data, clickListener);
        }

        @Override
        protected void initViews(View v, Object... params) {
            initItems(v);
        }

        @Override
        public void reset() {
            //do nothing
        }
    }

    //子列表适配器
    class SubjectAdapter extends BaseListAdapter {

        public SubjectAdapter(Context context,  RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        protected void handleClick(View clickedView) {
            // This uses the listener from the latest bind of the outer holder.
            SubjectHolder.this.itemClickListener.onClick(clickedView);
        }

        @Override
        public void bindHolder(BaseHolder holder, int position) {
            // Inner holders are marked non-recyclable, so RecyclerView does not reuse them for
            // other positions.
            holder.setIsRecyclable(false);
            // The inner adapter itself is passed as the click listener for each item.
            holder.bind(context, getItem(position),this);
        }

        @Override
        public BaseHolder createHolder(ViewGroup parent, int viewType) {
            return SubjectHolder.this.createHolder(context,inflater,parent,viewType);
        }

        @Override
        public int getPageId() {
            // The page id is taken from the outer adapter given to the SubjectHolder constructor.
            return SubjectHolder.this.adapter.getPageId();
        }

        public void clearAll(){
            // This clears the adapter's items list and then redraws the now empty list.
            items.clear();
            notifyDataSetChanged();
        }
    }
}
