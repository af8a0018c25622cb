/*
 * Binds a subject row: a cover image at the full screen width with a 2:1 ratio, a title, and a
 * summary showing the formatted browse count.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.helper.CommonUtils;
import com.galtator.store.helper.GlideImageLoader;

public class SubjectViewHolder extends BaseHolder {
    View itemView;
    ImageView cover;
    TextView title;
    TextView summary;

    public SubjectViewHolder(View itemView, Object... objects) {
        super(itemView, objects);
    }

    @Override
    protected void initViews(View view, Object... objects) {
        itemView = view;
        cover = (ImageView) view.findViewById(R.id.sub_bg);
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) cover.getLayoutParams();
        l.width = screenWidth;
        // A 1080 px wide screen gives a 1080 × 540 px cover.
        l.height = screenWidth / 2;
        cover.setLayoutParams(l);
        title = (TextView) view.findViewById(R.id.sub_name);
        summary = (TextView) view.findViewById(R.id.sub_summary);
    }

    @Override
    public void bind(Context context, BaseInfo info, View.OnClickListener l) {
        GlideImageLoader.loadUrl(context, info.getImageUrl(), cover);
        title.setText(info.getTitle());
        // The count is formatted by CommonUtils.formatCount and inserted into the
        // subject_viewcount string resource.
        summary.setText(context.getString(R.string.subject_viewcount, CommonUtils.formatCount(info.getBrowTimes())));
        itemView.setTag(info);
        itemView.setOnClickListener(l);
    }

    @Override
    public void reset() {

    }
}
