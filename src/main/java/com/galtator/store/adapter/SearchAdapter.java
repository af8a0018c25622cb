/*
 * Feeds the search page list: history and popular words, auto-complete suggestions, subject cards,
 * a show-all row and HTML word items. getItemViewType turns each item into a view type and falls
 * back to the base adapter when nothing matches. createHolder builds the holder, again letting the
 * base adapter answer first. The show-all row is a plain TextView built in code, paired with a
 * holder that binds nothing.
 */
package com.galtator.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.activity.BaseActivity;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.EmptyInfo;
import com.galtator.store.bean.HotWordInfo;
import com.galtator.store.bean.HtmlInfo;
import com.galtator.store.bean.SubjectInfo;
import com.galtator.store.holder.BaseHolder;
import com.galtator.store.holder.HotWordViewHolder;
import com.galtator.store.holder.HotwordHolder;
import com.galtator.store.holder.NormalWordHolder;
import com.galtator.store.holder.SubjectHolder2;
import com.galtator.store.holder.VideoFeedHolder;

/**
 * 应用推荐搜索适配器
 */
public class SearchAdapter extends BaseListAdapter {
    public SearchAdapter(BaseActivity context, long fromPageId, int pageType, RecyclerView recyclerView) {
        super(context, recyclerView);
        this.fromPageId = fromPageId;
        this.pageType = pageType;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 means the type is not decided here, and any path that leaves it unchanged defers to
        // the base adapter. Examples are a HotWordInfo whose hot word type is neither 1 nor 2, or
        // an EmptyInfo whose empty type is not 2.
        int type = -1;
        BaseInfo baseInfo = getItem(position);
        if (baseInfo instanceof HotWordInfo) {
            switch (baseInfo.getHotWordType()) {
                case 1://历史记录热门搜索
                    type = 38;
                    break;
                case 2://自动补全
                    type = 37;
                    break;
            }
        } else if (baseInfo instanceof SubjectInfo) {
            // Subjects keep show type 114, and every other show type collapses to 55, so a subject
            // with show type 106 is drawn as a grid card.
            type = baseInfo.getShowType();
            if (type != 114) {
                type = 55;
            }
        } else if (baseInfo instanceof EmptyInfo) {
            switch (((EmptyInfo) baseInfo).getEmptyType()) {
                case 2:
                    type = 39;
                    break;
            }
        } else if (baseInfo instanceof HtmlInfo) {
            type = 54;
        }
        if (type != -1)
            return type;

        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public BaseHolder createHolder(ViewGroup parent, int viewType) {

        View itemView;
        // The base adapter is consulted first, so its types win over the cases below.
        BaseHolder holder = super.createHolder(parent, viewType);
        if (holder != null) {
            return holder;
        }
        switch (viewType) {
            case 37:
                // Any exception while inflating or building the suggestion row is caught, and for
                // this type holder then stays null.
                try {
                    itemView = inflater.inflate(R.layout.layout_item_autofillword, parent, false);
                    holder = new NormalWordHolder(itemView);
                } catch (Exception e) {

                }

                break;
            case 38:
                itemView = inflater.inflate(R.layout.layout_item_searchhistory, parent, false);
                holder = new HotWordViewHolder(itemView, this);
                break;
            // 114 is the subject show type that getItemViewType passes through unchanged.
            case 114:
                itemView = inflater.inflate(R.layout.layout_item_subject_innerrecycler, parent, false);
                holder = new HotwordHolder(itemView,0,0,this);
                break;
            case 55:
                itemView = inflater.inflate(R.layout.layout_item_subject_gridcard, parent, false);
                holder = new SubjectHolder2(itemView);
                break;
            case 39://显示全部

                // No layout file is inflated; the row view is built in code by createShowAllView.
                holder = new ShowAllHolder(createShowAllView());
                break;
            case 54:
                itemView = inflater.inflate(R.layout.layout_item_hotwordh5, parent, false);
                holder = new VideoFeedHolder(itemView);
                break;
        }

        trackHolder(holder);

        return holder;
    }

    @Override
    protected void handleClick(View v) {
        super.handleClick(v);
    }

    private View createShowAllView() {
        // The row is one action bar tall, with its text right-aligned, vertically centred and
        // inset from the right edge by the default item margin.
        int height = context.getResources().getDimensionPixelSize(R.dimen.actionBarSize);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.item_default_margin);

        TextView showAll = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        showAll.setLayoutParams(lp);
        showAll.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        showAll.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        showAll.setText(R.string.show_all);
        // The size is taken in raw pixels from the dimension resource, so setTextSize applies no
        // further scaling.
        showAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_22px));
        showAll.setPadding(0, 0, padding, 0);

        return showAll;
    }

    @Override
    public int getPageId() {
        return pageType;
    }

    /**
     * Holder for the show-all row. Its text is fixed when the view is built, so initialisation,
     * binding and reset have nothing to do.
     */
    class ShowAllHolder extends BaseHolder {
        public ShowAllHolder(View view, Object... obj) {
            super(view, obj);
        }

        @Override
        protected void initViews(View view, Object... obj) {

        }

        @Override
        public void bind(Context context, BaseInfo info, View.OnClickListener ocl) {
        }

        @Override
        public void reset() {

        }
    }

}
