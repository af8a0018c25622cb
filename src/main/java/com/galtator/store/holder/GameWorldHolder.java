/*
 * Lays out and fills one game-world item of a subject: a background card, an icon, a title and a
 * short description, all taken from a BaseInfo. The constructor fixes three pixel sizes: a 1dp
 * padding, a card width of 1.4/3 of screenWidth3, and a 5dp margin. It also registers an offset
 * callback for the first two positions. bindItem sizes the icon and background from these values
 * on every bind, then loads the image, sets the text and tags the root view so the click listener
 * can read the bound BaseInfo.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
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
import com.galtator.store.decoration.CallbackItemDecoration;
import com.galtator.store.decoration.OffsetCallback;
import com.galtator.store.helper.CardColorPicker;
import com.galtator.store.helper.GlideImageLoader;

public class GameWorldHolder extends SubjectHolder {

    View rootView;
    View bgView;
    TextView titleView2;
    TextView descriptView;
    ImageView iconView;
    int padding;
    int cardWidth;
    int margin;

    public GameWorldHolder(View itemView, int screenWidth, int screenWidth2, BaseListAdapter adapter) {
        super(itemView, screenWidth, screenWidth2, adapter);
        padding = DensityUtils.dp2px(itemView.getContext(), 1);
        // Example: a screenWidth3 of 1080 gives a card (int)(1080 * 1.4 / 3) = 504 pixels wide,
        // and the 576 pixels left beside it drive the icon and background heights in bindItem.
        cardWidth = (int) (screenWidth3 * 1.4 / 3);
        margin = DensityUtils.dp2px(itemView.getContext(), 5);
        addItemDecoration(new CallbackItemDecoration(0, adapter3, new OffsetCallback() {
            @Override
            public void computeOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state, int itemPosition) {
                // Only positions 0 and 1 get offsets here: position 0 gets a left padding,
                // position 1 gets both top and left padding, and later positions get nothing set.
                switch (itemPosition) {
                    case 0:
                        outRect.left = padding;
                        break;
                    case 1:
                        outRect.top = outRect.left = padding;
                        break;
                }
            }
        }));
    }

    @Override
    protected void initItems(View itemView) {
        rootView = itemView;
        titleView2 = (TextView) itemView.findViewById(R.id.sub_title);
        descriptView = (TextView) itemView.findViewById(R.id.sub_descript);
        iconView = (ImageView) itemView.findViewById(R.id.sub_icon);
        bgView = itemView.findViewById(R.id.gamewrold_bg);
    }

    @Override
    protected void bindHeader(BaseInfo baseInfo, TextView headerTitleView, TextView headerDescView, ImageView headerLeftTitleLogoView) {
        headerTitleView.setVisibility(View.GONE);
        headerDescView.setVisibility(View.GONE);
    }

    @Override
    protected View createItemView(Context context, LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.layout_item_subject_gameworld, parent, false);
    }

    @Override
    protected void bindItem(Context context, BaseInfo baseInfo, View.OnClickListener listener) {
        // The icon side is half of 70% of the space beside the card, less two paddings and two
        // margins, so the icon plus its margins fits the background height below with 2 * padding
        // to spare. Example: screenWidth3 1080, card 504, padding 3, margin 15 gives (int)(576 *
        // 0.7) = 403, then 403 / 2 = 201, then 201 - 6 - 30 = 165.
        int icon_w = (int) ((screenWidth3 - cardWidth) * 0.7) / 2 - padding * 2 - margin * 2;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        // The icon is 10% wider than it is tall: 165 becomes (int)181.5 = 181.
        params.width = (int) (icon_w * 1.1);
        params.height = icon_w;
        params.setMargins(margin, margin, margin, margin);
        iconView.setLayoutParams(params);

        ViewGroup.LayoutParams bgparams = bgView.getLayoutParams();
        // padding / 2 is integer division, so a padding of 3 trims the background to 504 - 1 =
        // 503.
        bgparams.width = cardWidth - (padding / 2);
        bgparams.height = (int) ((screenWidth3 - cardWidth) * 0.7) / 2;
        bgView.setLayoutParams(bgparams);

        GlideImageLoader.loadUrl(context, baseInfo.getImageUrl(), iconView);
        titleView2.setText(baseInfo.getTitle());
        // The colour comes from a fresh nextCardColor() call on each bind rather than from the
        // BaseInfo.
        titleView2.setTextColor(CardColorPicker.nextCardColor());
        descriptView.setText(baseInfo.getBaseShortDescript());

        rootView.setTag(baseInfo);
        rootView.setOnClickListener(listener);

    }
}
