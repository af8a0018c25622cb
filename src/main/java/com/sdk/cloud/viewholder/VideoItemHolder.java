/*
 * Lays out a pager row of video cover cards sized from the screen width. The constructor computes
 * the card size, createItemView builds each card at that size, bindItemView keeps the card in
 * videoCard, and bindHolderData sets margins, tags, the rounded cover image and the play icon on
 * it. fillData keeps the row's own item, which becomes each card's default tag.
 */
package com.sdk.cloud.viewholder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sdk.cloud.PlayerResources;
import com.sdk.cloud.model.CloudGameItem;
import com.sdk.cloud.widgets.VideoCoverView;
import com.sdk.lib.ui.abs.AbsPagerView;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.adapter.BaseRecyclerAdapter;
import com.sdk.lib.util.ImageLoader;

public class VideoItemHolder extends AbsPagerView {

    VideoCoverView videoCard;
    int padding;
    int defaultMargin;
    int cardWidth;
    int cardHeight;
    ListItem item;

    public VideoItemHolder(View itemView, int itemLayout, int cols, int rows, BaseRecyclerAdapter viewAdapter) {
        super(itemView, itemLayout, cols, rows, viewAdapter);
        defaultMargin = itemView.getResources().getDimensionPixelSize(PlayerResources.ResDimen.dimen_fpsdk_margin_default);
        padding = itemView.getResources().getDimensionPixelSize(PlayerResources.ResDimen.dimen_fpsdk_margin_default);
        int width = itemView.getResources().getDisplayMetrics().widthPixels - padding * 2;
        // two and a half cards fit across the screen
        cardWidth = (int) (width / 2.5);
        // For example, a 1080 px screen with a padding of 32 px leaves 1016 px, which gives cards
        // 406 px wide and 690 px tall.
        cardHeight = (int) (cardWidth * 1.7f);
        itemView.setPadding(0,padding,0,0);
    }

    @Override
    protected View createItemView(Context context, LayoutInflater inflater, ViewGroup parent, int itemLayout) {
        return new VideoCoverView(context,cardWidth,cardHeight,true);
    }

    @Override
    public void fillData(Context context, ListItem item ,View.OnClickListener listener) {
        this.item = item;
    }

    @Override
    protected void bindItemView(View itemView) {
        videoCard = (VideoCoverView) itemView;
    }

    @Override
    protected void initRecyclerView(View rvTab, Object... obj) {
        super.initRecyclerView(rvTab, obj);
        rvTab.setBackgroundColor(ContextCompat.getColor(rvTab.getContext(), PlayerResources.ResColor.color_fpsdk_background_white));
    }

    @Override
    protected void bindHolderData(Context context, ListItem item, View.OnClickListener listener) {
        if(!(item instanceof CloudGameItem)){
            return;
        }
        RecyclerView.LayoutParams llp = (RecyclerView.LayoutParams) videoCard.getLayoutParams();
        // The first card gets the full padding on its left and later cards get half of it, and
        // only the last card gets right padding. The outer edges therefore match the row padding,
        // while the gaps between cards are half of it.
        llp.leftMargin = isFirstItem(item) ? padding : padding / 2;
        llp.rightMargin = isLastItem(item) ? padding : 0;
        videoCard.setLayoutParams(llp);

        CloudGameItem appInfo = (CloudGameItem) item;
        //参数传递
        videoCard.setTag(this.item);
        videoCard.setTag(PlayerResources.ResId.id_fpsdk_tag_tab,  indexOf(item));
        ImageLoader.getInstance(context).displayRounded(appInfo.getLabel2(), videoCard.getVideoBg(), 10);


        if(!TextUtils.isEmpty(appInfo.getKey())){
            videoCard.getPlayIcon().setVisibility(View.VISIBLE);
            videoCard.setTag(appInfo);
        }else{
            // INVISIBLE keeps the play icon's space in the card.
            videoCard.getPlayIcon().setVisibility(View.INVISIBLE);
        }
        videoCard.setOnClickListener(listener);

    }
}
