/*
 * Builds, entirely in code, a full-width footer row for a RecyclerView with an icon and a centred
 * text label side by side. The constructor sets size, colours and children once; afterwards
 * setIcon and setTitle change only the icon and the label.
 */
package com.sdk.lib.ui.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdk.cloud.PlayerResources;
import com.sdk.lib.util.DisplayUtil;

public class FooterLoadingView extends LinearLayout {

    private TextView titleView;
    private ImageView iconView;

    public FooterLoadingView(Context context, int height, int loadString) {
        super(context);
        setup(context, height, loadString);
    }

    private void setup(Context context, int height, int loadString) {
        // A height of 0 falls back to 50; the value is in dp and is converted to px below.
        if (height == 0) height = 50;
        RecyclerView.LayoutParams p = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, height));
        this.setLayoutParams(p);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        this.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, PlayerResources.ResColor.color_fpsdk_background_footerloadview));
        titleView = new TextView(context);
        titleView.setTextColor(context.getResources().getColor(PlayerResources.ResColor.color_fpsdk_summary));
        titleView.setText(loadString);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(PlayerResources.ResDimen.dimen_fpsdk_summary_footerloadingview));
        titleView.setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        // The icon is 24 by 26 dp with 5 dp of margin before the label, and it is added first so
        // it sits on the left.
        LayoutParams lp = new LayoutParams(DisplayUtil.dip2px(context, 24), DisplayUtil.dip2px(context, 26));
        lp.rightMargin = DisplayUtil.dip2px(context, 5);
        iconView.setLayoutParams(lp);
        this.addView(iconView);
        this.addView(titleView);
        // Height above 50 dp becomes bottom padding, keeping the content in the top 50 dp. For
        // example, height 80 gives an 80 dp row with 30 dp of padding below it, while the default
        // gives none.
        this.setPadding(0, 0, 0, DisplayUtil.dip2px(context, height - 50));
    }

    public void setIcon(int drawableRes) {
        iconView.setImageResource(drawableRes);
    }

    public void setTitle(int titleRes) {
        titleView.setText(getResources().getString(titleRes));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
