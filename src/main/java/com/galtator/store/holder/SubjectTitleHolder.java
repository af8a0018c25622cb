/*
 * Binds a subject title row with an optional cover image. bind first styles the title when it has
 * text, then lets show type 113 or 106 decide the cover and the click behaviour, and applies the
 * edited layout params once at the end. initViews sizes the cover to the full screenWidth at a 2:1
 * ratio.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.util.DensityUtils;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.helper.GlideImageLoader;

public class SubjectTitleHolder extends BaseHolder {

    View rootView;
    TextView titleView;
    ImageView coverView;

    public SubjectTitleHolder(View itemView, Object... holderArgs) {
        super(itemView, holderArgs);
    }

    @Override
    public void bind(Context context, BaseInfo baseInfo, View.OnClickListener listener) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();

        // A non-empty title gets a white label look with a 14dp top margin; an empty one is hidden
        // and its params are applied unchanged.
        if (!TextUtils.isEmpty(baseInfo.getTitle())) {
            titleView.setText(baseInfo.getTitle());
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getContext().getResources().getDimension(R.dimen.text_size_20px));
            titleView.setBackgroundResource(R.drawable.bg_subject_list_title);
            titleView.setVisibility(View.VISIBLE);

            params.topMargin = DensityUtils.dp2px(context, 14);
            params.bottomMargin = 0;
            titleView.setPadding(DensityUtils.dp2px(context, 7), DensityUtils.dp2px(context, 2), DensityUtils.dp2px(context, 7), DensityUtils.dp2px(context, 2));
        } else {
            titleView.setVisibility(View.GONE);
        }

        // Type 113 shows no cover and removes the click listener, so the row does not respond to
        // taps.
        if (baseInfo.getShowType() == 113) {
            coverView.setVisibility(View.GONE);
            rootView.setOnClickListener(null);
        } else if (baseInfo.getShowType() == 106) {
            // With a cover image, type 106 replaces the label look set above with a transparent
            // background, the description colour, no margins and wider side padding.
            if (!TextUtils.isEmpty(baseInfo.getImageUrl())) {
                GlideImageLoader.loadUrl(context, baseInfo.getImageUrl(), coverView);
                titleView.setBackgroundColor(Color.TRANSPARENT);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getContext().getResources().getDimension(R.dimen.text_size_20px));
                titleView.setTextColor(itemView.getContext().getResources().getColor(R.color.text_detail_description));
                coverView.setVisibility(View.VISIBLE);

                params.bottomMargin = 0;
                params.topMargin = 0;
                titleView.setPadding(DensityUtils.dp2px(context, 16), 0, DensityUtils.dp2px(context, 14), 0);
            } else {
                coverView.setVisibility(View.GONE);
            }
            // Type 106 stays clickable even without an image. Other show types keep the cover
            // visibility and the listener from an earlier bind.
            rootView.setOnClickListener(listener);
        }

        titleView.setLayoutParams(params);
        rootView.setTag(baseInfo);
    }

    @Override
    protected void initViews(View itemView, Object... holderArgs) {
        rootView = itemView;
        titleView = (TextView) itemView.findViewById(R.id.subject_title);
        coverView = (ImageView) itemView.findViewById(R.id.subject_icon);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) coverView.getLayoutParams();
        params.width = screenWidth;
        // Example: a screenWidth of 1080 gives a 1080 by 540 cover.
        params.height = screenWidth / 2;
        coverView.setLayoutParams(params);
    }

    @Override
    public void reset() {

    }
}
