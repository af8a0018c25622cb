/*
 * Fills a welfare entry from a BaseInfo: an icon and action text chosen by target type, the target
 * count, the title, and the root tag and click listener that hand the BaseInfo back on a tap.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;

public class WelfareHolder extends BaseHolder {

    View rootView;
    ImageView iconView;
    TextView countView;
    TextView nameView;
    TextView desView;

    public WelfareHolder(View itemView, Object... holderArgs) {
        super(itemView, holderArgs);
    }

    @Override
    public void bind(Context context, BaseInfo baseInfo, View.OnClickListener listener) {

        // Only target types 1, 2 and 4 set the icon and text. Other types clear them so a recycled
        // view shows nothing from an earlier bind.
        switch (baseInfo.getTargetType()) {
            case 1:
                iconView.setImageResource(R.mipmap.ic_app_activity);
                desView.setText(R.string.rightnow_check);
                break;
            case 2:
                iconView.setImageResource(R.mipmap.ic_app_strategy);
                desView.setText(R.string.rightnow_check);
                break;
            case 4:
                iconView.setImageResource(R.mipmap.ic_app_gift);
                desView.setText(R.string.rightnow_get);
                break;
            case 0:
            case 3:
            default:
                iconView.setImageDrawable(null);
                desView.setText(null);
        }

        // String.valueOf makes the count show as text; a bare int given to setText would be read
        // as a string resource id.
        countView.setText(String.valueOf(baseInfo.getTargetNum()));
        nameView.setText(baseInfo.getTitle());
        rootView.setTag(baseInfo);
        rootView.setOnClickListener(listener);
    }

    @Override
    protected void initViews(View itemView, Object... holderArgs) {
        // The views are looked up once here, and bind assumes all four exist in the layout.
        this.rootView = itemView;
        this.iconView = (ImageView) itemView.findViewById(R.id.sub_icon);
        this.countView = (TextView) itemView.findViewById(R.id.sub_count);
        this.nameView = (TextView) itemView.findViewById(R.id.sub_name);
        this.desView = (TextView) itemView.findViewById(R.id.sub_des);
    }

    /**
     * Nothing to clear, because bind rewrites every view, including clearing the icon and text for
     * target types without a case.
     */
    @Override
    public void reset() {

    }
}
