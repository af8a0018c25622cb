/*
 * Lays out one hot-word item of a subject list, chosen by the BaseInfo show type: either a name
 * with an optional icon, or a larger-text name alone. The constructor sets a vertical gap between
 * items through an offset callback. initItems sizes the icon to an eighth of screenWidth3 and
 * makes the root two icon sizes tall. bindItem resizes the root for the show type, loads the
 * image, sets the name and its colour, and tags the root with the BaseInfo for the shared click
 * listener.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.util.DensityUtils;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.decoration.CallbackItemDecoration;
import com.galtator.store.decoration.OffsetCallback;
import com.galtator.store.helper.CardColorPicker;
import com.galtator.store.helper.GlideImageLoader;

public class HotWordHolder extends SubjectHolder {

    TextView nameView;
    ImageView iconView;
    View rootView;
    int itemGap;
    int iconSize;

    public HotWordHolder(View itemView, int screenWidth, int screenWidth2, BaseListAdapter adapter) {
        super(itemView, screenWidth, screenWidth2, adapter);
        // The gap is two thirds of 7dp, truncated: if 7dp is 21 pixels, the gap is 14.
        itemGap = (int) (DensityUtils.dp2px(itemView.getContext(), 7) * 2.0 / 3);
        addItemDecoration(new CallbackItemDecoration(0, adapter3, new OffsetCallback() {
            @Override
            public void computeOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state, int itemPosition) {
                // every item after the first gets a top gap
                if (itemPosition > 0) {
                    outRect.top = itemGap;
                }
            }
        }));
    }

    @Override
    protected void initItems(View itemView) {
        rootView = itemView;
        nameView = (TextView) itemView.findViewById(R.id.iv_name);
        iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        // Example: a screenWidth3 of 1080 gives a 135 pixel square icon and a root 270 pixels
        // tall.
        iconSize = screenWidth3 / 8;
        LinearLayout.LayoutParams iconParamas = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        iconParamas.width = iconSize;
        iconParamas.height = iconSize;
        iconView.setLayoutParams(iconParamas);
        // A new params object replaces the root's inflated params here, and bindItem adjusts the
        // height again on every bind.
        ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iconSize * 2);
        rootView.setLayoutParams(rootParams);
    }

    @Override
    protected void bindHeader(BaseInfo baseInfo, TextView headerTitleView, TextView headerDescView, ImageView headerLeftTitleLogoView) {
        headerTitleView.setVisibility(View.GONE);
        headerDescView.setVisibility(View.GONE);
    }

    @Override
    protected View createItemView(Context context, LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.layout_item_subject_hotword, parent, false);
    }

    @Override
    protected void bindItem(Context context, BaseInfo baseInfo, View.OnClickListener listener) {
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // Type 209 keeps the full two-icon height only when there is an image to show; without one
        // it shrinks like type 208. Example with icon 135 and gap 14: 270 with an image, 135 - 7 =
        // 128 without.
        if (baseInfo.getShowType() == 209) {
            if (!TextUtils.isEmpty(baseInfo.getImageUrl())) {
                GlideImageLoader.loadUrl(context, baseInfo.getImageUrl(), iconView);
                iconView.setVisibility(View.VISIBLE);
                layoutParams.height = iconSize * 2;
            } else {
                iconView.setVisibility(View.GONE);
                layoutParams.height = iconSize - itemGap / 2;
            }
            // getDimension already returns pixels, so the size is passed as COMPLEX_UNIT_PX to
            // avoid scaling it a second time.
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getContext().getResources().getDimension(R.dimen.text_size_16px));
        } else if (baseInfo.getShowType() == 208) {
            iconView.setVisibility(View.GONE);
            layoutParams.height = iconSize - itemGap / 2;
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getContext().getResources().getDimension(R.dimen.text_size_22px));
        }
        // For show types other than 208 and 209, the params are written back unchanged, so icon
        // visibility, height and text size keep whatever an earlier bind set.
        rootView.setLayoutParams(layoutParams);
        nameView.setText(baseInfo.getTitle());
        nameView.setTextColor(CardColorPicker.nextCardColor());
        rootView.setTag(baseInfo);
        rootView.setOnClickListener(listener);
    }
}
