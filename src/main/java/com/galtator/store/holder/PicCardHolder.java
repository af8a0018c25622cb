/*
 * Lays out one picture card of a subject: a rounded icon with the item title, where the whole root
 * view is clickable and tagged with its BaseInfo. initItems sizes the icon once from screenWidth3.
 * bindItem only sets the text, image and click wiring, and bindHeader hides the subject header.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.helper.GlideImageLoader;

public class PicCardHolder extends SubjectHolder {

    View rootView;
    TextView titleView3;
    ImageView iconView;
    int iconWidth;
    int iconHeight;
    int iconPadding;

    public PicCardHolder(View itemView, int screenWidth, int screenWidth2, BaseListAdapter adapter) {
        super(itemView, screenWidth, screenWidth2, adapter);
    }

    @Override
    protected void initItems(View itemView) {
        // Example: a screenWidth3 of 1080 gives a 135 pixel icon with 67 pixels of padding on each
        // side, so the view is 135 + 134 = 269 wide and 135 tall.
        iconWidth = screenWidth3 / 8;
        iconPadding = iconWidth / 2;
        iconHeight = iconWidth;
        rootView = itemView;
        rootView.setBackgroundResource(R.drawable.bg_recycler_item);
        iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        titleView3 = (TextView) itemView.findViewById(R.id.iv_name);
        RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        rootParams.width = iconWidth + iconPadding * 2;
        rootParams.height = iconHeight;
        iconView.setLayoutParams(rootParams);
        // The side padding leaves the image drawn in the middle iconWidth pixels of the widened
        // view.
        iconView.setPadding(iconPadding, 0, iconPadding, 0);
    }

    @Override
    protected void bindHeader(BaseInfo baseInfo, TextView headerTitleView, TextView headerDescView, ImageView headerLeftTitleLogoView) {
        // The header views are hidden only when both exist; if either one is null, neither is
        // touched.
        if (headerTitleView != null && headerDescView != null) {
            headerTitleView.setVisibility(View.GONE);
            headerDescView.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createItemView(Context context, LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.layout_item_subject_piccard, parent, false);
    }

    @Override
    protected void bindItem(Context context, BaseInfo baseInfo, View.OnClickListener listener) {
        titleView3.setText(baseInfo.getTitle());
        GlideImageLoader.loadUrlRounded(context, baseInfo.getImageUrl(), iconView);
        rootView.setTag(baseInfo);
        rootView.setOnClickListener(listener);
    }
}
