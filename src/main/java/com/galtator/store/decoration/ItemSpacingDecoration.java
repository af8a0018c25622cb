/*
 * Chooses RecyclerView item offsets from the adapter's data. For a non-negative position it takes
 * the item, branches on its concrete info class, and then on show type, view type, the adapter's
 * page id and the items at position-1 and position+1. Every gap is a fraction or multiple of
 * spacing: two thirds, a seventh, one or two times. Two rules run after the type branch and can
 * override its result: the fixed padding for page 502, and clearing the top after an item of show
 * type 111.
 */
package com.galtator.store.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtator.store.App;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.util.DensityUtils;
import com.galtator.store.bean.AlbumListInfo;
import com.galtator.store.bean.AppInfo;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.ClassifyInfo;
import com.galtator.store.bean.ComponentInfo;
import com.galtator.store.bean.DiscoverMetroInfo;
import com.galtator.store.bean.DiscussInfo;
import com.galtator.store.bean.GiftInfo;
import com.galtator.store.bean.GradeInfo;
import com.galtator.store.bean.HotWordInfo;
import com.galtator.store.bean.HtmlInfo;
import com.galtator.store.bean.SubjectInfo;

/**
 * Sets item offsets from the item's type, its neighbouring items and the adapter's page id.
 * */
public class ItemSpacingDecoration extends AbstractSpacingDecoration {

    public ItemSpacingDecoration(int spacing, BaseListAdapter adapter) {
        super(spacing, adapter);
    }

    @Override
    protected void computeOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state,
                                  int position) {
        // A negative position is skipped, so the offsets keep whatever the base getItemOffsets
        // set.
        if (position < 0) return;
        BaseInfo info = adapter.getItem(position);
        //index must >= 0
        if (info instanceof AppInfo) {
            if (adapter.getPageId() == 1301) {
                // Only even positions get a right gap, and integer division rounds it down: with
                // spacing 30, outRect.right becomes 4.
                if (position % 2 == 0) outRect.right = spacing / 7;
            } else {
                if (info.getItemViewType() == 0 && position > 0) {
                    BaseInfo preItem = adapter.getItem(position - 1);
                    if(null!=preItem){
                        // The previous item counts as app-like if it is an AppInfo or has show
                        // type 108 or 113. A gap of two thirds of spacing is added when it is not
                        // app-like, or when it is a non-zero view type other than ComponentInfo.
                        // For example, spacing 30 gives a top of 20.
                        boolean isApp = preItem instanceof AppInfo || preItem.getShowType() == 108
                            || preItem.getShowType() == 113;
                        boolean isSection = preItem.getItemViewType() != 0 && !(preItem instanceof ComponentInfo);
                        if (!isApp || isSection)
                            outRect.top = (int) (spacing * 2.0 / 3);
                        // This check comes last, so an album predecessor cancels any top gap set
                        // just above.
                        if(preItem instanceof AlbumListInfo){
                            outRect.top = 0;
                        }
                    }
                }
            }
        } else if (info instanceof ComponentInfo) {
            outRect.right = spacing / 7;
            // Each ComponentInfo gets a right gap except one followed by a non-null, non-component
            // item. A null next item keeps the gap.
            BaseInfo nextData = adapter.getItem(position + 1);// empty data check
            if (nextData != null && !(nextData instanceof ComponentInfo)) outRect.right = 0;
        } else if (info instanceof SubjectInfo) {
            if (info.getShowType() == 107) {
                outRect.top = (int) (spacing * 2.0 / 3);
                // The neighbour is null-checked before use. Only a 107 item that follows another
                // 107 item also gets a left gap.
                BaseInfo preData = adapter.getItem(position - 1);// empty data check
                if (preData != null && 107 == preData.getShowType()) {
                    outRect.left = (int) (spacing * 2.0 / 3);
                }
            } else if (info.getShowType() == 106) {
                outRect.top = (int) (spacing * 2.0 / 3);
            } else if (info.getShowType() == 117
                || info.getShowType() == 315) {
                outRect.top = DensityUtils.dp2px(view.getContext(), 1f);
                outRect.left = 0;
            } else if (info.getItemViewType() == 0 && position > 0) {
                outRect.top = (int) (spacing * 2.0 / 3);
                if (info.getShowType() == 108){
                    // A show-type 108 subject gets no top gap when it follows an AppInfo or when
                    // its predecessor is null. It gets two thirds of spacing otherwise.
                    outRect.top = 0;
                    BaseInfo preItem = this.adapter.getItem(position - 1);
                    if (null != preItem && !(preItem instanceof AppInfo)){
                        outRect.top = (int) (spacing * 2.0 / 3);
                    }
                    BaseInfo nextItem = this.adapter.getItem(position + 1);
                    // The bottom gap is added only when a top gap was set and the next item is an
                    // AppInfo.
                    if (outRect.top > 0 && null != nextItem && nextItem instanceof AppInfo){
                        outRect.bottom = (int) (spacing * 2.0 / 3);
                    }
                }
            }
        } else if (info instanceof ClassifyInfo) {
            if (info.getItemViewType() == 0) {
                outRect.top = (int) (spacing * 2.0 / 3);
            }
        }  else if (info instanceof HotWordInfo) {
            if (adapter.getPageId() == 502) {
                outRect.left = outRect.right = outRect.top = spacing / 7;
                outRect.bottom = 0;
                if (position == 0) outRect.top = 0;
            }
        } else if (info instanceof GiftInfo || info instanceof HtmlInfo) {
            if (adapter.getPageId() == 602) {
                if (position == 0) outRect.top = spacing * 2;
                outRect.left = outRect.right = spacing;
            }
        } else if (info instanceof DiscussInfo || info instanceof GradeInfo) {
            outRect.top = (info instanceof DiscussInfo) ? spacing : spacing * 2;
            outRect.left = outRect.right = spacing;
        } else if (info instanceof DiscoverMetroInfo) {
            // These offsets are converted from dp through the application context rather than
            // taken from spacing.
            outRect.right = DensityUtils.dp2px(App.getInstance(), 8);
            outRect.bottom = DensityUtils.dp2px(App.getInstance(), 2);
        } else if(info instanceof AlbumListInfo){
            if(adapter.getPageId() == 1302){
                if (position == 0) outRect.top = spacing;
            }else if(adapter.getPageId() == 1301){
                // Positions 0 and 1 get a top gap. Even positions get a right gap of spacing/7.
                if(position < 2) outRect.top = spacing;
                if (position % 2 == 0){
                    outRect.right = spacing / 7;
                }
            }
        }
        // This runs for every item type on page 502 and overwrites the offsets set above.
        if (adapter.getPageId() == 502) {
            outRect.left = outRect.right = outRect.top = spacing / 7;
            outRect.bottom = 0;
            if (position == 0) outRect.top = 0;
        }

        // This runs last, so a previous item of show type 111 clears the top gap set by any
        // earlier rule, including the page 502 rule.
        BaseInfo preItem = this.adapter.getItem(position - 1);
        if (null != preItem && preItem.getShowType() == 111){
            outRect.top = 0;
        }
    }
}
