/*
 * Shows a video section as a two-column grid of cards under a header with a video icon, the item
 * title and a thin top divider. Card width is worked out once in the constructor from the width
 * and an 8 dp margin. bindItem sets each card's left margin from its index in the adapter, so
 * even-index cards start a row with a full margin and odd-index cards follow with half a margin.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.util.DensityUtils;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.helper.GlideImageLoader;
import com.galtator.store.view.VideoCardView;

public class VideoCardHolder2 extends SubjectHolder {

    ImageView coverView;
    VideoCardView videoCard;
    int cardWidth;
    int marginPx;

    public VideoCardHolder2(View itemView, int type, int screenWidth, BaseListAdapter adapter) {
        super(itemView, type, screenWidth, adapter);
        marginPx = DensityUtils.dpToPx(itemView.getContext(), 8);
        // For example, a 1080 px width and 24 px margin give (1080 - 72) / 2 = 504 px per card.
        cardWidth = (screenWidth3 - 3 * marginPx) / 2;
        itemView.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void initItems(View view) {
        // Item views come from createItemView, so each is a VideoCardView.
        videoCard = (VideoCardView) view;
        coverView = videoCard.getVideoBg();
    }

    @Override
    protected void bindHeader(BaseInfo info, TextView headerView, TextView footerView, ImageView iconView) {
        headerView.setText(info.getTitle());
        headerView.setGravity(Gravity.CENTER_VERTICAL);
        footerView.setVisibility(View.GONE);
        footerView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerView.getResources().getDimension(R.dimen.text_size_23px));
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerView.getResources().getDimension(R.dimen.text_size_18px));

        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.mipmap.ic_discover_video);
        iconView.setPadding(marginPx, 0, 0, 0);
        RelativeLayout.LayoutParams _params = (RelativeLayout.LayoutParams) topDivider.getLayoutParams();
        // Two thirds of 7 dp, cast down. For example, 21 px gives a 14 px divider.
        _params.height = (int) (DensityUtils.dpToPx(itemView.getContext(), 7) * 2 / 3.0);
        topDivider.setLayoutParams(_params);
        int pos = getAdapterPosition();
        // There is no divider above the section when getAdapterPosition() is 0.
        if (pos == 0) {
            topDivider.setVisibility(View.GONE);
        } else {
            topDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View createItemView(Context context, LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new VideoCardView(context, cardWidth, true);
    }

    @Override
    protected void bindItem(Context context, BaseInfo baseInfo, View.OnClickListener itemClickListener) {
        RecyclerView.LayoutParams cardParams = (RecyclerView.LayoutParams) videoCard.getLayoutParams();
        // Uses the item's index in the adapter, not the card's view position. With a 24 px margin,
        // a row is 24 + 504 + 12 + 504 px.
        cardParams.leftMargin = adapter3.indexOfItem(baseInfo) % 2 == 0 ? marginPx : marginPx / 2;
        // Each card gets a bottom margin to space the rows.
        cardParams.bottomMargin = marginPx;
        videoCard.setLayoutParams(cardParams);
        GlideImageLoader.loadUrl(context, baseInfo.getImageUrl(), coverView);
        videoCard.setTag(baseInfo);
        videoCard.setOnClickListener(itemClickListener);
    }
}
