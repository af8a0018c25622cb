/*
 * Binds a game tile with a loaded icon, a title tinted by CardColorPicker, and a short
 * description. Sizes derived from the screen width and density in the constructor shape the icon
 * on each bind.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.helper.CardColorPicker;
import com.galtator.store.helper.GlideImageLoader;
import com.galtator.store.util.DensityUtils;

public class GameViewHolder extends BaseHolder {
    View itemView;
    View background;
    TextView title;
    TextView descript;
    ImageView icon;

    int strokeWidth ;
    int iconWidth;
    int iconHeight;
    int padding;

    public GameViewHolder(View itemView, int spanSize, int orientation, BaseListAdapter adapter) {
        super(itemView, spanSize, orientation, adapter);
        // The 1 dp stroke and 2 dp padding are converted to pixels for this display.
        strokeWidth= DensityUtils.dp2px(itemView.getContext(),1);
        // The icon width is 1.6/3 of the screen width, for example 576 px on a 1080 px screen.
        iconWidth = (int)(screenWidth * 1.6/3);
        iconHeight = (int)(screenWidth * 1.6/3 * 0.8 / 2);
        padding=DensityUtils.dp2px(itemView.getContext(),2);
    }

    @Override
    protected void initViews(View view, Object... objects) {
        itemView = view;
        title = (TextView) view.findViewById(R.id.sub_title);
        descript = (TextView) view.findViewById(R.id.sub_descript);
        icon = (ImageView) view.findViewById(R.id.sub_icon);
        background = view.findViewById(R.id.gamewrold_bg);
    }

    @Override
    public void bind(Context context, BaseInfo info, View.OnClickListener l) {
        RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) icon.getLayoutParams();
        // This local width shadows the field: 70% of the field minus padding on both sides. With
        // 576 px and 6 px padding, the height is 403 − 12 = 391 px and the width 391 / 1.4 = 279
        // px, a portrait box.
        int iconWidth=(int)(this.iconWidth*0.7) - 2*padding;
        layoutParams.width=(int) (iconWidth/1.4);
        layoutParams.height=iconWidth;
        layoutParams.setMargins(padding,padding,padding,padding);
        icon.setLayoutParams(layoutParams);
        GlideImageLoader.loadUrl(context,info.getImageUrl(),icon);
        title.setText(info.getTitle());
        // The color comes from nextCardColor() on each bind, not from the info.
        title.setTextColor(CardColorPicker.nextCardColor());
        descript.setText(info.getBaseShortDescript());
        itemView.setTag(info);
        itemView.setOnClickListener(l);
    }

    @Override
    public void reset() {

    }
}
