/*
 * Shows a horizontal strip of video and screenshot cards, built on SubjectHolder's hooks.
 * bindHeader hides the header views and collects the parent item's ScreenShotInfo entries into
 * screenShots. createItemView builds fixed-size VideoCardViews, and bindItem sets each card's
 * margins, image and click tag. A screenshot card's tag carries the full screenShots list together
 * with the card's index in it, so the click listener receives the whole set and the position.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.HtmlInfo;
import com.galtator.store.bean.ScreenShotInfo;
import com.galtator.store.helper.GlideImageLoader;
import com.galtator.store.view.VideoCardView;

import java.util.ArrayList;
import java.util.List;

public class VideoHolder extends SubjectHolder {
    /**
     * Shared by every card of the strip: bindHeader refills it and bindItem attaches it to each
     * screenshot tag.
     */
    List<BaseInfo> screenShots = new ArrayList<>();
    VideoCardView videoCard;
    int cardWidth, cardHeight;
    int margin;
    int gap;

    /**
     * Cards are (screen width - 2 * gap) / 2.5 wide and 1.7 times that tall. Example: a 1080-pixel
     * screen with a 32-pixel gap gives 1016 / 2.5 = 406 wide and 690 tall.
     */
    public VideoHolder(View itemView, int holderType, int spanCount, BaseListAdapter adapter) {
        super(itemView, holderType, spanCount, adapter);
        this.adapter = adapter;
        margin = itemView.getResources().getDimensionPixelSize(R.dimen.discuss_item_padding);
        gap = itemView.getResources().getDimensionPixelSize(R.dimen.discuss_item_padding);
        int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;
        screenWidth = screenWidth - gap * 2;
        cardWidth = (int) ((double) screenWidth / 2.5);
        cardHeight = (int) (cardWidth * 1.7f);
        // The cast needs the item view to already have RecyclerView layout params when the holder
        // is built; the top margin is half a gap.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        params.topMargin = gap / 2;
        itemView.setLayoutParams(params);
    }

    private boolean isFirstItem(BaseInfo info) {
        return adapter3.indexOfItem(info) == 0;
    }

    private boolean isLastItem(BaseInfo info) {
        return adapter3.indexOfItem(info) == adapter3.getItemCount() - 1;
    }

    @Override
    protected void initItems(View itemView) {
        videoCard = (VideoCardView) itemView;
    }

    @Override
    protected void bindHeader(BaseInfo info, TextView subHeader, TextView header, ImageView picture) {
        header.setVisibility(View.GONE);
        subHeader.setVisibility(View.GONE);
        picture.setVisibility(View.GONE);
        // Cleared first so that screenshots from a previously bound item do not stay in the list.
        screenShots.clear();

        List<BaseInfo> list = info.getInfoList();
        if (list != null && list.size() > 0) {
            for (BaseInfo item : list) {
                if (item != null && (item instanceof ScreenShotInfo)) {
                    screenShots.add(item);
                }
            }
        }
    }

    @Override
    protected View createItemView(Context context, LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new VideoCardView(context, cardWidth, cardHeight, true);
    }

    @Override
    protected void bindItem(Context context, BaseInfo info, View.OnClickListener clickListener) {
        // The first card gets a full gap on the left and the others gap / 5; only the last card
        // gets a right margin. Example with a 30-pixel gap: the first card's left margin is 30, a
        // middle one's is 6, and the last card's right margin is 30.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) videoCard.getLayoutParams();
        params.leftMargin = isFirstItem(info) ? gap : gap / 5;
        params.rightMargin = isLastItem(info) ? gap : 0;
        videoCard.setLayoutParams(params);
        if (info instanceof HtmlInfo) {
            GlideImageLoader.loadUrlRgb565(context, info.getImageUrl(), videoCard.getVideoBg());
            videoCard.getPlayIcon().setVisibility(View.VISIBLE);
            videoCard.setTag(info);
        } else {
            GlideImageLoader.loadUrlRgb565(context, info.getScreenShotThumbnail(), videoCard.getVideoBg());
            videoCard.getPlayIcon().setVisibility(View.INVISIBLE);
            ScreenShotInfo screenShot = new ScreenShotInfo().parse(info);
            screenShot.setList(screenShots);
            videoCard.setTag(screenShot);
            // indexOf matches through equals and yields -1 when info is not among the collected
            // screenshots.
            videoCard.setTag(R.id.tag_screenshot_index, screenShots.indexOf(info));
        }
        // One listener serves both card kinds; it tells them apart by the tag set above.
        videoCard.setOnClickListener(clickListener);
    }
}
