/*
 * Shows a horizontal strip of video cards with no header, footer or header icon. Card width is
 * worked out once in the constructor from the screen width and a 16 dp margin. An item decoration
 * gives the first card a full left margin and the rest half margins, and gives the last card a
 * right margin. Each card is a VideoCardView that bindItem fills with its cover image and tags
 * with its item for the shared click listener.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.util.DensityUtils;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.decoration.CallbackItemDecoration;
import com.galtator.store.decoration.OffsetCallback;
import com.galtator.store.helper.GlideImageLoader;
import com.galtator.store.view.VideoCardView;

public class BannerVideoHolder extends SubjectHolder {

    /**
     * Worked out once in the constructor and used for each card createItemView builds.
     */
    int cardWidth;
    int marginPx;
    ImageView coverView;
    VideoCardView videoCard;

    public BannerVideoHolder(View itemView, int type, int screenWidth, BaseListAdapter adapter) {
        super(itemView, type, screenWidth, adapter);
        itemView.setBackgroundColor(Color.WHITE);
        marginPx = DensityUtils.dpToPx(itemView.getContext(), 16);
        // For example, a 1080 px width with a 48 px margin gives (1080 - 48) * 1.6 / 3 = 550.4,
        // which the cast truncates to 550 px.
        cardWidth = (int) ((screenWidth3 - marginPx) * 1.6 / 3.0);
        addItemDecoration(new CallbackItemDecoration(0, adapter3, new OffsetCallback() {
            @Override
            public void computeOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state, int position) {
                // The first card is inset by the full margin and each later card by half, so
                // neighbouring cards sit half a margin apart.
                outRect.left = position == 0 ? marginPx : marginPx / 2;
                // Only the last card gets a right offset, half the margin.
                if (position == adapter3.getItemCount() - 1) {
                    outRect.right = marginPx / 2;
                }
            }
        }));

    }

    @Override
    protected void initItems(View view) {
        // Each item view is the VideoCardView that createItemView builds, so the cast holds for
        // views from that method.
        videoCard = (VideoCardView) view;
        // The bottom padding gives space under each card.
        videoCard.setPadding(0, 0, 0, marginPx);
        coverView = videoCard.getVideoBg();
    }

    @Override
    protected void bindHeader(BaseInfo info, TextView headerView, TextView footerView, ImageView iconView) {
        // This section has no title row; all three header views are hidden.
        headerView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
    }

    @Override
    protected View createItemView(Context context, LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new VideoCardView(context, cardWidth, false);
    }

    @Override
    protected void bindItem(Context context, BaseInfo baseInfo, View.OnClickListener itemClickListener) {
        // Loads into the cover that initItems stored, then tags the card with its item so the
        // click listener can read it.
        GlideImageLoader.loadUrl(context, baseInfo.getImageUrl(), coverView);
        videoCard.setTag(baseInfo);
        videoCard.setOnClickListener(itemClickListener);
    }
}
