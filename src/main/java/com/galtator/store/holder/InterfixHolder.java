/*
 * Shows only the section header for related content; its item rows come from createHolder, which
 * inflates layout_item_interfix into an InterfixHolder2. On page 603 the header, footer, icon and
 * top divider are all hidden. On other pages bindHeader shows the item title with an icon chosen
 * by show type, sets the text sizes, and sets a thin top divider that is hidden for the first
 * adapter position. createItemView, initItems and bindItem add nothing here.
 */
package com.galtator.store.holder;

import android.content.Context;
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

public class InterfixHolder extends SubjectHolder {

    /**
     * 8 dp in pixels, used as the header icon's left padding.
     */
    int marginPx;

    public InterfixHolder(View itemView, int type, int screenWidth, BaseListAdapter adapter) {
        super(itemView, type, screenWidth, adapter);
        // Fixed at construction. bindHeader keeps it hidden on page 603, and on other pages it
        // shows only when getAdapterPosition() is not 0.
        topDivider.setVisibility(adapter3.getPageId() == 603
                ? View.GONE : View.VISIBLE);
        marginPx = DensityUtils.dpToPx(itemView.getContext(), 8);
    }

    @Override
    protected BaseHolder createHolder(Context context, LayoutInflater LayoutInflater, ViewGroup parent, int viewType) {
        View view = LayoutInflater.inflate(R.layout.layout_item_interfix, parent, false);
        // Stored in the inherited holder field as well as returned.
        holder = new InterfixHolder2(view, adapter3);
        return holder;
    }

    @Override
    protected void initItems(View view) {

    }

    @Override
    protected void bindHeader(BaseInfo info, TextView headerView, TextView footerView, ImageView iconView) {
        if (adapter3.getPageId() == 603) {
            headerView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.GONE);
            headerView.setText(info.getTitle());
            headerView.setGravity(Gravity.CENTER_VERTICAL);
            iconView.setVisibility(View.VISIBLE);
            iconView.setPadding(marginPx, 0, 0, 0);
            // The sizes come from dimension resources in pixels, so COMPLEX_UNIT_PX applies them
            // without scaling again.
            headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerView.getResources().getDimension(R.dimen.text_size_23px));
            footerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerView.getResources().getDimension(R.dimen.text_size_18px));
            footerView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            RelativeLayout.LayoutParams _params = (RelativeLayout.LayoutParams) topDivider.getLayoutParams();
            // Two thirds of 7 dp, cast down. For example, if 7 dp is 21 px the divider is 14 px
            // high.
            _params.height = (int) (DensityUtils.dpToPx(itemView.getContext(), 7) * 2 / 3.0);
            topDivider.setLayoutParams(_params);

            // Set on each bind because the adapter position of a recycled holder changes.
            int pos = getAdapterPosition();
            if (pos == 0) {
                topDivider.setVisibility(View.GONE);
            } else {
                topDivider.setVisibility(View.VISIBLE);
            }

            int iconResId;
            switch (info.getShowType()) {
                case 102:
                    iconResId = R.mipmap.ic_discover_activity;
                    break;
                case 103:
                    iconResId = R.mipmap.ic_discover_strategy;
                    break;
                default:
                    // Show types other than 102 and 103 have no icon image, so the image is cleared
                    // here and a recycled view does not keep its previous one.
                    iconView.setImageDrawable(null);
                    return;
            }

            // Reached only for show types 102 and 103; the default branch returns early.
            iconView.setImageResource(iconResId);
        }

    }

    @Override
    protected View createItemView(Context context, LayoutInflater inflater, ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void bindItem(Context context, BaseInfo baseInfo, View.OnClickListener itemClickListener) {

    }
}
