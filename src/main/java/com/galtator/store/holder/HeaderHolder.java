/*
 * Builds the discover page header. initViews sizes a status-bar spacer to the system status bar
 * height and the title row to 48dp, and bind sets the fixed discover title text.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.util.DensityUtils;

public class HeaderHolder extends BaseHolder {
    TextView titleView;
    View statusBar;


    public HeaderHolder(View itemView, Object... params) {
        super(itemView, params);
    }


    @Override
    public void bind(Context context, BaseInfo info, View.OnClickListener clickListener) {
        titleView.setText(R.string.discover_title);
    }

    @Override
    protected void initViews(View itemView, Object... params) {

        statusBar = itemView.findViewById(R.id.header_statusbar);
        titleView = itemView.findViewById(R.id.header_title);

        // Both views' layout params are cast to LinearLayout.LayoutParams, so their parent must be
        // a LinearLayout; each new height applies only through setLayoutParams.
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        params2.height = DensityUtils.getStatusBarHeight(itemView.getContext());
        statusBar.setLayoutParams(params2);
        params2 = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        params2.height = DensityUtils.dp2px(itemView.getContext(), 48.0F);
        titleView.setLayoutParams(params2);
    }

    @Override
    public void reset() {

    }
}
