/*
 * Full-screen screen that plays a video or shows a web page for one app entry, together with that
 * app's icon, name, description and download button. The launch intent sets the mode, the URL and
 * the BaseInfo. A web page whose URL ends in .mp4 or .3gp is switched to the native player once it
 * finishes loading, and onLoadEnd releases the player and reopens the URL in the web view. App
 * details from StoreApi and events from the download listeners are turned into handler messages,
 * so the info and download views are updated in handleMessage3. A top bar is shown on touch and
 * hides itself after three seconds.
 */
package com.galtator.store.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ddmnq.store.R;
import com.dalrarel.sdk.download.DownloadException;
import com.dalrarel.sdk.download.DownloadTask;
import com.dalrarel.sdk.download.DownloadTaskManager;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.download.DownloadHelper;
import com.galtator.store.download.DownloadListenerAdapter;
import com.galtator.store.helper.CommonUtils;
import com.galtator.store.view.AsyncCircleChImageView;
import com.galtator.store.view.VideoPlayerView;
import com.galtator.store.web.MWebView;
import com.galtator.store.api.DataCallback;
import com.galtator.store.api.StoreApi;
import com.galtator.store.util.DensityUtils;
import com.galtator.store.fragment.BaseFragment;
import com.galtator.store.helper.StatisticsHelper;
import com.galtator.store.listeners.ViewStateListener;
import com.galtator.store.web.WebLoadListener;
import com.galtator.store.web.WebUrlListener;

public class VideoPlayActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, ViewStateListener, WebLoadListener {
    private static final int MESSAGE_UPDATE_INFO = 1;
    /**
     * Progress messages also carry the interned package name as their object, which sendProgress
     * uses to cancel older messages for the same package.
     */
    private static final int MESSAGE_UPDATE_PROGRESS = 1000;
    private int fromPage;
    private MWebView webView;
    private VideoPlayerView videoPlayer;
    //0=video 1=web
    private int playType;
    private String videoUrl;
    private RelativeLayout topBar;
    private TextView iv_name;
    private TextView iv_size;
    private TextView iv_description;
    private TextView download;
    private LinearLayout iv_classify;
    private BaseInfo baseInfo;
    private AsyncCircleChImageView iv_icon;
    private View tv_back;
    /**
     * Registered with both DownloadTaskManager and DownloadHelper in onCreate and removed from
     * both in onDestroy.
     */
    private DownloadListener downloadListener;

    /**
     * NEW_TASK lets a non-activity context start the screen. CLEAR_TOP clears any activities above
     * an existing instance in the task. The extra keys must match those read in onCreate.
     */
    public static void start(Context context, int type, int from, String url, BaseInfo baseInfo) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("from", from);
        intent.putExtra("url", url);
        intent.putExtra("baseInfo", baseInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void sendBaseInfo(final BaseInfo baseInfo) {
        // Only the newest info waits in the queue, and an earlier one that has not been handled
        // yet is discarded.
        handler.removeMessages(MESSAGE_UPDATE_INFO);
        Message msg = handler.obtainMessage(MESSAGE_UPDATE_INFO);
        msg.obj = baseInfo;
        handler.sendMessage(msg);
    }

    private void sendProgress(final String targetPkg, final String progress, final int state) {
        // Pending progress messages for the same package are dropped first, so rapid download
        // callbacks for one package collapse into its newest state.
        final String key = targetPkg == null ? null : targetPkg.intern();
        if (key != null) {
            handler.removeMessages(MESSAGE_UPDATE_PROGRESS, key);
        }
        Message msg = handler.obtainMessage(MESSAGE_UPDATE_PROGRESS, key);
        msg.getData().putString("targetPkg", targetPkg);
        msg.getData().putString("progress", progress);
        msg.getData().putInt("state", state);
        handler.sendMessage(msg);
    }

    private void setupPlayer() {
        videoPlayer = (VideoPlayerView) findViewById(R.id.videoView);
        webView = (MWebView) findViewById(R.id.webview);
        // A type other than 0 or 1 shows neither view, but the page view is still reported.
        switch (playType) {
            case 0:
                showVideo();
                break;
            case 1:
                showWebView();
                break;
        }
        reportPageView();
    }

    private void showVideo() {
        videoPlayer.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        videoPlayer.playVideo(videoUrl);
        videoPlayer.setVideoTouchListener(this);
    }

    private void showWebView() {
        videoPlayer.setVisibility(View.GONE);
        webView.setLoadUrlListener(this);
        webView.setOnTouchListener(this);
        webView.setOverrideUrlHelper(new WebUrlListener() {
            @Override
            public boolean shouldOverrideUrl(WebView view, String url) {
                return true;
            }
        });

        webView.setVisibility(View.VISIBLE);
        // A null or empty URL loads an empty HTML document instead of calling loadUrl.
        if (TextUtils.isEmpty(videoUrl)) {
            webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(videoUrl);
        }
    }

    private void bindViews() {
        topBar = (RelativeLayout) findViewById(R.id.rl_top);
        tv_back = findViewById(R.id.tv_back);
        tv_back.setOnClickListener(this);


        iv_icon = (AsyncCircleChImageView) findViewById(R.id.iv_icon);
        iv_name = (TextView) findViewById(R.id.iv_name);
        iv_size = (TextView) findViewById(R.id.iv_size);
        download = (TextView) findViewById(R.id.download);
        download.setOnClickListener(this);
        iv_icon.setOnClickListener(this);


        iv_classify = (LinearLayout) findViewById(R.id.iv_classify);
        iv_description = (TextView) findViewById(R.id.iv_description);
    }

    /**
     * Held in a field so that onTouch can cancel a pending hide with removeCallbacks.
     */
    private Runnable hideTopBarTask = new Runnable() {
        @Override
        public void run() {
            hideTopBar();
        }
    };

    private void hideTopBar() {
        if (topBar == null) {
            return;
        }
        DensityUtils.hide(topBar, 200L, null);
    }

    @Override
    protected void handleMessage3(Message msg) {
        switch (msg.what) {
            case MESSAGE_UPDATE_INFO:
                // Info delivered by InfoListener. Before it is bound to the views, it takes its
                // father id from the launch intent's info.
                BaseInfo baseInfo = (BaseInfo) msg.obj;
                if (baseInfo != null) {
                    baseInfo.setFatherId(this.baseInfo.getFatherId());
                    iv_icon.setImageUrl(baseInfo.getImageUrl(), true);
                    iv_name.setText(baseInfo.getTitle());

                    {//update the download buttons
                        DownloadHelper.bindState(baseInfo, download, null);
                        // The tag keeps the bound info so that progress messages and download
                        // clicks can find it.
                        download.setTag(baseInfo);
                    }
                    iv_description.setText(baseInfo.getBaseShortDescript());
                }
                break;
            case MESSAGE_UPDATE_PROGRESS:
                // If a value is missing, the package reads as empty and handling stops here, and
                // the state reads as 1.
                String targetPkg = msg.getData().getString("targetPkg", "");
                String progress = msg.getData().getString("progress", "");
                int state = msg.getData().getInt("state", 1);
                if (TextUtils.isEmpty(targetPkg)) {
                    break;
                }
                {
                    Object tag = download.getTag();
                    if (tag != null) {
                        BaseInfo subInfo = (BaseInfo) tag;
                        String subPackName = subInfo.getPackageName();
                        // Events for any other package are ignored, because only one app is shown.
                        if (targetPkg.equals(subPackName)) {
                            subInfo.setDownState(state);
                            // An empty progress string keeps the last percentage. For example, the
                            // final 200 of 200 bytes arrives as state 6 with empty progress, so
                            // the stored text stays as it was.
                            if (!TextUtils.isEmpty(progress))
                                subInfo.setDownloadProgress(progress);
                            download.setTag(subInfo);
                            DownloadHelper.bindState(subInfo, download, null);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            DensityUtils.show(topBar, 200L, null);
        } else {
            DensityUtils.hide(topBar, 200L, null);
        }
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadFinish() {
        // Direct .mp4 or .3gp links switch to the native player once the page has loaded. The web
        // view is destroyed and set to null, so onLoadEnd later returns early and the back key
        // closes the screen directly.
        if (!TextUtils.isEmpty(videoUrl) && (videoUrl.endsWith(".mp4") || videoUrl.endsWith(".3gp"))) {
            playType = 0;
            webView.destroy();
            showVideo();
            webView = null;
        }
    }

    @Override
    public void onLoadError() {

    }

    class InfoListener extends DataCallback {

        @Override
        public void onInfoRemoved(BaseInfo info) {
            if (info != null) {
                sendBaseInfo(info);
            }
        }

    }

    public void reportPageView() {
        // Page id 1200 is the default event. A positive special type replaces it and switches the
        // reported id from sId to the app id. Example: special type 7 logs event 7 with the app
        // id, while 0 logs event 1200 with sId.
        int pageId = 1200;
        int eventCase = pageId;
        long special_id;
        int specialType = baseInfo.getSpecialType();
        if (specialType > 0) {
            special_id = baseInfo.getAppId();
            eventCase = specialType;
        } else {
            special_id = baseInfo.getsId();
        }
        StatisticsHelper.logEventText(this, eventCase, fromPage, "" + special_id, "" + baseInfo.getFatherId());
    }

    class DownloadListener extends DownloadListenerAdapter {

        @Override
        public void onStart(DownloadTask object) {
            sendProgress(object.packageName, "", object.state);
        }

        @Override
        public void onFailed(DownloadTask object, DownloadException e) {
            sendProgress(object.packageName, "", object.state);
        }

        @Override
        public void onProgress(DownloadTask object, long totalSize) {
            // Always reports state 3 with no percentage, because the percentage text comes only
            // from onProgressDetail.
            sendProgress(object.packageName, "", 3);
        }

        @Override
        public void onProgressDetail(DownloadTask object, long downloaded, long count) {
            // Stores the downloaded byte count on the task object itself.
            object.extraCount = downloaded;
            // A finished transfer (downloaded equals count) is sent as state 6 with no text.
            // Otherwise it is sent as state 3 with the CommonUtils.calcPercent result followed by
            // a percent sign.
            int tempStatus = downloaded == count ? 6 : 3;
            String percent = downloaded == count ? "" : CommonUtils.calcPercent(downloaded, count) + "%";
            sendProgress(object.packageName, percent, tempStatus);
        }

        @Override
        public void onConnectionChanged(boolean isConnected) {

        }

        @Override
        public void onComplete(DownloadTask object) {
             // Completion is sent as state 1 with no progress text.
             sendProgress(object.packageName, "", 1);
        }

        @Override
        public void onCancel(DownloadTask object) {

        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onPackageEvent(String pkg) {
            // Package events carry only a name, so they are sent with state -1 and no progress.
            sendProgress(pkg, "",-1);
        }
    }

    @Override
    protected BaseFragment getFragment() {
        // Returning null makes BaseActivity's notifyFragment and the adjustLayout step in onResume
        // do nothing here.
        return null;
    }

    @Override
    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    @Override
    public void onLoadStart2() {
        hideTopBar();
    }

    @Override
    public void onLoadEnd() {
        // The player is released first, then, if the web view still exists, the same URL is
        // reopened in it.
        if (videoPlayer != null) {
            videoPlayer.onDestroyed();
        }
        if (webView == null) {
            return;
        }
        playType = 1;
        showWebView();
    }

    @Override
    public void onRetry() {
        // Shows the video_over message, then closes the screen.
        Toast.makeText(this, R.string.video_over, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.download:
                Object tag = v.getTag();
                if (tag != null && tag instanceof BaseInfo) {
                    BaseInfo subInfo = (BaseInfo) tag;
                    // The click is recorded with current page 1200, the launching page, and the
                    // launch info's sId as the extra id. The tag exists only after app details
                    // have arrived, so earlier clicks do nothing.
                    subInfo.setDownCurrentPageId(1200L);
                    subInfo.setDownFromPageId(fromPage);
                    subInfo.setDownExtraId(baseInfo.getsId() + "");
                    DownloadHelper.onDownloadClick(v, subInfo);
                }
                break;
            case R.id.iv_icon:
                if (baseInfo != null) {
                    int fromPageId = 1200;
                    // Opens the detail page for the launch info, not for the info loaded from
                    // StoreApi.
                    CommonUtils.openAppDetail(fromPageId, baseInfo,0);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When an extra is missing, the launching page defaults to 200 and the type defaults to 1,
        // the web view.
        fromPage = getIntent().getIntExtra("from", 200);
        playType = getIntent().getIntExtra("type", 1);
        videoUrl = getIntent().getStringExtra("url");
        baseInfo = getIntent().getParcelableExtra("baseInfo");

        // Window features must be requested before setContentView. The flags make the window full
        // screen and keep the display on.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.layout_activity_video_play);
        // setupPlayer needs baseInfo already read because it reports the page view. bindViews must
        // run before topBar is used below.
        setupPlayer();
        bindViews();

        infoListener = new InfoListener();
        // App details come back through InfoListener.onInfoRemoved, which queues a
        // MESSAGE_UPDATE_INFO.
        StoreApi.getInstance().getShortApp(this, baseInfo.getAppId(), infoListener);

        downloadListener = new DownloadListener();
        DownloadTaskManager.getInstance(this).addListener(downloadListener);
        DownloadHelper.addListener(downloadListener,String.valueOf(playType));

        topBar.setVisibility(View.VISIBLE);
        // The bar starts visible and hides after three seconds unless a touch cancels the task
        // first.
        topBar.postDelayed(hideTopBarTask, 3000L);
    }

    @Override
    protected void onDestroy() {
        // The web view, the player and the download listeners are released before super.onDestroy,
        // which then clears the handler's queue and the info listener.
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
        if (videoPlayer != null) {
            videoPlayer.onDestroyed();
        }
        videoPlayer = null;
        if (downloadListener != null){
            DownloadTaskManager.getInstance(this).removeListener(downloadListener);
            DownloadHelper.removeListener(downloadListener);
        }
        downloadListener = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through web history only while the page is not the launch URL. Otherwise,
            // or once the web view has given way to the player, it closes the screen.
            if (webView != null && webView.canGoBack() && !webView.getUrl().equals(videoUrl)) {
                webView.goBack();
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onPause();
            // pauseTimers applies to all WebViews in the process, and resumeTimers in onResume
            // undoes it.
            webView.pauseTimers();
        }
        if (videoPlayer != null) {
            videoPlayer.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
        if (videoPlayer != null) {
            videoPlayer.onResume();
        }
        super.onResume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each press toggles the bar. A hidden bar is shown and set to hide after three seconds. A
        // visible bar has its pending hide cancelled and is hidden at once.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (topBar.getVisibility() != View.VISIBLE) {
                DensityUtils.show(topBar, 200L, null);
                topBar.postDelayed(hideTopBarTask, 3000L);
            } else {
                topBar.removeCallbacks(hideTopBarTask);
                DensityUtils.hide(topBar, 200L, null);
            }
        }
        // Returning false leaves the touch to the view's own handling.
        return false;
    }
}
