/*
 * Shows a detail page for the item passed in the launching intent: icon, name, preview text and
 * formatted size in the header, a tab fragment in the content frame, and a download button whose
 * state comes from DownloadDispatcher. start checks the network before launching, readIntentExtras
 * fills appInfo, and initView then binds the views, installs the fragment and registers the
 * activity as a download listener. Progress callbacks go through ProgressHandler, which matches
 * the package against the item before refreshing the button. finish is routed to a slide-out
 * animation that calls the real finish when it ends, and releaseResources unregisters the
 * listener.
 */
package com.sdk.cloud.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdk.cloud.CloudSdk;
import com.sdk.cloud.R;
import com.sdk.cloud.types.ListTypes.ItemCallback;
import com.sdk.cloud.types.ListTypes.ItemListener;
import com.sdk.cloud.dialog.NetworkTipDialog;
import com.sdk.cloud.helper.DownloadDispatcher;
import com.sdk.cloud.callback.ConfirmListener;
import com.sdk.cloud.callback.DownloadProgressListener;
import com.sdk.cloud.model.CloudItem;
import com.sdk.cloud.ui.appdetail.AppDetailTabFragment;
import com.sdk.cloud.widgets.DownloadView;
import com.sdk.cloud.widgets.MScrollView;
import com.sdk.cloud.widgets.ToolbarView;
import com.sdk.cloud.widgets.ToolbarView.OnToolbarClickListener;
import com.sdk.lib.download.storage.ApkInstaller;
import com.sdk.lib.network.NetworkUtil;
import com.sdk.lib.ui.abs.dialog.BaseActivity;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.toast.ToastUtils;
import com.sdk.lib.util.DisplayUtil;
import com.sdk.lib.util.FormatUtils;
import com.sdk.lib.util.ImageLoader;
import com.sdk.lib.util.StatusBarUtil;

/**
 * 游戏详情页面Activity
 *
 */
public class AppDetailActivity extends BaseActivity<ItemCallback> implements View.OnClickListener,
		ItemListener, DownloadProgressListener, ConfirmListener, OnToolbarClickListener {

	ToolbarView toolbarHeader;

	ImageView iconView;
	TextView nameView;
	TextView classifyView;
	TextView descView;

	RelativeLayout infoLayout;

	TextView playView;

	RelativeLayout containerLayout;
	FrameLayout contentFrame;

	RelativeLayout scrollviewPanel;

	MScrollView nestedScrollView;

	ToolbarView toolbar;

	DownloadView downloadView;
	RelativeLayout downloadLayout;

	private ListItem appInfo;

	private String extra;

	private AppDetailTabFragment fragment;

	private int pageState;

	/**
	 * Network tip dialog shown before a download on mobile data; confirming it reaches onConfirm,
	 * which starts the download.
	 */
	private Dialog loadingDialog2;
	private int headerThreshold;
	/**
	 * Set on the first exitWithAnimation call so repeated finish requests (back click, header
	 * close, key events) start the exit animation only once.
	 */
	private boolean finishing;
	/**
	 * Built with the no-argument Handler constructor during field initialisation, so it uses the
	 * looper of the thread creating the activity, normally the main thread, and handleMessage
	 * touches views there.
	 */
	private ProgressHandler progressHandler = new ProgressHandler();

	/**
	 * 跳转到详情页
	 *
	 * @param info 游戏信息Bean
	 */
	public static void start(Context context, int pageType, int type, int position, ListItem info) {
		// When refreshNetworkState reports no connection, a toast is shown and the activity is not
		// started.
		if (!NetworkUtil.refreshNetworkState(context)) {
			ToastUtils.show(context, R.string.string_fpsdk_hint_error_nonet);
			return;
		}
		Intent intent = new Intent(context, AppDetailActivity.class);
		intent.putExtra("type", pageType);
		intent.putExtra("from", type);
		// Read back under the same key in readIntentExtras; start never sets "extra", so that
		// value is null when launched this way.
		intent.putExtra("info", info);
		context.startActivity(intent);
	}

	private void findViews() {
		toolbarHeader = (ToolbarView) findViewById(R.id.toolbarHeader);
		iconView = (ImageView) findViewById(R.id.icon);
		nameView = (TextView) findViewById(R.id.name);
		classifyView = (TextView) findViewById(R.id.classify);
		descView = (TextView) findViewById(R.id.desc);
		infoLayout = (RelativeLayout) findViewById(R.id.layout_info);
		playView = (TextView) findViewById(R.id.play);
		containerLayout = (RelativeLayout) findViewById(R.id.layout_container);
		contentFrame = (FrameLayout) findViewById(R.id.content);
		scrollviewPanel = (RelativeLayout) findViewById(R.id.scrollview_panel);
		nestedScrollView = (MScrollView) findViewById(R.id.nested_scrollview);
		toolbar = (ToolbarView) findViewById(R.id.toolbar);
		downloadView = (DownloadView) findViewById(R.id.download);
		downloadLayout = (RelativeLayout) findViewById(R.id.layout_download);
		downloadView.setOnClickListener(this);
		playView.setOnClickListener(this);
	}

	@Override
	protected void readIntentExtras() {
		super.readIntentExtras();
		appInfo = getIntent().getParcelableExtra("info");
		extra = getIntent().getStringExtra("extra");
	}

	@Override
	protected void setupWindow() {
		StatusBarUtil.setColor(this, 0, null);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_fpsdk_appdetail;
	}

	@Override
	public void initView() {
		findViews();
		pageState = 4;

		// Status bar height plus 46dp; for example, a 24 px status bar at density 2 gives about 24
		// + 92 = 116 px.
		headerThreshold = DisplayUtil.getStatusBarHeight() + DisplayUtil.dp2px(this, 46.0F);
		nestedScrollView.setOnHeaderScrollChangedListener(new MScrollView.OnHeaderScrollChangedListener() {
			@Override
			public void onHeaderClose() {
				// Moves the header to the screen height, below the visible area, before finish
				// starts the exit animation.
				nestedScrollView.setHeaderTop(getResources().getDisplayMetrics().heightPixels);
				finish();
			}

			@Override
			public void onHeaderScrollChanged(int dy, int newState) {
				// At offset 0 the title shows the item code; any other offset shows the generic
				// detail title.
				if (dy == 0) {
					toolbar.setTitle(appInfo.getCode());
				} else {
					toolbar.setTitle(R.string.string_fpsdk_title_appdetail);
				}
			}
		});

		toolbar.setTitleModeListener(2, this);
		// The toolbar option button is enabled only when the SDK reports it is initialized; it
		// opens the download manager through onOptClick.
		toolbar.setOpt(CloudSdk.getInstance().isInitialized());
		toolbarHeader.clearBackground();
		toolbarHeader.setTitleModeListener(2, this);
		toolbarHeader.setTitle(R.string.string_fpsdk_title_appdetail);
		toolbarHeader.setOpt(CloudSdk.getInstance().isInitialized());

		// The fragment receives 0, the page type, the source type, the item and the extra string.
		fragment = AppDetailTabFragment.newInstance(AppDetailTabFragment.createArgs(0,
				getColumnCount(), getType(), appInfo, extra));
		getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();

		if (appInfo != null && appInfo instanceof CloudItem) {
			CloudItem item = (CloudItem) appInfo;
			toolbar.setTitle(item.getCode());
			ImageLoader.getInstance(this).display(item.getIcon(), iconView);

			classifyView.setText(item.getPreview() + " / " +
					FormatUtils.formatSize(item.getDuration()));
			nameView.setText(item.getCode());

			// Registering under the class name makes onProgress receive download updates;
			// releaseResources removes the listener.
			DownloadDispatcher.addListener(this, getClass().getSimpleName());
			DownloadDispatcher.refreshDownloadState(getActivity2(), item, downloadView, null, false);

			// The play button appears only when getUpdateTime2() is positive; otherwise the
			// download button is stretched to full width with 32dp side margins.
			playView.setVisibility(item.getUpdateTime2() > 0 ? View.VISIBLE : View.GONE);
			if (item.getUpdateTime2() <= 0) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) downloadView.getLayoutParams();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.leftMargin = DisplayUtil.dp2px(getActivity2(), 32.0F);
				params.rightMargin = DisplayUtil.dp2px(getActivity2(), 32.0F);
			}
		}
	}

	public void exitWithAnimation() {
		if (finishing) {
			return;
		}
		toolbar.setVisibility(View.INVISIBLE);
		finishing = true;
		int height = getResources().getDisplayMetrics().heightPixels;
		// Slides the scroll view down by the screen height over 300 ms and then calls
		// super.finish, because this class's finish leads back here.
		nestedScrollView.animateExit(height, 300, new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				AppDetailActivity.super.finish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// On mobile data, for slot 5 or 0 items whose package (getUrl3) is not installed, the tip
		// dialog asks first; every other case downloads at once.
		if (id == R.id.download) {
			if (appInfo != null) {
				CloudItem item = (CloudItem) appInfo;
				// 使用移动网络时先弹出提示框
				if (NetworkUtil.getInstance(this).isMobileConnected()
						&& (item.getSlot() == 5
						 || item.getSlot() == 0)
						&& !ApkInstaller.isPackageInstalled(getActivity2(), item.getUrl3())) {
					showLoadingDialog();
				} else {
					bindDownloadView();
				}
			}

		} else if (id == R.id.play) {
			// Playing needs a connection; without one, a toast is shown and nothing is started.
			if (!NetworkUtil.refreshNetworkState(getActivity2())) {
				showToast(getActivity2().getResources()
						.getString(R.string.string_fpsdk_hint_error_nonet));
				return;
			}
			CloudItem item = (CloudItem) appInfo;
			CloudSdk.getInstance().startDownload(getActivity2(), "", item, getColumnCount());
		}
	}

	private void showLoadingDialog() {
		// The activity is both the dialog's context and its ConfirmListener.
		loadingDialog2 = new NetworkTipDialog(this, this).create();
		loadingDialog2.show();
	}

	private void bindDownloadView() {
		// Id and update time are overwritten with pageType and type before the download starts, the
		// page and source ids of the task. The progress handler later uses position for the state.
		appInfo.setId(getColumnCount());
		appInfo.setUpdateTime(getType());
		DownloadDispatcher.onDownloadClicked(getActivity2(), downloadView, appInfo);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment gets each key event first; the activity handles it only if the fragment
		// does not consume it.
		if (fragment != null && fragment.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onOptClick() {
		DownloadDispatcher.openDownloadManager(this, getColumnCount());
	}

	/**
	 * Moves download progress onto the handler's looper and collapses queued updates for the same
	 * package.
	 */
	class ProgressHandler extends Handler {
		final int messageWhat = 1;

		public void sendProgress(String pkg, String progress, int state) {
			// Pending messages are matched by what and by the obj reference, so an unhandled
			// update carrying the same String instance is replaced by this one.
			removeMessages(messageWhat, pkg);
			Message msg = obtainMessage(messageWhat);
			msg.obj = pkg;
			msg.getData().putString("targetPkg", pkg);
			msg.getData().putString("progress", progress);
			msg.getData().putInt("state", state);
			sendMessage(msg);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == messageWhat) {
				String pkg = msg.getData().getString("targetPkg", "");
				// Missing values fall back to an empty package, which is ignored, progress "0%"
				// and state 0.
				String progress = msg.getData().getString("progress", "0%");
				int state = msg.getData().getInt("state", 0);
				if (TextUtils.isEmpty(pkg)) {
					return;
				}
				// A CloudItem is refreshed only when its package matches, storing the state in
				// position and the progress text in payload; any other item type is refreshed
				// without a match check.
				if (appInfo instanceof CloudItem) {
					CloudItem item = (CloudItem) appInfo;
					if (item.getUrl3().equals(pkg)) {
						item.setPosition(state);
						item.setPayload(progress);
					} else {
						return;
					}
				}
				DownloadDispatcher.refreshDownloadState(getActivity2(), appInfo, downloadView, null, false);
			}
		}
	}

	@Override
	public void onProgress(String pkg, String progress, int state) {
		// May be called for any package; ProgressHandler filters and applies the update.
		progressHandler.sendProgress(pkg, progress, state);
	}

	@Override
	public void onConfirm() {
		bindDownloadView();
	}

	@Override
	public boolean isEmpty() {
		// isFinishing becomes true only after the exit animation has called super.finish.
		return isFinishing();
	}

	@Override
	public Activity getActivity() {
		return getActivity2();
	}

	public void setDetail(ItemCallback t) {
		// Sets the presenter field inherited from BaseActivity; bind passes its data here after a
		// cast.
		presenter = t;
	}

	@Override
	public void bind(Object data) {
		setDetail((ItemCallback) data);
	}

	public BaseActivity<ItemCallback> getActivity2() {
		return this;
	}

	public void showToast(String msg) {
		ToastUtils.show(getActivity2(), msg);
	}

	@Override
	public int getPosition() {
		return 0;
	}

	@Override
	public int getColumnCount() {
		// Returns the inherited page type, which callers here use as the page id for downloads and
		// the download manager.
		return pageType;
	}

	public int getType() {
		return type;
	}

	@Override
	public void finish() {
		// Every finish request runs the exit animation; the activity really closes only when that
		// animation ends.
		exitWithAnimation();
	}

	@Override
	public void releaseResources() {
		// Unregisters the download listener, stops running animations and clears the scroll view
		// so its children are released.
		super.releaseResources();
		DownloadDispatcher.removeListener(this);
		if (toolbar != null) {
			toolbar.clearAnimation();
		}
		if (nestedScrollView != null) {
			nestedScrollView.clearAnimation();
			nestedScrollView.removeAllViews();
			nestedScrollView = null;
		}
	}

}
