/*
 * Shows a subject's detail list under an app bar with an optional banner. onCreate reads the
 * extras and the screen width, then calls initToolbar, which may replace the title with the title
 * from baseInfo. Next, initBanner sizes the app bar by whether a banner URL exists. After that,
 * onCreate picks a GiftTabFragment for type 1301, or otherwise logs the view and picks a
 * PageFragment. App bar offset changes toggle the toolbar title and record verticalOffset, which
 * onDismiss uses to re-expand a fully collapsed bar, and onDestroy detaches the offset listener.
 */
package com.galtator.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.HtmlInfo;
import com.galtator.store.fragment.BaseFragment;
import com.galtator.store.fragment.GiftTabFragment;
import com.galtator.store.fragment.PageFragment;
import com.galtator.store.helper.GlideImageLoader;
import com.galtator.store.helper.StatisticsHelper;
import com.galtator.store.listeners.ItemSelectListener;
import com.galtator.store.util.DensityUtils;

public class SubjectDetailActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener, ItemSelectListener {

    private long sid;
    private int type;
    private int from;
    private String title;
    private BaseInfo baseInfo;
    private BaseFragment fragment;
    private TextView actionBarTitle;
    private View backView;


    private ImageView bannerImage;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Absolute app bar offset from the last onOffsetChanged: 0 when fully expanded and equal to
     * the total scroll range when fully collapsed.
     */
    int verticalOffset;
    private int screenWidth;

    public static void start(Context context, String title, long sid, int type, int fromType, BaseInfo baseInfo) {
        Intent intent = new Intent(context, SubjectDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("sid", sid);
        intent.putExtra("type", type);
        intent.putExtra("from", fromType);
        intent.putExtra("baseInfo", baseInfo);
        // Without CLEAR_TOP, activities above an existing instance are left in place.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        backView = findViewById(R.id.action_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        backView.setOnClickListener(this);
        // A non-empty title from baseInfo overrides the title extra, except for an HtmlInfo, whose
        // title is not used. initBanner later displays the result.
        if (baseInfo != null && !(baseInfo instanceof HtmlInfo) && !TextUtils.isEmpty(baseInfo.getTitle())) {
            title = baseInfo.getTitle();
        }
    }

    private int getStatusBarHeight() {
        // Below API 19, zero is returned, so initBanner sizes the app bar to the toolbar height
        // alone.
        if (Build.VERSION.SDK_INT >= 19) {
            return DensityUtils.getStatusBarHeight(this);
        } else {
            return 0;
        }
    }

    private void initBanner() {
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingtoolbar_layout);
        collapsingToolbar.setTitleEnabled(false);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        bannerImage = (ImageView) findViewById(R.id.banner_image);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // With a banner URL, the app bar spans the full width at half that height, so a 1080 px
        // screen gives a 1080 by 540 px bar. Only this branch adds the offset listener, so the
        // title toggle and verticalOffset tracking happen only when there is a banner.
        if (baseInfo != null && !TextUtils.isEmpty(baseInfo.getSubBannerImgUrl())) {
            layoutParams.width = screenWidth;
            layoutParams.height = layoutParams.width / 2;
            appBarLayout.setLayoutParams(layoutParams);
            GlideImageLoader.loadUrl(this, baseInfo.getSubBannerImgUrl(), bannerImage);
            appBarLayout.addOnOffsetChangedListener(this);
        } else {
            // Without a banner the app bar only covers the toolbar and the status bar
            bannerImage.setVisibility(View.GONE);
            // The toolbar's layout height is added as is, so the layout must give the toolbar an
            // exact pixel height rather than a wrap or match constant.
            layoutParams.height = toolbar.getLayoutParams().height + getStatusBarHeight();
            appBarLayout.setLayoutParams(layoutParams);
        }
        // Set after initToolbar, which binds actionBarTitle and may override title, so initToolbar
        // must run first.
        actionBarTitle.setText(title);
    }

    @Override
    protected void handleMessage3(Message msg) {

    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        this.verticalOffset = Math.abs(verticalOffset);
        // expand is false only when the absolute offset equals the scroll range, which is the one
        // case where the title shows. With a range of 400, an offset of -400 shows it and -399
        // hides it.
        final boolean expand = Math.abs(verticalOffset) != appBarLayout.getTotalScrollRange();
        // Posting to handler makes the visibility change run later rather than inside this
        // callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                actionBarTitle.setVisibility(expand ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onItemSelected(boolean isSelected, BaseFragment baseFragment) {
        // Ignored until initBanner has bound appBarLayout. When selected, the banner shows and the
        // bar expands at once without animation. Otherwise the banner turns invisible and the bar
        // collapses.
        if (appBarLayout != null) {
            bannerImage.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            appBarLayout.setExpanded(isSelected, false);
        }
    }

    @Override
    public void onDismiss() {
        int range = appBarLayout.getTotalScrollRange();
        // A scroll range of 0 means the bar cannot collapse, so there is nothing to restore.
        if (range == 0) {
            return;
        }
        if (appBarLayout == null) return;
        // Re-expands without animation only when the last recorded offset shows the bar fully
        // collapsed. Without a banner, no offset listener exists, so verticalOffset stays 0.
        if (verticalOffset == range) {
            appBarLayout.setExpanded(true, false);
        }
    }

    public void reportPageView() {
        // baseInfo must be non-null here because getFatherId is called on it, and sid and the
        // parent id are sent as strings.
        StatisticsHelper.logEventText(this, type, from,
                sid + "", baseInfo.getFatherId() + "");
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
    public void onClick(View view) {
        if (view.getId() == R.id.action_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        sid = getIntent().getLongExtra("sid", 0);
        type = getIntent().getIntExtra("type", 0);
        from = getIntent().getIntExtra("from", 0);
        baseInfo = getIntent().getParcelableExtra("baseInfo");
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        setContentView(R.layout.layout_activity_subjectdetail);
        initToolbar();
        initBanner();
        // The gift branch logs no page view, while the other branch logs one before building its
        // fragment.
        if (type == 1301) {
            fragment = GiftTabFragment.newInstance(GiftTabFragment.buildArguments(sid, from, type, 0, baseInfo));
        } else {
            reportPageView();
            fragment = PageFragment.newInstance(PageFragment.createArgsWithInfo(sid, from, type, 2, baseInfo));
        }
        // Registering this activity lets the fragment call onItemSelected and onDismiss.
        fragment.setStatusListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appBarLayout != null) {
            // Detaches the listener added in initBanner. In the no-banner case, where it was never
            // added, the removal has no effect.
            appBarLayout.removeOnOffsetChangedListener(this);
        }
    }
}
