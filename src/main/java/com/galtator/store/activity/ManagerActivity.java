/*
 * Hosts one list fragment under a collapsing app bar, choosing the fragment and title from the
 * type extra. Type 400 gives a DownloadFragment, while 303 and 302 report the visit first and then
 * give a PageFragment. The chosen fragment is kept for getFragment and receives this activity as
 * its status listener. Its onItemSelected callbacks then show or hide the banner and expand or
 * collapse the app bar. The two start methods differ only in whether defaultTab is sent; when it
 * is absent, onCreate reads it as 0.
 */
package com.galtator.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.fragment.BaseFragment;
import com.galtator.store.fragment.DownloadFragment;
import com.galtator.store.fragment.PageFragment;
import com.galtator.store.listeners.ItemSelectListener;

public class ManagerActivity extends BaseActivity implements ItemSelectListener {

    private ImageView bannerImage;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Overwritten in onCreate from the from extra, which defaults to 301 there.
     */
    private int fromType = 1;
    /**
     * Overwritten in onCreate from the type extra, which defaults to 0 there and matches none of
     * the handled types.
     */
    private int contentType = 2;
    private String title;
    private BaseFragment fragment;
    private RelativeLayout backButton;
    private TextView titleView;

    private int defaultTab = 0;
    private BaseInfo baseInfo;

    /**
     * Sends no defaultTab extra, so onCreate falls back to tab 0.
     */
    public static void start(Context context, String title, int type, int from) {
        Intent intent = new Intent(context, ManagerActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("from", from);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startWithTab(Context context, String title, int type, int from, int defaultTab) {
        Intent intent = new Intent(context, ManagerActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("from", from);
        intent.putExtra("defaultTab", defaultTab);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void initToolbar() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (RelativeLayout) findViewById(R.id.rl_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingtoolbar_layout);
        // The collapsing layout's own title is turned off, leaving titleView to show the text set
        // in onCreate.
        collapsingToolbar.setTitleEnabled(false);
    }

    private void initAppBar() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        bannerImage = (ImageView) findViewById(R.id.banner_image);
    }

    @Override
    protected void handleMessage3(Message msg) {

    }


    @Override
    public void onItemSelected(boolean isSelected, BaseFragment baseFragment) {
        // appBarLayout is bound in initAppBar during onCreate, so calls arriving before that are
        // ignored. When selected, the banner shows and the bar expands at once without animation.
        // Otherwise the banner turns invisible but keeps its space, and the bar collapses.
        if (appBarLayout != null) {
            bannerImage.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            appBarLayout.setExpanded(isSelected, false);
        }
    }

    @Override
    public void onDismiss() {

    }

    @Override
    protected BaseFragment getFragment() {
        return fragment;
    }

    @Override
    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        contentType = getIntent().getIntExtra("type", 0);
        defaultTab = getIntent().getIntExtra("defaultTab", 0);
        fromType = getIntent().getIntExtra("from", 301);
        // Neither start method in this class adds a baseInfo extra, so this stays null unless
        // another caller supplies one.
        baseInfo = getIntent().getParcelableExtra("baseInfo");
        setContentView(R.layout.layout_activity_download_manager);
        // Views must be bound before the branches below, which set titleView's text.
        initToolbar();
        initAppBar();
        // These are separate ifs, but the values differ, so at most one branch runs and assigns
        // fragment.
        if (contentType == 400) {
            // Only this branch passes defaultTab, and it skips the report call.
            fragment = DownloadFragment.newInstance(DownloadFragment.buildArguments(contentType, fromType, defaultTab));
            getSupportFragmentManager().beginTransaction().replace(R.id.download_manager_frame, fragment).commit();
            titleView.setText(R.string.mine_download_manager);
        }
        if (contentType == 303) {
            report(contentType, fromType);
            // fromType is passed as both of the first two arguments to createArgs.
            fragment = PageFragment.newInstance(PageFragment.createArgs(fromType, fromType, contentType, 0));
            getSupportFragmentManager().beginTransaction().replace(R.id.download_manager_frame, fragment).commit();
            titleView.setText(R.string.mine_app_manager);
        }
        if (contentType == 302) {
            report(contentType, fromType);
            fragment = PageFragment.newInstance(PageFragment.createArgs(fromType, fromType, contentType, 0));
            getSupportFragmentManager().beginTransaction().replace(R.id.download_manager_frame, fragment).commit();
            titleView.setText(R.string.mine_app_update);
        }
        // Registering this activity lets the fragment call onItemSelected and onDismiss.
        fragment.setStatusListener(this);
    }

}
