/*
 * Shows video cards in one horizontal row, reusing BaseListAdapter's item list, click handling and
 * download updates. The constructor sets a horizontal layout and a card width of half the screen
 * minus the outer paddings. Every view type is built as the same card holder. That holder sets the
 * card's margins from its position in the list and loads a rounded cover image.
 */
package com.galtator.store.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.download.DownloadHelper;
import com.galtator.store.helper.GlideImageLoader;
import com.galtator.store.holder.BaseHolder;
import com.galtator.store.view.VideoCardView;

public class VideoCardListAdapter extends com.galtator.store.adapter.BaseListAdapter {
    private RecyclerView.LayoutManager layoutManager;
    private int screenWidth;
    private int itemPadding;
    private int cardWidth;

    public VideoCardListAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is off, so this row does not take part in a parent's nested scroll.
        recyclerView.setNestedScrollingEnabled(false);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        itemPadding = context.getResources().getDimensionPixelSize(R.dimen.discuss_item_padding);
        // Example: a screen 1080 px wide with 30 px padding gives (1080 - 60) / 2 = 510 px per
        // card.
        cardWidth = (screenWidth - itemPadding * 2) / 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    protected void handleClick(View v) {
        super.handleClick(v);
    }

    @Override
    public void bindHolder(BaseHolder holder, int position) {
        // Cards are marked not recyclable, unlike the base list rows.
        holder.setIsRecyclable(false);
        holder.bind(context, getItem(position), this);
    }

    @Override
    public void attachPage(String page) {
        // Registers only with DownloadHelper under the page key, not also with DownloadTaskManager
        // as the base method does.
        DownloadHelper.addListener(this, page);
    }

    @Override
    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, and every row is a VideoCardView cardWidth wide.
        VideoCardView view = new VideoCardView(parent.getContext(), cardWidth, true);
        VideoCardListAdapter.VideoCardHolder holder = new VideoCardListAdapter.VideoCardHolder(view);
        trackHolder(holder);
        return holder;
    }

    @Override
    public int getPageId() {
        // Fixed page id 600, used for click routing and download stamping.
        return 600;
    }

    class VideoCardHolder extends BaseHolder {
        VideoCardView card;
        ImageView cover;

        public VideoCardHolder(View view, Object... obj) {
            super(view, obj);
        }

        @Override
        public void bind(Context ctx, BaseInfo baseInfo, View.OnClickListener listener) {
            // The gap between cards is itemPadding / 5. The first card gets itemPadding on its
            // left and the last card on its right, so 30 px padding gives a 6 px gap. A single
            // card gets only the left margin, because the first check wins.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) card.getLayoutParams();
            params.rightMargin = itemPadding / 5;
            params.leftMargin = 0;
            // indexOfItem finds the position by equality in the item list.
            if (indexOfItem(baseInfo) == 0) {
                params.leftMargin = itemPadding;
            } else if (indexOfItem(baseInfo) == VideoCardListAdapter.this.getItemCount() - 1) {
                params.rightMargin = itemPadding;
            }
            card.setLayoutParams(params);
            GlideImageLoader.loadUrlRounded(ctx, baseInfo.getImageUrl(), cover);
            card.setTag(baseInfo);
            card.setOnClickListener(listener);
        }

        @Override
        public void reset() {

        }

        @Override
        protected void initViews(View view, Object... obj) {
            // bind depends on card and cover, which are set here from the holder's view.
            card = (VideoCardView) view;
            cover = card.getVideoBg();
        }
    }
}
