/*
 * Shows a gift row with icon, name, a two-style "total count" line and a checkout label. The count
 * text joins a title from resources with the item's target number and gives each part its own text
 * style. The divider is inset on the left or the right depending on whether getAdapterPosition()
 * is even or odd. The whole row is tagged with its item and uses the shared click listener.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.util.DensityUtils;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.helper.GlideImageLoader;

/**
 * Gift row with the total count. Rows alternate sides, so the divider inset swaps with the parity
 * of getAdapterPosition().
 */
public class GiftCountHolder extends BaseHolder {

    View rootView;
    ImageView iconView;
    TextView nameView;
    TextView countView;
    TextView getGiftView;
    View dividerView;
    /**
     * 7 dp in pixels, set in the constructor and used as the divider inset.
     */
    int marginPx;

    public GiftCountHolder(View itemView, BaseListAdapter adapter) {
        super(itemView, adapter);
        this.adapter = adapter;
        this.marginPx = DensityUtils.dpToPx(itemView.getContext(), 7);
    }

    @Override
    protected void initViews(View view, Object... params) {
        rootView = view;
        iconView = view.findViewById(R.id.iv_icon);
        nameView = view.findViewById(R.id.iv_name);
        countView = view.findViewById(R.id.iv_count);
        getGiftView = view.findViewById(R.id.get_gift);
        dividerView = view.findViewById(R.id.iv_bottom_divide);
    }

    @Override
    public void bind(Context context, BaseInfo baseInfo, View.OnClickListener itemClickListener) {
        // image
        GlideImageLoader.loadUrl(context, baseInfo.getImageUrl(), this.iconView);
        // name
        this.nameView.setText(baseInfo.getTitle());
        // count
        String titleString = context.getString(R.string.gift_total_count);
        // The lengths set the span bounds. For example, a 7-character title and a count of 12 give
        // 9 characters of text, with the title style on 0 to 7 and the count style on 7 to 9.
        int titleLength = titleString.length();
        String gifCount = String.valueOf(baseInfo.getTargetNum());
        int countLength = gifCount.length();
        SpannableString spannableString = new SpannableString(titleString + gifCount);
        TextAppearanceSpan span1 = new TextAppearanceSpan(context, R.style.MGiftCountTitle);
        spannableString.setSpan(span1, 0, titleLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextAppearanceSpan span2 = new TextAppearanceSpan(context, R.style.MGiftCount);
        // Spans are exclusive at both ends, so text typed at either edge of a span does not take
        // on its style.
        spannableString.setSpan(span2, titleLength, countLength + titleLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.countView.setText(spannableString);

        // Set on every bind, so recycled rows always show the checkout label.
        getGiftView.setText(R.string.gift_checkout);

        RelativeLayout.LayoutParams dividerLp = (RelativeLayout.LayoutParams) this.dividerView.getLayoutParams();
        // Even getAdapterPosition() insets the divider on the left and odd getAdapterPosition() insets it on the right. Both margins
        // are set each time so a recycled view does not keep the old side.
        if (getAdapterPosition() % 2 == 0) {
            dividerLp.leftMargin = marginPx;
            dividerLp.rightMargin = 0;
        } else {
            dividerLp.leftMargin = 0;
            dividerLp.rightMargin = marginPx;
        }
        this.dividerView.setLayoutParams(dividerLp);

        // The tag carries the item so the shared click listener can tell which gift was tapped.
        rootView.setTag(baseInfo);
        rootView.setOnClickListener(itemClickListener);
    }


    @Override
    public void reset() {
        // nothing
    }
}
