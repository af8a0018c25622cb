/*
 * Lays out one video card in a subject row, sized so that two cards and three margins fill
 * screenWidth3. The constructor computes the margin and the card width, and createItemView builds
 * a VideoCardView at that width. bindItem gives every card a right margin and only the first card
 * of the subject list a left margin. bind adds vertical padding depending on the previous adapter
 * item.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.bean.AppInfo;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.helper.GlideImageLoader;
import com.galtator.store.view.VideoCardView;

public class VideoCardHolder extends SubjectHolder {

    VideoCardView videoView;
    ImageView videoBgView;
    int itemWidth;
    View rootView;
    int margin;

    public VideoCardHolder(View itemView, int screenWidth, int screenWidth2, BaseListAdapter adapter) {
        super(itemView, screenWidth, screenWidth2, adapter);
        this.adapter = adapter;
        margin = itemView.getResources().getDimensionPixelSize(R.dimen.item_default_margin);
        // Example: a screenWidth3 of 1080 with a 30 pixel margin gives (1080 - 90) / 2 = 495
        // pixels per card.
        itemWidth = (screenWidth3 - margin * 3) / 2;
    }

    @Override
    public void bind(Context context, BaseInfo baseInfo, View.OnClickListener listener) {
        super.bind(context, baseInfo, listener);
        // Padding is cleared on every bind because holders are recycled. It is then set only when
        // the adapter item at getLayoutPosition() - 1 exists and is not an AppInfo.
        rootView.setPadding(0, 0, 0, 0);
        BaseInfo lastInfo = adapter.getItem(getLayoutPosition() - 1);
        if (null != lastInfo && !(lastInfo instanceof AppInfo))
            rootView.setPadding(0, margin, 0, margin);

    }

    @Override
    protected void initItems(View itemView) {
        // The cast requires the view passed here to be a VideoCardView; the card's background
        // image view is taken from it.
        videoView = (VideoCardView) itemView;
        videoBgView = videoView.getVideoBg();
    }

    @Override
    protected void initViews(View itemView, Object... holderArgs) {
        super.initViews(itemView, holderArgs);
        rootView = itemView;
        itemView.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void bindHeader(BaseInfo baseInfo, TextView headerTitleView, TextView headerDescView, ImageView headerLeftTitleLogoView) {
        headerTitleView.setVisibility(View.GONE);
        headerDescView.setVisibility(View.GONE);
    }

    @Override
    protected View createItemView(Context context, LayoutInflater inflater, ViewGroup parent, int viewType) {
        VideoCardView videoView = new VideoCardView(context, itemWidth, true);
        return videoView;
    }

    @Override
    protected void bindItem(Context context, BaseInfo baseInfo, View.OnClickListener listener) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) videoView.getLayoutParams();
        lp.rightMargin = margin;
        // indexOf finds the item by equals in subjectInfo's list, and only index 0 gets a left
        // margin. Across the row this gives margin, card, margin, card, margin. A null or empty
        // list gives no left margin.
        if (null != subjectInfo && null != subjectInfo.getInfoList() &&
                subjectInfo.getInfoList().size() > 0 &&
                subjectInfo.getInfoList().indexOf(baseInfo) == 0) {
            lp.leftMargin = margin;
        } else {
            lp.leftMargin = 0;
        }
        videoView.setLayoutParams(lp);
        // The rounded image goes into the card's own background view obtained in initItems.
        GlideImageLoader.loadUrlRounded(context, baseInfo.getImageUrl(), videoBgView);
        videoView.setTag(baseInfo);
        videoView.setOnClickListener(listener);
    }
}
