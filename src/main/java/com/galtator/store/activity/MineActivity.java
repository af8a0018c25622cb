/*
 * Shows the user's own page. It binds a title bar with a back button, logs a page view, and places
 * a MineFragment into fl_content. Both the logged event and the fragment arguments use constants
 * rather than the from and type extras that onCreate reads into fields.
 */
package com.galtator.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.fragment.BaseFragment;
import com.galtator.store.fragment.MineFragment;
import com.galtator.store.helper.StatisticsHelper;

public class MineActivity extends BaseActivity {

    private int from;
    private int type;
    private MineFragment fragment;
    private TextView titleView;
    private RelativeLayout backButton;
    private CollapsingToolbarLayout collapsingToolbar;

    /**
     * The fromPage parameter is stored under the from key, and pageView is stored under the
     * fromPage key.
     */
    public static void start(Context context, int fromPage, int type, int pageView) {
        Intent intent = new Intent(context, MineActivity.class);
        intent.putExtra("from", fromPage);
        intent.putExtra("type", type);
        intent.putExtra("fromPage", pageView);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.mine);
        backButton = (RelativeLayout) findViewById(R.id.rl_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingtoolbar_layout);
        // The collapsing layout's own title is disabled, so only titleView shows the title.
        collapsingToolbar.setTitleEnabled(false);
    }

    @Override
    protected void handleMessage3(Message msg) {

    }

    public void reportPageView() {
        // Logs the constant pair 301 and 200, the same values passed as the first two fragment
        // arguments in onCreate.
        StatisticsHelper.logEvent(this, 301, 200);
    }

    @Override
    protected BaseFragment getFragment() {
        return fragment;
    }

    @Override
    public BaseInfo getBaseInfo() {
        // This page has no BaseInfo, so callers of getBaseInfo must handle null.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        from = getIntent().getIntExtra("from", 200);
        type = getIntent().getIntExtra("type", 0);
        setContentView(R.layout.layout_activity_mine);
        initViews();
        // Runs on every onCreate, so a recreated activity logs another view.
        reportPageView();
        fragment = MineFragment.newInstance(MineFragment.buildArguments(301, 200, 2));
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }
}
