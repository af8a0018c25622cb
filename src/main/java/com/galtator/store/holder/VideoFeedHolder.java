/*
 * Shows one video feed row: a wide cover card whose play icon appears only for target type 3, a
 * title and a raw creation time. The card size depends on the screen width, which the superclass
 * constructor must have set before initViews runs. The row is tagged with its item for the shared
 * click listener.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.helper.GlideImageLoader;
import com.galtator.store.view.VideoCardView;

public class VideoFeedHolder extends BaseHolder {


    TextView titleView;
    TextView timeView;
    int cardSize;
    VideoCardView videoCard;
    View rootView;

    public VideoFeedHolder(View itemView, Object... params) {
        super(itemView, params);
    }


    @Override
    protected void initViews(View view, Object... params) {
        // Two fifths of the width. For example, 1080 px gives a 432 px card passed with a height
        // of 216 px.
        cardSize = screenWidth * 2 / 5;
        rootView = view;
        videoCard = (VideoCardView) view.findViewById(R.id.interfix_icon);
        videoCard.initVideoView(view.getContext(), cardSize, cardSize / 2, false);
        titleView = (TextView) view.findViewById(R.id.interfix_title);
        timeView = (TextView) view.findViewById(R.id.interfix_time);
    }

    @Override
    public void bind(Context context, BaseInfo baseInfo, View.OnClickListener itemClickListener) {
        // Set on every bind so a recycled row hides the icon for any other target type.
        videoCard.getPlayIcon().setVisibility(baseInfo.getTargetType() == 3 ? View.VISIBLE : View.GONE);
        GlideImageLoader.loadUrl(context, baseInfo.getImageUrl(), this.videoCard.getVideoBg());
        titleView.setText(baseInfo.getTitle());
        // The time is shown as the number returned by getCreateTime, with no date formatting.
        timeView.setText(String.valueOf(baseInfo.getCreateTime()));

        rootView.setTag(baseInfo);
        rootView.setOnClickListener(itemClickListener);
    }

    @Override
    public void reset() {
        // nothing
    }
}
