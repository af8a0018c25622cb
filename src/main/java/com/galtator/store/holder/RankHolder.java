/*
 * Shows one ranking entry: a rounded icon sized from the screen width and a title. The record is
 * set as the row's tag and the shared click listener is attached, so that listener can tell which
 * entry was clicked.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.helper.GlideImageLoader;
import com.galtator.store.view.RoundCornerImageView;

/**
 * 榜单Holder
 */
public class RankHolder extends BaseHolder{
     RoundCornerImageView rankIcon;
     TextView rankName;
    View itemView;
     int titlePadding,iconSize;

    public RankHolder(View v, Object... params) {
        super(v,params);
    }

    @Override
    public void bind(Context context, BaseInfo record, View.OnClickListener clickListener) {
        GlideImageLoader.loadUrl(context,record.getImageUrl(),rankIcon);
        rankName.setText(record.getTitle());

        // The tag is how the shared click listener identifies the clicked record.
        itemView.setTag(record);
        itemView.setOnClickListener(clickListener);
    }

    @Override
    protected void initViews(View v, Object... params) {
        // For example, a 1080 px wide screen gives 1080/8.5 = 127.06, cast down to 127 px.
        // screenWidth is already set because BaseHolder assigns it before calling initViews.
        iconSize = (int)(screenWidth/8.5);
        titlePadding = v.getResources().getDimensionPixelSize(R.dimen.classify_title_padding);
        itemView = v;
        itemView.setPadding(0,titlePadding,0,titlePadding);

        rankIcon = v.findViewById(R.id.rank_icon);

        // The icon's layout params must be RelativeLayout params, or this cast throws.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)rankIcon.getLayoutParams();
        layoutParams.width = layoutParams.height = iconSize;
        rankIcon.setLayoutParams(layoutParams);
        rankName = v.findViewById(R.id.rank_name);
    }
    @Override
    public void reset() {

    }
}
