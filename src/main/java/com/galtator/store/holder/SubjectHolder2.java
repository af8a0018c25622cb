/*
 * Shows a subject as a single banner image. The image box is sized once in initViews, and each
 * bind only loads the image URL and tags the root with the item for the shared click listener. The
 * title view is hidden and never filled.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.helper.GlideImageLoader;
import com.galtator.store.util.DensityUtils;

public class SubjectHolder2 extends BaseHolder {

    View rootView;
    TextView titleView;
    ImageView iconView;

    /**
     * 构造函数，初始化Holder视图
     */
    public SubjectHolder2(View rootView, Object... extras) {
        super(rootView, extras);
    }

    @Override
    public void bind(Context context, BaseInfo info, View.OnClickListener listener) {
        GlideImageLoader.loadUrl(context, info.getImageUrl(), iconView);
        rootView.setTag(info);
        rootView.setOnClickListener(listener);
    }

    @Override
    protected void initViews(View container, Object... params) {
        rootView = container;
        titleView = (TextView) container.findViewById(R.id.subject_title);
        titleView.setVisibility(View.GONE);
        iconView = (ImageView) container.findViewById(R.id.subject_icon);
        int padding = DensityUtils.dp2px(container.getContext(), 7);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        // The box is full screen width at a 2:1 ratio: 1080 px wide gives 540 px high. The 7 dp
        // padding then insets the picture inside that box.
        layoutParams.width = screenWidth;
        layoutParams.height = screenWidth / 2;
        iconView.setLayoutParams(layoutParams);
        iconView.setPadding(padding, padding, padding, padding);
    }

    @Override
    public void reset() {

    }

}
