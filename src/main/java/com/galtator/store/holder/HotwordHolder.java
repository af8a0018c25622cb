/*
 * Renders a hotword list as one card in which each row shows an optional icon and a title, while
 * the section header views and each row's point marker stay hidden. The constructor adds an item
 * decoration whose top offsets come from itemMargin, which initViews reads from resources along
 * with the card's padding and height. initItems looks up the row views and caps the title width.
 * bindItem fills a row and tags its root with the item, so the shared click listener can tell
 * which row was tapped.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.decoration.CallbackItemDecoration;
import com.galtator.store.decoration.OffsetCallback;
import com.galtator.store.helper.GlideImageLoader;
import com.galtator.store.util.DensityUtils;

public class HotwordHolder extends SubjectHolder {

    View rootView;
    TextView titleView5;
    TextView pointView;
    ImageView iconView;

    int itemMargin;
    int actionBarHeight;
    int screenHeight;
    int statusBarHeight;

    public HotwordHolder(View rootView, int spanCount, int spacing, BaseListAdapter adapter) {
        super(rootView, spanCount, spacing, adapter);
        // Offsets are computed at layout time, so the callback reads whatever itemMargin holds
        // then. The first row gets the full margin above it and later rows get half: itemMargin 16
        // gives 16 px above row 0 and 8 px above each later row.
        CallbackItemDecoration titleDecoration = new CallbackItemDecoration(0, adapter3, new OffsetCallback() {
            @Override
            public void computeOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state, int position) {
                outRect.top = position == 0 ? itemMargin : itemMargin/2;
            }
        });
        addItemDecoration(titleDecoration);
    }

    @Override
    protected void initItems(View root) {
        rootView = root;
        iconView = (ImageView) root.findViewById(R.id.hotword_icon);
        titleView5 = (TextView) root.findViewById(R.id.hotword_name);
        // The cap removes one margin on each side from screenWidth3; itemMargin is still 0 here
        // unless initViews has already run.
        titleView5.setMaxWidth(screenWidth3-itemMargin*2);
        pointView = (TextView) root.findViewById(R.id.hotword_point);
    }

    @Override
    protected void initViews(View container, Object... params) {
        super.initViews(container, params);
        itemMargin = container.getResources().getDimensionPixelSize(R.dimen.item_default_margin);
        actionBarHeight = container.getResources().getDimensionPixelSize(R.dimen.actionBarSize);
        screenHeight = container.getResources().getDisplayMetrics().heightPixels;
        statusBarHeight = DensityUtils.getStatusBarHeight(container.getContext());
        container.setPadding(itemMargin, 0, itemMargin, 40);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) container.getLayoutParams();
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the card grows with its rows instead of
        // keeping a fixed height; the bottom padding above is a fixed 40 px.
        layoutParams.height = -2;
        container.setLayoutParams(layoutParams);
    }

    @Override
    protected void bindHeader(BaseInfo info, TextView titleView, TextView subtitleView, ImageView headerArrowView) {
        // Layout and colour are reset before both header views are hidden with GONE, which also
        // removes their space.
        titleView.setPadding(0, 0, 0, 0);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        params.leftMargin = 0;
        titleView.setLayoutParams(params);
        titleView.setText(info.getTitle());
        titleView.setTextColor(itemView.getContext().getResources().getColor(R.color.text_detail_description));
        titleView.setVisibility(View.GONE);
        subtitleView.setVisibility(View.GONE);
    }

    @Override
    protected View createItemView(Context context, LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.layout_item_hotword, parent, false);
    }

    @Override
    protected void bindItem(Context context, BaseInfo info, View.OnClickListener listener) {
        // The icon appears only for show type 227 with a non-empty image URL; otherwise it is
        // GONE, so a recycled row never keeps an earlier icon.
        if (info.getShowType() == 227
                && !TextUtils.isEmpty(info.getImageUrl())
                ) {
            GlideImageLoader.loadUrl(context, info.getImageUrl(), iconView);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        titleView5.setText(info.getTitle());
        // INVISIBLE, unlike GONE, keeps the point view's space in the row.
        pointView.setVisibility(View.INVISIBLE);

        rootView.setTag(info);
        rootView.setOnClickListener(listener);
    }

}
