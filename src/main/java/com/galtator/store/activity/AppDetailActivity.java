/*
 * Shows one app's header and download button above a detail pager fragment, and keeps the button
 * in step with downloads. The app's info either comes parcelled in the intent or is bound later
 * through bindInfo. One listener is registered with both the download task manager and
 * DownloadHelper. It turns each download callback into a handler message, and handleMessage3
 * applies the messages that match the bound package to the info and redraws the button. Both
 * registrations are undone in onDestroy.
 */
package com.galtator.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.dalrarel.sdk.download.DownloadException;
import com.dalrarel.sdk.download.DownloadTask;
import com.dalrarel.sdk.download.DownloadTaskManager;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.download.DownloadHelper;
import com.galtator.store.download.DownloadListenerAdapter;
import com.galtator.store.fragment.AppDetailPagerFragment;
import com.galtator.store.fragment.BaseFragment;
import com.galtator.store.helper.CommonUtils;
import com.galtator.store.helper.GlideImageLoader;

/**
 * The store's app detail screen: a header with the app and its download button above the detail
 * pager. With clickDown 1 the download starts once, on the first bound info.
 */
public class AppDetailActivity extends BaseActivity implements View.OnClickListener {
    private AppDetailPagerFragment fragment;
    private BaseInfo baseInfo;
    /**
     * The launching screen's id, copied into the info as its from page on every download click.
     */
    private int from;
    /**
     * A value of 1 asks for one automatic download click on the first bound info; bindInfo resets
     * it to 0.
     */
    private int clickDown;
    private ImageView iconView;
    private TextView nameView;
    private TextView sizeView;
    private TextView downloadView;
    /**
     * Kept so that onDestroy can remove the same object it registered in both places.
     */
    private DownloadListener downloadListener;

    public static void start(Context context, String title, long appId, int type, int from, int defaultTab,
                             BaseInfo info) {
        // Passing 0 means the download is never started automatically from this entry point.
        startWithClickDown(context, title, appId, type, from, defaultTab, info, 0);
    }

    public static void startWithClickDown(Context context, String title, long appId, int type, int from,
                                          int defaultTab, BaseInfo info, int clickDown) {
        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("appid", appId);
        intent.putExtra("type", type);
        intent.putExtra("from", from);
        intent.putExtra("defaultTab", defaultTab);
        intent.putExtra("baseInfo", info);
        intent.putExtra("clickDown", clickDown);
        // FLAG_ACTIVITY_NEW_TASK is required when the caller's context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        from = intent.getIntExtra("from", 0);
        clickDown = intent.getIntExtra("clickDown", 0);
        setContentView(R.layout.layout_activity_appdetail);
        findViewById(R.id.action_back).setOnClickListener(this);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        nameView = (TextView) findViewById(R.id.iv_name);
        sizeView = (TextView) findViewById(R.id.iv_size);
        downloadView = (TextView) findViewById(R.id.download);
        downloadView.setOnClickListener(this);
        nameView.setText(intent.getStringExtra("title"));
        BaseInfo info = intent.getParcelableExtra("baseInfo");
        // Without a parcelled info, the header shows only the intent title, and the download
        // button does nothing until bindInfo sets baseInfo.
        if (info != null) {
            bindInfo(info);
        }
        downloadListener = new DownloadListener();
        DownloadTaskManager.getInstance(this).addListener(downloadListener);
        DownloadHelper.addListener(downloadListener, "600");
        // When extras are missing, the app id defaults to 0, the type to 600 and the default tab
        // to 0.
        fragment = AppDetailPagerFragment.newInstance(AppDetailPagerFragment.newArguments(intent.getStringExtra("title"),
            intent.getLongExtra("appid", 0L), from, intent.getIntExtra("type", 600),
            intent.getIntExtra("defaultTab", 0), info));
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Shows the app in the header and keeps it as this screen's info.
     */
    public void bindInfo(BaseInfo info) {
        baseInfo = info;
        GlideImageLoader.loadUrl(this, info.getImageUrl(), iconView);
        nameView.setText(info.getTitle());
        sizeView.setText(CommonUtils.formatBinarySize(info.getSize()));
        DownloadHelper.bindState(info, downloadView, null);
        // clickDown is cleared before the click so that later bindInfo calls do not start another
        // download; onClick takes the download branch because downloadView carries that id.
        if (clickDown == 1) {
            clickDown = 0;
            onClick(downloadView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.download:
                if (baseInfo != null) {
                    // Before handing the info to DownloadHelper, the info is stamped with current
                    // page 600 and with the screen this activity was opened from.
                    baseInfo.setDownCurrentPageId(600L);
                    baseInfo.setDownFromPageId(from);
                    DownloadHelper.onDownloadClick(v, baseInfo);
                }
                break;
        }
    }

    @Override
    protected void handleMessage3(Message msg) {
        // msg.obj is the package name, arg1 the state and the data's "progress" the percentage.
        if (baseInfo == null || !String.valueOf(msg.obj).equals(baseInfo.getPackageName())) {
            return;
        }
        baseInfo.setDownState(msg.arg1);
        // Progress is present only for progress callbacks, so other states keep the last
        // percentage stored on the info.
        String progress = msg.getData().getString("progress");
        if (progress != null) {
            baseInfo.setDownloadProgress(progress);
        }
        DownloadHelper.bindState(baseInfo, downloadView, null);
    }

    /**
     * Puts the package in obj and the state in arg1, leaving arg2 at 0, so that handleMessage3
     * updates the view outside the download callback. The progress string is stored even when it
     * is null.
     */
    private void sendState(String pkg, int state, String progress) {
        Message msg = handler.obtainMessage(0, state, 0, pkg);
        msg.getData().putString("progress", progress);
        handler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        // Unregistering from both sources stops callbacks from reaching a destroyed activity's
        // views.
        DownloadTaskManager.getInstance(this).removeListener(downloadListener);
        DownloadHelper.removeListener(downloadListener);
        super.onDestroy();
    }

    @Override
    protected BaseFragment getFragment() {
        return fragment;
    }

    @Override
    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    class DownloadListener extends DownloadListenerAdapter {
        @Override
        public void onStart(DownloadTask task) {
            sendState(task.packageName, task.state, null);
        }

        @Override
        public void onFailed(DownloadTask task, DownloadException e) {
            sendState(task.packageName, task.state, null);
        }

        @Override
        public void onProgressDetail(DownloadTask task, long downloaded, long count) {
            // With 1024 of 1024 bytes the state sent is 6, and with 512 of 1024 it is 3. The text
            // is calcPercent's result followed by "%".
            sendState(task.packageName, downloaded == count ? 6 : 3, CommonUtils.calcPercent(downloaded, count) + "%");
        }

        @Override
        public void onComplete(DownloadTask task) {
            sendState(task.packageName, task.state, null);
        }

        @Override
        public void onPackageEvent(String pkg) {
            // A package event carries no task, so -1 is sent as the state for that package.
            sendState(pkg, -1, null);
        }
    }
}
