/*
 * Supplies the rows of an app detail page. getItemViewType maps each item's class to a numeric
 * view type, and createHolder turns that type into a holder after first letting the base adapter
 * claim it; onCreateViewHolder just routes RecyclerView's request through createHolder. The page
 * id reported by getPageId is the pageType passed in, so the profile row for AppInfo appears only
 * when that value is 601. onError finds the rows whose package matches the given one and rebinds
 * those currently on screen.
 */
package com.galtator.store.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ddmnq.store.R;
import com.galtator.store.activity.BaseActivity;
import com.galtator.store.bean.AppInfo;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.DiscussInfo;
import com.galtator.store.bean.GiftInfo;
import com.galtator.store.bean.GradeInfo;
import com.galtator.store.bean.HtmlInfo;
import com.galtator.store.bean.ScreenShotInfo;
import com.galtator.store.holder.BaseHolder;
import com.galtator.store.holder.DiscussHolder;
import com.galtator.store.holder.GiftHolder;
import com.galtator.store.holder.GradeHolder;
import com.galtator.store.holder.InterfixHolder;
import com.galtator.store.holder.ProfileHolder;
import com.galtator.store.holder.VideoHolder;
import com.galtator.store.support.ListenerRegistry;

/**
 * 应用详情适配器
 */
public class DetailAdapter extends BaseListAdapter {

    /**
     * Both values are stored after the base constructor runs; pageType also serves as the page id
     * that getPageId returns.
     */
    public DetailAdapter(BaseActivity context, long fromPageId, int pageType, RecyclerView recyclerView) {
        super(context, recyclerView);
        this.fromPageId = fromPageId;
        this.pageType = pageType;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order and the first matching class wins. Items of any other class, and
        // AppInfo on pages other than 601, get whatever view type the base adapter assigns.
        BaseInfo baseInfo = getItem(position);
        if (baseInfo instanceof AppInfo) {
            // Because getPageId returns pageType, an adapter built with pageType 601 draws AppInfo
            // as a profile row (type 40), while one built with 602 gives the same item the base
            // type.
            if (getPageId() == 601) {
                return 40;
            } else {
                return super.getItemViewType(position);
            }
        } else if (baseInfo instanceof GradeInfo) {
            return 42;
        } else if (baseInfo instanceof DiscussInfo) {
            return 43;
        } else if (baseInfo instanceof GiftInfo) {
            return 44;
        } else if (baseInfo instanceof HtmlInfo) {
            return 48;
        } else if (baseInfo instanceof ScreenShotInfo) {
            return 41;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void attachPage(String url) {
        // The base adapter attaches the page first; only then are the adapter and url registered with
        // ListenerRegistry.
        super.attachPage(url);
        ListenerRegistry.register(this, url);
    }

    @Override
    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        // The base adapter is asked first, so any view type it knows wins over the cases below.
        BaseHolder holder = super.createHolder(parent, viewType);
        if (holder != null) {
            return holder;
        }
        View itemView;
        // Types 41 and 48 share the inner-recycler layout and differ only in holder class and the
        // two numbers passed to it.
        switch (viewType) {
            case 40:
                itemView = inflater.inflate(R.layout.layout_item_detail_profile, parent, false);
                holder = new ProfileHolder(itemView);
                break;
            case 42:
                itemView = inflater.inflate(R.layout.layout_item_detail_discuss_title, parent, false);
                holder = new GradeHolder(itemView, this);
                break;
            case 43:
                itemView = inflater.inflate(R.layout.layout_item_detail_discuss, parent, false);
                holder = new DiscussHolder(itemView, this);
                break;
            case 44:
                itemView = inflater.inflate(R.layout.layout_item_detail_gift, parent, false);
                holder = new GiftHolder(itemView, this, pageType);
                break;
            case 41:
                itemView = inflater.inflate(R.layout.layout_item_subject_innerrecycler, parent, false);
                holder = new VideoHolder(itemView, 1, 0, this);
                break;
            case 48:
                itemView = inflater.inflate(R.layout.layout_item_subject_innerrecycler, parent, false);
                holder = new InterfixHolder(itemView, 0, 0, this);
                break;
        }
        trackHolder(holder);

        return holder;
    }

    @Override
    public int getPageId() {
        return pageType;
    }

    @Override
    public void onError(String packageName) {
        // A null or empty package name can match no item, so the scan is skipped.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        BaseInfo info;
        // The loop does not stop at the first match, so every item with this package is visited
        // and each duplicate is rebound.
        for (int i = 0; i < getItemCount(); i++) {
            info = getItem(i);
            if (null == info)
                continue;
            if (packageName.equals(info.getPackageName())) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (null != layoutManager) {
                    // findViewByPosition returns null for positions that are not currently laid
                    // out, so only visible rows are rebound here.
                    View childView = layoutManager.findViewByPosition(i);
                    if (null != childView) {
                        BaseHolder holder = (BaseHolder) recyclerView.getChildViewHolder(childView);
                        if (holder != null) {
                            // The holder is handed the current item directly instead of going
                            // through an adapter change notification.
                            holder.onInfoBound(info);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void release() {
        super.release();
    }

}
