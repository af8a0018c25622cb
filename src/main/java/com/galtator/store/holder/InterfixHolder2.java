/*
 * Binds one entry, with its title, creation time and image, in a run of consecutive HtmlInfo
 * items. It reads its neighbours through adapter.getItem at getAdapterPosition() plus or minus one
 * to tell whether it opens or closes a run. The adapter's page id picks the layout: 603 shows a
 * group header on the first entry of each run and indents the title, 205 keeps the compact
 * padding, and any other id uses halved side padding and no root padding. initViews finds the
 * views, the constructor sizes the image, bind lays out an entry, and a tap on the header opens
 * SubjectDetailActivity.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.activity.SubjectDetailActivity;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.HtmlInfo;
import com.galtator.store.helper.GlideImageLoader;
import com.galtator.store.util.DensityUtils;

public class InterfixHolder2 extends BaseHolder implements View.OnClickListener {

    int sidePadding;

    int imageWidth;

    View rootView;
    View headerView;
    View dividerView;
    View contentView;
    TextView titleView;
    TextView timeView;
    ImageView iconView;
    TextView headerTitleView;
    ImageView headerIconView;

    /**
     * True when the previous item is null or not an HtmlInfo, meaning this entry starts a run; at
     * the first position the answer depends on what getItem returns for -1.
     */
    private boolean isPrevNotHtml() {
        BaseInfo preInfo = adapter.getItem(getAdapterPosition() - 1);
        if (preInfo == null || preInfo != null && !(preInfo instanceof HtmlInfo)) {
            return true;
        }
        return false;
    }

    /**
     * Same test on the following item: true when this entry ends a run.
     */
    private boolean isNextNotHtml() {
        BaseInfo nextInfo = adapter.getItem(getAdapterPosition() + 1);
        if (nextInfo == null || nextInfo != null && !(nextInfo instanceof HtmlInfo)) {
            return true;
        }
        return false;
    }

    private boolean isCompactStyle() {
        return adapter.getPageId() == 205;
    }

    private void bindHeader(BaseInfo info) {
        if (adapter.getPageId() != 603) {
            headerView.setVisibility(View.GONE);
        } else {
            // Only the first entry of a run shows the header; for the rest the early return leaves
            // its icon and title untouched.
            if (isPrevNotHtml()) {
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.GONE);
                return;
            }
            switch (info.getTargetType()) {
                case 1:
                    headerIconView.setImageResource(R.mipmap.ic_detail_activity);
                    headerTitleView.setText(R.string.discover_newact);
                    break;
                case 2:
                    headerIconView.setImageResource(R.mipmap.ic_detail_strategy);
                    headerTitleView.setText(R.string.discover_newstr);
                    break;
            }
        }
    }

    /**
     * Target type 1 maps to 605 and 2 to 606; any other type gives -1, which onClick treats as
     * nothing to open.
     */
    private int getHeaderRequestCode(BaseInfo info) {
        int requestCode = -1;
        switch (info.getTargetType()) {
            case 1:
                requestCode = 605;
                break;
            case 2:
                requestCode = 606;
                break;
        }
        return requestCode;
    }

    public InterfixHolder2(View rootView, BaseListAdapter adapter) {
        super(rootView, adapter);
        // adapter must be set before isCompactStyle reads its page id on the next line.
        this.adapter = adapter;
        sidePadding = isCompactStyle() ? DensityUtils.dp2px(rootView.getContext(), 8)
                : rootView.getResources().getDimensionPixelSize(R.dimen.discover_stragry_padding);
        // Three paddings are removed and the rest divided by 2.5: a 1080 px screen with 24 px
        // padding gives (1080 - 72) / 2.5 = 403 px wide, then 403 / 2 = 201 px high.
        imageWidth = (int) ((screenWidth - sidePadding*3) / 2.5d);
        // iconView is read right after super returns, so initViews must already have assigned it.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = layoutParams.width / 2;
        iconView.setLayoutParams(layoutParams);
    }

    @Override
    public void bind(Context context, BaseInfo info, View.OnClickListener listener) {
        // Base padding is 5 dp above only the first entry of a run and 7 dp below every entry; the
        // branch for pages that are neither 603 nor compact replaces it below.
        contentView.setPadding(sidePadding, (isPrevNotHtml() ? DensityUtils.dp2px(context, 5) : 0), sidePadding, DensityUtils.dp2px(context, 7));
        bindHeader(info);
        if (adapter.getPageId() == 603) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.leftMargin = DensityUtils.dp2px(context, 28);
            titleView.setLayoutParams(layoutParams);
        } else if (!isCompactStyle()) {
            // Here half of sidePadding is used on both sides and also as the top gap for a run's
            // first entry.
            contentView.setPadding(sidePadding/2, (isPrevNotHtml() ? sidePadding/2 : 0), sidePadding/2, DensityUtils.dp2px(context, 7));
        }

        titleView.setText(info.getTitle());
        timeView.setText(String.valueOf(info.getCreateTime()));
        // The divider shows only between two entries of the same run, never after the last one.
        dividerView.setVisibility(isNextNotHtml() ? View.GONE : View.VISIBLE);
        GlideImageLoader.loadUrl(context, info.getImageUrl(), iconView);
        if (adapter.getPageId() != 603 && !isCompactStyle()) {
            rootView.setPadding(0, 0, 0, 0);
        }
        // Tagging the header lets onClick find the item, since the header uses this holder as its
        // listener rather than the shared one.
        headerView.setTag(info);
        rootView.setTag(info);
        rootView.setOnClickListener(listener);
    }

    @Override
    protected void initViews(View container, Object... params) {
        rootView = container;
        headerView = container.findViewById(R.id.interfix_header);
        headerView.setOnClickListener(this);

        contentView = container.findViewById(R.id.v_interfix_content);
        headerIconView = (ImageView) container.findViewById(R.id.interfix_header_icon);
        headerTitleView = (TextView) container.findViewById(R.id.interfix_header_title);
        titleView = (TextView) container.findViewById(R.id.interfix_title);
        timeView = (TextView) container.findViewById(R.id.interfix_time);
        iconView = (ImageView) container.findViewById(R.id.interfix_icon);
        dividerView = container.findViewById(R.id.interfix_bottom_divide);
    }

    /**
     * 点击头部标题
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag == null || !(tag instanceof BaseInfo)) {
            return;
        }
        BaseInfo info = (BaseInfo) tag;
        int requestCode = getHeaderRequestCode(info);
        if (requestCode < 0) {
            return;
        }
        // The header's current text becomes the title passed on, so it is whatever bindHeader last
        // set.
        SubjectDetailActivity.start(v.getContext(), headerTitleView.getText().toString(), info.getsId(), requestCode,
                adapter.getPageId(), info);
    }

    @Override
    public void reset() {

    }

}
