/*
 * Picks one fragment from the intent's type and places it under a collapsing toolbar whose title
 * is shown in a separate text view. An unknown type finishes the screen before any fragment is
 * added.
 */
package com.galtator.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.fragment.AdviseFragmentFactory;
import com.galtator.store.fragment.BaseFragment;
import com.galtator.store.fragment.HtmlListFragment;
import com.galtator.store.fragment.MineDetailFragment;

/**
 * Hosts the "mine" detail pages: 305 my gifts, 306 favourite pages, 307 settings and 308
 * feedback.
 */
public class GCSAdviseActivity extends BaseActivity {
    private BaseFragment fragment;

    public static void start(Context context, String title, int type, int from) {
        Intent intent = new Intent(context, GCSAdviseActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("from", from);
        // With CLEAR_TOP, an instance already in the task is brought forward and the activities
        // above it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        int type = getIntent().getIntExtra("type", 0);
        // from defaults to 301 when the extra is missing.
        int from = getIntent().getIntExtra("from", 301);
        setContentView(R.layout.layout_activity_mine);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((CollapsingToolbarLayout) findViewById(R.id.collapsingtoolbar_layout)).setTitleEnabled(false);
        switch (type) {
            case 305:
                fragment = AdviseFragmentFactory.newInstance(AdviseFragmentFactory.createArguments(1302, from));
                break;
            case 306:
                fragment = HtmlListFragment.newInstance(HtmlListFragment.buildArguments(title, 306, from, 0));
                break;
            case 307:
            // 307 and 308 share MineDetailFragment, which receives the type to tell them apart.
            case 308:
                fragment = MineDetailFragment.newInstance(MineDetailFragment.buildArguments(type, from));
                break;
            default:
                // Returning here skips the commit, so fragment stays null and getFragment returns
                // null.
                finish();
                return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }

    @Override
    protected void handleMessage3(Message msg) {

    }

    @Override
    protected BaseFragment getFragment() {
        return fragment;
    }

    @Override
    public BaseInfo getBaseInfo() {
        return null;
    }
}
