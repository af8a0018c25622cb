package com.galtator.store.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtator.store.bean.LoadInfo;
import com.galtator.store.fragment.BaseListFragment;

/**
 * Covers a list while it loads (state 1), has no network (2) or no data (3), showing the
 * fragment's icon and text for that state; state 4 hides it. A tap reloads the fragment. Each
 * state is passed on to the fragment's status listener, which shows the page's header with the content.
 */
public class LoadView extends LinearLayout implements View.OnClickListener {

    private ImageView iconView;
    private TextView titleView;
    private BaseListFragment fragment;
    private int state;

    public LoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    public void setCurrentFragment(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    public void setState(int state) {
        this.state = state;
        LoadInfo info = fragment == null ? null : fragment.getLoadInfo(state);
        if (state == 4 || info == null) {
            setVisibility(GONE);
        } else {
            iconView.setImageResource(info.getIcon());
            titleView.setText(Html.fromHtml(info.getTitle()));
            setVisibility(VISIBLE);
        }
        // The page's header follows the list: shown with the content, hidden while this covers it.
        if (fragment != null && fragment.getStatusListener() != null) {
            fragment.getStatusListener().onItemSelected(getVisibility() == GONE, fragment);
        }
    }

    @Override
    public void onClick(View v) {
        if (fragment != null && (state == 2 || state == 3)) {
            fragment.delayedRefresh();
        }
    }
}
