/*
 * Hosts a remote playback session in a fragment that draws decoded video into a GL view, forwards
 * key and touch input to a Player, and reports status to listeners fetched from the PlaySDKManager
 * singleton. startPlay reuses or builds the Player, registers a callback adapter and runs
 * ConnectTask off the main thread. The connect result and every player callback are posted to one
 * Handler, whose handleEvent and handleInfo decide whether to report success, retry through
 * reConnect with a budget of three, or stop and report an error. Two countdown timers end the
 * session: one after a period with no touch input while visible, one after 30 seconds hidden.
 */
package com.brivitor.app.play;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.play.core.CountdownListener;
import com.play.core.AudioPlayer;
import com.play.core.Logger;
import com.play.core.PlayError;
import com.play.core.PlayListener;
import com.play.core.PlaySDKManager;
import com.play.core.QualityListener;
import com.play.core.VideoDecoder;
import com.play.core.util.ScreenUtils;
import com.play.core.util.ToastUtils;
import com.play.core.net.NetworkUtils;
import com.play.core.view.PlayerView;
import com.play.core.input.PlayerEventHandler;
import com.gc.brivitor.Player;

public final class PlayerFragment extends Fragment implements View.OnSystemUiVisibilityChangeListener {

	boolean playing = false;
	/**
	 * Guards startPlay and stopPlay so each runs once per session; startPlay sets it and stopPlay
	 * clears it, so a restart must call stopPlay first.
	 */
	boolean started = false;
	private PlayerView playerView = null;
	private Player player = null;
	private VideoDecoder renderer;   //渲染器
	private AudioPlayer audioPlayer;//音频播放对象

	private SurfaceTexture surfaceTexture;
	/**
	 * Filled in by info event 21520 and used to scale touches; while both are 0 the float scale
	 * factors are infinite and mapped coordinates come out 0.
	 */
	private int videoWidth = 0;
	private int videoHeight = 0;
	private PlayerFragment.ConnectTask connectTask = null;
	private PlaySDKManager sessionManager;
	/**
	 * Latches after the first frame so the start callback is posted only once.
	 */
	private boolean firstFrameReceived = false;
	/**
	 * Set by onConfigurationChanged and consumed by the next success event, which then reports
	 * code 2 instead of a connect or reconnect result.
	 */
	private boolean configChanged = false;
	/**
	 * Retry budget: 3 means the first attempt is still running, each retry takes one, and
	 * resetState restores it.
	 */
	private int retryCount = 3;
	protected Context context;
	/**
	 * True while no session runs; handleEvent and handleInfo drop every message while it is set.
	 */
	private boolean stopped = true;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private boolean visibleFlag = true;
	private boolean resetFlag = true;
	// 播放监听器
	private PlayListener playerListener;
	private CountdownListener controlTimeListener;
	private QualityListener qualityListener;
	private PlayerFragment.ControlTimer controlTimer;
	private PlayerFragment.ConnectTimeoutTimer connectTimeoutTimer;
	private FrameLayout hintLayout;
	private TextView hintText;
	private int reconnectCount; // 重连次数
	private int errorCount; // 错误次数
	private long startNanos = 0;
	private Player.a_2 playerCallback;//解码器代理

	/**
	 * Passes each key's scan code, not its keyCode, to the player, and turns each touch into video
	 * pixel coordinates.
	 */
	private PlayerEventHandler touchListener = new PlayerEventHandler() {

		@Override
		public void onKeyDown(int keyCode, KeyEvent event) {
			if (player != null) {
				// 自定义的键盘消息发送给播放器
				try {
					player.a(Player.b, event.getScanCode());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onKeyUp(int keyCode, KeyEvent event) {
			if (player != null) {
				try {
					// 即使 keyCode 不能被 KeyEvents 识别，自定义的键盘消息也能发给播放器
					player.a(Player.a, event.getScanCode());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Reallocated on every touch event and sized by its pointer count.
		int[] xs, ys;
		float[] pressures;
		int pointerCount;

		@Override
		public void onTouchEvent(MotionEvent event) {
			// A touch only arrives while visible, so this normally restarts the idle countdown
			// from full and hides the hint bar.
			updateTimers(isResumed());
			float tempWidth, tempHeight;
			// Masking the low byte strips the pointer index, so ACTION_POINTER_DOWN matches for
			// any finger.
			int eventHandle = event.getAction() & 0xFF;
			// Scale factors are screen pixels per video pixel, taken from the view when it is not
			// full display height and from the display metrics otherwise. Example: a 1080x1920
			// display with 720x1280 video gives 1.5 each way, so a touch at (540, 960) maps to
			// (360, 640).
			if (playerView.getHeight() != displayMetrics.heightPixels) {
				// A portrait video on a landscape screen is shown rotated, so the screen width is
				// divided by the video height and the height by the video width.
				if (videoWidth < videoHeight && ScreenUtils.isLandscape(sessionManager.getContext())) {
					tempWidth = playerView.getWidth() / (videoHeight * 1.0f);
					tempHeight = playerView.getHeight() / (videoWidth * 1.0f);
				} else {
					tempWidth = playerView.getWidth() / (videoWidth * 1.0f);
					tempHeight = playerView.getHeight() / (videoHeight * 1.0f);
				}
			} else {
				if (videoWidth < videoHeight && ScreenUtils.isLandscape(sessionManager.getContext())) {
					tempWidth = displayMetrics.widthPixels / (videoHeight * 1.0f);
					tempHeight = displayMetrics.heightPixels / (videoWidth * 1.0f);
				} else {
					tempWidth = displayMetrics.widthPixels / (videoWidth * 1.0f);
					tempHeight = displayMetrics.heightPixels / (videoHeight * 1.0f);
				}
			}
			pointerCount = event.getPointerCount();
			xs = new int[pointerCount];
			ys = new int[pointerCount];
			pressures = new float[pointerCount];
			for (int i = 0; i < pointerCount; i++) {
				if (i < pointerCount) {
					pressures[i] = event.getPressure(i);
					if (videoWidth < videoHeight) {
						if (ScreenUtils.isLandscape(sessionManager.getContext())) {
							// Rotates a landscape touch back into portrait video space. Example:
							// video 720x1280 on a 1920x1080 screen gives both factors 1.5, so a
							// touch at (300, 150) becomes x = 720 - 100 = 620 and y = 200.
							xs[i] = (int) (videoWidth - event.getY(i) / tempHeight);
							ys[i] = (int) (event.getX(i) / tempWidth);
						} else {
							xs[i] = (int) (event.getX(i) / tempWidth);
							ys[i] = (int) (event.getY(i) / tempHeight);
						}
					} else {
						xs[i] = (int) (event.getX(i) / tempWidth);
						ys[i] = (int) (event.getY(i) / tempHeight);
					}
				} else {
					xs[i] = -1;
					ys[i] = -1;
					pressures[i] = 0.0F;
				}
			}
			// Pointer-up and cancel fall to the default branch and send nothing; a final up sends
			// a count of 0 with every coordinate set to -1.
			switch (eventHandle) {
				case MotionEvent.ACTION_DOWN:
					if (player != null) {
						player.a(Player.c, pointerCount, xs, ys, pressures);
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					if (player != null) {
						player.a(Player.c, pointerCount, xs, ys, pressures);
					}
					break;
				case MotionEvent.ACTION_UP:
					for (int i = 0; i < pointerCount; i++) {
						xs[i] = -1;
						ys[i] = -1;
					}
					if (player != null) {
						player.a(Player.e, 0, xs, ys, pressures);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (player != null) {
						player.a(Player.d, pointerCount, xs, ys, pressures);
					}
					break;
				default:
					break;
			}
		}
	};

	private boolean isFirstAttempt() {
		// True only while no retry has been taken.
		return retryCount == 3;
	}

	private boolean hasRetriesLeft() {
		return retryCount > 0;
	}


	/**
	 * Every player callback and the connect result reach the UI through this handler, so listeners
	 * and views are touched on its thread. Code 25600 carries a connect or status result, 33792 a
	 * three-int info array, 41984 a network warning and 54272 the first-frame signal.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 25600:
					handleEvent(msg.obj);
					break;
				case 33792:
					handleInfo(msg.obj);
					break;
				case 41984:
					// Warns the user that a non-WiFi network is in use.
					ToastUtils.show2(context, "您现在用的是非WIFI，会产生很多流量");
					break;
				case 54272://当UI主线程接收到渲染线程发来的消息,就可以将第一帧回调回去
					if (playerListener != null) {
						Logger.info("FIRST_FRAME_CALLBACK");
						playerListener.onPlayStarted();
					}
					break;
			}
		}
	};

	/**
	 * Retries after the delay; once releaseResources has cleared the handler this does nothing.
	 */
	private void scheduleReconnect(long delayMillis) {
		Logger.debug("onDelayOperation:"+delayMillis+"ms");
		Logger.info("delay" + " " + delayMillis + "ms" + " " + "reconnection!");
		if (handler == null) {
			return;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The retry is taken when the post runs, not when it is scheduled; reConnect has
				// already counted it in reconnectCount.
				retryCount--;
				// stopPlay clears started, without which startPlay would return at once.
				stopPlay();
				startPlay();
			}
		}, delayMillis);
	}

	/**
	 * Takes the int sent under code 25600, either a connect result or a status from the player.
	 * 8192 is success and is reported by retry state: 3 gives code 0, 1 or 2 gives code 1, and 0
	 * reports nothing.
	 */
	private void handleEvent(Object obj) {
		if (stopped) {
			return;
		}

		int event = (int) obj;
		Logger.debug("onEvent:" + event + "\tHex:0x" + Integer.toHexString(event));

		if (8192 == event) {
			Logger.info("connect controll service success!");
			if (playerListener != null) {
				if (configChanged) {
					configChanged = false;
					playerListener.onPlayEvent("连接和握手成功", 2);
				} else {
					if (retryCount == 3) playerListener.onPlayEvent("连接成功", 0);
					else if (retryCount < 3 && retryCount > 0)
						playerListener.onPlayEvent("重连成功", 1);
				}
			}
		} else {
			// Any non-success value stops the session first, so a retry in reConnect starts clean.
			// 12292, 12293, 8197 and 16388 retry while budget remains, 8194 is reported as 8197 at
			// once, and an unlisted value such as the -1 a failed connect returns is reported
			// under its own code.
			stopPlay();
			String message;
			int errorCode;
			switch (event) {
				case 8193:
					errorCode = 8193;
					message = "设备信息找不到";
					break;

				case 16385:
					errorCode = 16385;
					message = "错误的设备信息";
					break;

				case 16387:
					errorCode = 16387;
					message = "错误的服务信息";
					break;

				case 12292:
					if (hasRetriesLeft()) {
						reConnect();
						return;
					}
					errorCode = 12292;
					message = "检测控制服务连接失败";
					break;

				case 12293:
					if (hasRetriesLeft()) {
						reConnect();
						return;
					}
					errorCode = 12293;
					message = "检测连接不匹配";
					break;

				case 8194:
					showError(8197, "连接控制服务器失败");
					return;

				case 8197:
					if (!hasRetriesLeft()) {
						showError(8197, "连接控制服务器失败");
						return;
					}
					reConnect();
					return;

				case 12290:
					errorCode = 12290;
					message = "创建socket句柄失败";
					break;

				case 16388:
					if (!hasRetriesLeft()) {
						errorCode = 16388;
						message = "所有控制连接失败";
						break;
					}
					reConnect();
					return;

				default:
					message = "连接控制服务失败!"; // 默认值
					errorCode = event;
					break;
			}
			showError(errorCode, message);
		}

	}

	/**
	 * Visible: restart the idle countdown, hide the hint bar and cancel the 30 second hidden
	 * timeout. Hidden: stop the idle countdown and start the hidden timeout.
	 */
	private void updateTimers(boolean visibility) {
		/**
		 *  隐藏和显示设置界面的时候进行余量提醒和自动断开处理
		 */
		if (visibility) {
			if (controlTimer != null) {
				controlTimer.cancel();
				// cancel then start restarts the countdown from its full length instead of
				// resuming.
				controlTimer.start();
			}
			if (hintLayout != null && hintLayout.getVisibility() == View.VISIBLE) {
				hintLayout.setVisibility(View.GONE);
			}
			if (connectTimeoutTimer != null) {
				connectTimeoutTimer.cancel();
			}
		} else {
			if (controlTimer != null) {
				controlTimer.cancel();
			}
			if (connectTimeoutTimer != null) {
				connectTimeoutTimer.start();
			}
		}
	}

	/**
	 * Reads [event, param1, param2] as packed by the callback adapter.
	 */
	private void handleInfo(Object obj) {
		if (stopped) {
			return;
		}
		int[] params = (int[]) obj;
		// Arrays of any other length are dropped.
		if (params != null && params.length != 3) return;
		Logger.info("showPlayEventHandlerOnEventII:" + params[0] + " , " + params[1] + " , " + params[2]);
		switch (params[0]) {
			case 17431:
				Logger.debug("延迟:" + params[1]);
				if (playerListener != null) {
					playerListener.onNetQualityChanged(params[1]);
				}
				break;
			// Error info. With param2 not 1, a code outside isRecoverableError stops and reports
			// at once; a recoverable one is counted in errorCount and retried while budget
			// remains, else reported. With param2 equal to 1, a spent budget reports (only when a
			// listener is set) and otherwise the session is retried.
			case 33792:
				if (params[2] != 1) {
					PlayError playError = buildErrorInfo(params[1]);
					if (!isRecoverableError(params[1])) {
						stopPlay();
						showError(params[1], playError.getErrorMessage());
						return;
					}
					errorCount++;//理完错误信息才计数
					if (!hasRetriesLeft()) {
						if (playError == null) {
							return;
						}
						stopPlay();
						showError(params[1], playError.getErrorMessage());
						return;
					}
				} else if (retryCount == 0) {
					if (playerListener != null) {
						stopPlay();
						PlayError playError = buildErrorInfo(params[1]);
						showError(params[1], playError.getErrorMessage());
					}
					return;
				}
				reConnect();
				break;

			case 25621:
				// Even param1 means portrait and odd landscape; the orientation is changed only
				// while the fragment is resumed.
				Logger.debug("ScreenOri:" + (params[1] % 2 == 0 ? "portrait" : "landscape"));
				Logger.trace("ScreenOri:" + (params[1] % 2 == 0 ? "portrait" : "landscape"));
				if (isResumed()) {
					if (params[1] % 2 == 0) {
						ScreenUtils.setOrientation(getActivity(), false);
					} else {
						ScreenUtils.setOrientation(getActivity(), true);
					}
				}
				break;

			case 21521:
				break;
			case 13312:
				stopPlay();
				showError(13312, "连接控制失败");
				break;

			// param1 is the remaining control time; 0 is also reported as error 13316. A stop is
			// posted every time, delayed by param1 milliseconds, so 5000 stops play after 5
			// seconds and a negative value stops at once.
			case 13316:
				int msec = params[1];
				if (controlTimeListener != null) {
					controlTimeListener.onIdleEvent(msec);
				}
				Logger.debug("Residual control time:" + msec + " s");

				if (msec == 0) { // 服务端控制时间为0
					if (playerListener != null) {
						playerListener.onPlayError(new PlayError(
								13316,
								"控制时间不足", isFirstAttempt(),
								NetworkUtils.getNetworkType(context), errorCount, reconnectCount));
					}
				}
				if (handler == null) {
					return;
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						stopPlay();
					}
				}, msec > 0 ? msec : 0);
				break;

			case 21520:
				Logger.trace("EVENT_VIDEO_UPDATE_INFO_W_H origWidth ==  " + params[1] + "origHeight=" + params[2]);
				// The renderer is resized only when the size actually changes.
				if (!(videoWidth == params[1] && videoHeight == params[2])) {
					videoWidth = params[1];
					videoHeight = params[2];
					if (renderer != null) {
						renderer.setVideoSize(videoWidth, videoHeight);
					}
				} else {
					Logger.trace("Already set wide information");
				}
				break;
			case 21529:
				Logger.debug("帧数:" + params[1] + " 大小:" + params[2]);
				if (playerListener != null) {
					playerListener.onFrameSizeChanged(params[1], params[2]);
				}
				break;
			case 21526:
				Logger.debug("QualityChange:" + params[1]);
				// Listeners get the AUTO ordinal while autoGrade is on, else the raw level;
				// gradeLevel is then set to the level whose ordinal matches and left as it was if
				// none matches.
				PlaySDKManager.videoBitrateMode = params[1];
				if (qualityListener != null) {
					qualityListener.onQualitySwitched(PlaySDKManager.autoGrade ? PlaySDKManager.GradeLevel.GRADE_LEVEL_AUTO.ordinal() : params[1]);
				}
				if (params[1] == PlaySDKManager.GradeLevel.GRADE_LEVEL_HD.ordinal())
					PlaySDKManager.gradeLevel = PlaySDKManager.GradeLevel.GRADE_LEVEL_HD;
				else if (params[1] == PlaySDKManager.GradeLevel.GRADE_LEVEL_HS.ordinal())
					PlaySDKManager.gradeLevel = PlaySDKManager.GradeLevel.GRADE_LEVEL_HS;
				else if (params[1] == PlaySDKManager.GradeLevel.GRADE_LEVEL_LS.ordinal())
					PlaySDKManager.gradeLevel = PlaySDKManager.GradeLevel.GRADE_LEVEL_LS;
				else if (params[1] == PlaySDKManager.GradeLevel.GRADE_LEVEL_ORDINARY.ordinal())
					PlaySDKManager.gradeLevel = PlaySDKManager.GradeLevel.GRADE_LEVEL_ORDINARY;
				break;
			case 21536:
				// Each of the next cases stores param1, or param1 and param2, in a static
				// PlaySDKManager field and passes the stored value to the quality listener method
				// named there.
				Logger.verbose("EVENT_CONTROL_FPS_CHANGE:" + params[1]);
				PlaySDKManager.fpsMode = params[1];
				if (qualityListener != null) {
					qualityListener.onResolutionChanged(PlaySDKManager.fpsMode);
				}
				break;
			case 21537:
				Logger.verbose("EVENT_CONTROL_BITRATE_CHANGE:" + params[1]);
				PlaySDKManager.currentBitrate = params[1];
				if (qualityListener != null) {
					qualityListener.onNetDelayLevel(PlaySDKManager.currentBitrate);
				}
				break;

			case 21538:
				Logger.verbose("EVENT_CONTROL_ENCODE_CHANGE:" + params[0] + ",params[1]:" + params[1] + ",params[2]:" + params[2]);
				PlaySDKManager.reservedP = params[1];
				if (qualityListener != null) {
					qualityListener.onModeChanged(PlaySDKManager.reservedP);
				}
				break;

			case 21539:
				Logger.verbose("EVENT_CONTROL_RESOLUTION_CHANGE:w=" + params[1] + " h=" + params[2]);
				PlaySDKManager.reservedS = params[1];//width
				PlaySDKManager.reservedT = params[2];//height
				if (qualityListener != null) {
					qualityListener.onBitrateChanged(PlaySDKManager.reservedS, PlaySDKManager.reservedT);
				}
				break;

			case 21540:
				Logger.verbose("EVENT_CONTROL_MAXIDR_CHANGE:idr=" + params[1]);
				PlaySDKManager.reservedU = params[1];
				if (qualityListener != null) {
					qualityListener.onNetDelayLevel(PlaySDKManager.reservedU);
				}
				break;
		}
	}


	private boolean isRecoverableError(int errorCode) {
		// One inclusive range plus six single codes; && binds tighter than ||, so the range test
		// is one term of the OR.
		return errorCode >= 0x20001 && errorCode <= 0x20007 ||
				errorCode == 0x30014 || errorCode == 0x10005 || errorCode == 0x2005 ||
				errorCode == 0x4004 || errorCode == 0x3004 || errorCode == 0x3005;
	}


	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
		// Builds the layout in code: the player view fills the frame and the hint bar is added
		// after it, so it draws on top.
		FrameLayout frameLayout = new FrameLayout(getContext().getApplicationContext());
		frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		playerView = new PlayerView(getActivity());
		playerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		hintLayout = new FrameLayout(getContext().getApplicationContext());
		hintLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		hintLayout.setBackgroundColor(Color.parseColor("#AF000000"));
		hintLayout.setPadding(7, 0, 7, 0);
		hintLayout.setVisibility(View.GONE);

		hintText = new TextView(getContext().getApplicationContext());
		hintText.setText("返回设备列表界面");
		hintText.setTextColor(Color.WHITE);
		hintText.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		hintLayout.addView(hintText);

		frameLayout.addView(playerView);
		frameLayout.addView(hintLayout);

		context = getActivity().getApplicationContext();
		this.playing = false;

		// The display metrics drive touch scaling and are read again on layout, configuration
		// change and system UI change.
		this.getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		playerView.setPlayerEventHandler(touchListener);
		playerView.setPreserveEGLContextOnPause(true);// important when orientation change
		surfaceTexture = playerView.getSurfaceTexture();
		playerView.setSurfaceSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
		// Posts the first-frame message once, then asks the view to redraw for every frame.
		surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {

			@Override
			public void onFrameAvailable(SurfaceTexture surfaceTexture) {
				if (handler != null && !firstFrameReceived) {
					Logger.info("Call back first frame...");
					handler.sendEmptyMessage(54272);//给主线程发送消息
					firstFrameReceived = true;
				}
				playerView.requestRender();
			}

		});

		// The decoder writes into this Surface, which feeds the view's SurfaceTexture.
		Surface surface = new Surface(surfaceTexture);
		// 无操作自动断开计时
		controlTimer = new ControlTimer(1000L * PlaySDKManager.timeoutMillis, 995);
		connectTimeoutTimer = new ConnectTimeoutTimer(30 * 1000, 995);  //前30s超时,自动断开
		// Keeps the surface size equal to the laid-out view, which can differ from the display.
		frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				PlayerFragment.this.getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				if (playerView != null) {//处于强杀状态,playerview已经被释放
					playerView.setSurfaceSize(playerView.getWidth(), playerView.getHeight());
				}
			}
		});
		getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(PlayerFragment.this);
		renderer = new VideoDecoder(surface, handler);
		// Registers this fragment with the singleton and takes its listeners only when set, so
		// values given earlier through the setters are kept otherwise.
		sessionManager = PlaySDKManager.getInstance();
		sessionManager.setPlayerFragment(this);
		if (sessionManager.getPlayListener() != null) {
			playerListener = sessionManager.getPlayListener();
		}
		if (sessionManager.getCountdownListener() != null) {
			controlTimeListener = sessionManager.getCountdownListener();
		}
		if (sessionManager.getQualityListener() != null) {
			qualityListener = sessionManager.getQualityListener();
		}
		return frameLayout;
	}


	/**
	 * Does nothing while a session is running. The cached session Player is reused; otherwise one
	 * is built from padCode, falling back to the "mPadCode" preference, which yields "defaultCode"
	 * when absent, so the 10006 error is reached only if the stored value itself is empty.
	 */
	public void startPlay() {
		if (started) {
			return;
		}
		started = true;
		if (sessionManager.getPlayer() != null) {
			player = sessionManager.getPlayer();
		} else {
			if (TextUtils.isEmpty(PlaySDKManager.padCode)) {
				SharedPreferences sp_createpadBean = context.getSharedPreferences("PADCODE", Context.MODE_PRIVATE);
				PlaySDKManager.padCode = sp_createpadBean.getString("mPadCode", "defaultCode");
			}
			if (TextUtils.isEmpty(PlaySDKManager.padCode)) {
				if (playerListener != null) {
					playerListener.onPlayError(new PlayError(
							10006, "App Exception", true,
							NetworkUtils.getNetworkType(context), errorCount, reconnectCount));
				}
				// Cleared so a later call can try again.
				started = false;
				return;
			} else {
				player = new Player(PlaySDKManager.padCode);
				sessionManager.setPlayer(player);//将player缓存在session中
			}
		}
		// The adapter is built once per fragment and handed to player.a on every start.
		if(playerCallback == null){
			initPlayerCallback();
		}
		player.a(playerCallback);
		// Cleared before the task starts so its result is not dropped by handleEvent.
		stopped = false;
		startNanos = System.nanoTime();
		connectTask = new ConnectTask();
		// THREAD_POOL_EXECUTOR runs the connect call concurrently instead of on the serial default
		// executor.
		connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//线程池执行
	}

	public void showError(int code, String message) {
		int networkType = NetworkUtils.getNetworkType(context.getApplicationContext());
		if (playerListener != null) {
			// Always reports the first-attempt flag as true, with the current error and reconnect
			// counts.
			playerListener.onPlayError(new PlayError(code, message, true, networkType, errorCount, reconnectCount));
		}
	}


	public void setControlTimeListener(CountdownListener controlTimeListener) {
		this.controlTimeListener = controlTimeListener;
	}

	public void setQualityListener(QualityListener qualityListener) {
		this.qualityListener = qualityListener;
	}


	/**
	 * Three cases. Still connecting: wait and retry in 1.5 s. Connected (type not 177): take a
	 * retry and restart now. Type 177, logged as no network: toast only on the first attempt, then
	 * retry in 1.5 s. Example: budget 3 with no network shows the toast and 1500 ms later restarts
	 * with budget 2.
	 */
	private void reConnect() {
		Logger.debug("reConnect");
		if(NetworkUtils.isConnecting(context)){
			Logger.info("reConnect networkState :Connecting");
		}else if(NetworkUtils.getNetworkType(context) != 177){
			Logger.info("reConnect networkState :Connected");
			retryCount--;
			reconnectCount++;
			stopPlay();
			startPlay();
			return;
		}else{
			Logger.info("reConnect networkState :No network");
			if(retryCount == 3)ToastUtils.show2(context, "无网络可用，请连接!");
		}
		reconnectCount++;
		scheduleReconnect(1500);
	}

	public void setPlayerListener(PlayListener playerListener) {
		this.playerListener = playerListener;
	}

	public int getReconnectCount() {
		return reconnectCount;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void resetState() {
		// Counters otherwise only grow, so this must run before a fresh session or the
		// first-attempt checks fail.
		retryCount = 3;
		reconnectCount = 0;
		errorCount = 0;
		resetFlag = true;
	}

	/**
	 * 发送断开连接请求和回收播放资源
	 */
	public void stopPlay() {
		// Cancels the connect task with interruption, then calls player.a(); stopped is set only
		// when a player exists.
		if (!started) {
			return;
		}
		started = false;
		playing = false;
		if (connectTask != null) {
			connectTask.cancel(true);
			connectTask = null;
		}
		if (player != null) {
			player.a();
			stopped = true;
		}
	}

	private void releaseResources() {
		// Clearing callbacks and messages drops pending reconnects and delayed stops; with the
		// field nulled, scheduleReconnect and the 13316 delayed stop do nothing afterwards.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (playerListener != null) {
			playerListener = null;
		}
		if (controlTimeListener != null) {
			controlTimeListener = null;
		}
		if (qualityListener != null) {
			qualityListener = null;
		}
		if (audioPlayer != null) {
			audioPlayer.stop();
			audioPlayer = null;
		}
		if (touchListener != null) {
			touchListener = null;
		}
		if (renderer != null) {
			renderer.release();
		}
		if (controlTimer != null) {
			controlTimer.cancel();
		}
		if (connectTimeoutTimer != null) {
			connectTimeoutTimer.cancel();
		}
		if (playerCallback != null) {
			playerCallback = null;
		}
	}

	/**
	 * 解码器代理
	 */
	public void initPlayerCallback(){
		// Wraps status and info callbacks as handler messages, routes audio calls to audioPlayer
		// and drawing calls to renderer and playerView. initAudio creates audioPlayer, so it must
		// come before any other audio call.
		playerCallback = new Player.a_2() {
			public void onConnect(){
				Logger.debug("onConnect");
			}
			public void onDisconnect(int retryTime){
				Logger.debug("onDisconnect");
			}
			public void onReconnect(){
				Logger.debug("onReconnect");
			}
			public void showPlayError(int eventStatus){
				Message msg = new Message();
				msg.what = 25600;
				msg.obj = eventStatus;
				handler.sendMessage(msg);
			}
			public void showPlayEventHandlerOnEventII(int eventID, int param1, int param2){
				// Packs exactly three ints, the length handleInfo accepts.
				int[] params = new int[3];
				params[0] = eventID;
				params[1] = param1;
				params[2] = param2;
				Logger.debug("showPlayEventHandlerOnEventII:"+eventID+" , "+param1+" , "+param2);
				Message msg = new Message();
				msg.what = 33792;
				msg.obj = params;
				handler.sendMessage(msg);
			}
			public void showToastNetStatus(){
				Logger.debug("showToastNetStatus");
				Message msg = new Message();
				msg.what = 41984;
				handler.sendMessage(msg);
			}
			public void accelerate(int num){
				audioPlayer.Accelerate(num);
			}
			public void slow(){
				audioPlayer.slow();
			}
			public void initAudio(int channel, int sampleRateInHz, int audioFormat){
				audioPlayer = new AudioPlayer(channel, sampleRateInHz, audioFormat);
			}
			public int parseAudio(byte[] data, int len){
				return audioPlayer.parse(data, len);
			}
			public void releaseAudio(){
				audioPlayer.release();
			}
			public void drawImageOT(int eglCoreInterface, int textureID, int len){
				renderer.drawImageOT(eglCoreInterface, textureID, len);
			}
			public int GetMessage(){
				return renderer.GetMessage();
			}
			public void onDraw(){
				playerView.onDraw();
			}
			public void drawImage(byte[] imgdata, int w, int h){
				renderer.drawImage(imgdata, w, h);
			}
			public int initCore(){
				return renderer.initCore();
			}
			public int GetInputSurface(){
				return renderer.InputSurface;
			}
			public void ReleaseEgl(){
				renderer.ReleaseEgl();
			}
		};
	}

	/**
	 * Takes the message text from player.a(code) and snapshots the retry state, network type and
	 * counters; returns null when there is no player.
	 */
	PlayError buildErrorInfo(int code) {
		if (player != null) {
			String message = player.a(code);
			Logger.info("getErrMessage:Hex:" + Integer.toHexString(code) + "  Dec:" + code);
			boolean firstAttempt = retryCount == 3;
			int networkType = NetworkUtils.getNetworkType(context);
			return new PlayError(code, message, firstAttempt, networkType, errorCount, reconnectCount);
		}
		return null;
	}

	/**
	 * Reads connect settings from PlaySDKManager statics and posts the result as code 25600 to
	 * handleEvent. Defaults are replaced: DEFAULT decoder becomes VPU, LEVEL_DEFAULT becomes
	 * 720x1280, a bitrate, fps or max bitrate of 0 or less becomes -1, and AUTO grade becomes
	 * ORDINARY.
	 */
	class ConnectTask extends AsyncTask {
		//在指定的线程池中运行
		@Override
		protected Object doInBackground(Object[] objects) {
			Logger.info("start to connect!");
			if (player != null) {
				Message msg = new Message();
				msg.what = 25600;
				int iScreenOri = PlaySDKManager.gradeLevel.ordinal();
				int iEncode = PlaySDKManager.decoderType == PlaySDKManager.DecoderType.DEFAULT ? PlaySDKManager.DecoderType.VPU.ordinal()
						: PlaySDKManager.decoderType.ordinal();

				int iResol = PlaySDKManager.resolutionLevel == PlaySDKManager.ResolutionLevel.LEVEL_DEFAULT ? PlaySDKManager.ResolutionLevel.LEVEL_720_1280.ordinal()
						: PlaySDKManager.resolutionLevel.ordinal();//defaut : LEVEL_720_1280

				int iSpeedBitrate = PlaySDKManager.bitrate > 0 ? PlaySDKManager.bitrate : -1;

				int iSpeedFps = PlaySDKManager.frameRate > 0 ? PlaySDKManager.frameRate : -1;

				int iSpeedMaxBitrate = PlaySDKManager.maxBitrate > 0 ? PlaySDKManager.maxBitrate : -1;

				try {
					iScreenOri = PlaySDKManager.gradeLevel == PlaySDKManager.GradeLevel.GRADE_LEVEL_AUTO ?
							PlaySDKManager.GradeLevel.GRADE_LEVEL_ORDINARY.ordinal()
							: PlaySDKManager.gradeLevel.ordinal();
				} catch (Exception e) {
					e.printStackTrace();
				}
				int iScreenN = 0;
				// Stays -1 if the connect call throws, which handleEvent treats as an unlisted
				// failure.
				int result = -1;
				try {
					// The package name is passed only on the first attempt; retries pass null.
					if (retryCount == 3) {
						result = player.a(iScreenOri, PlaySDKManager.autoChangeMode ? 1 : iScreenN,
								PlaySDKManager.packageName, PlaySDKManager.preloadEnabled, PlaySDKManager.logEnabled,
								iEncode, iSpeedBitrate, iResol, iSpeedFps, iSpeedMaxBitrate);
						Logger.trace("reconnectionCount:" + retryCount + ", package:" + PlaySDKManager.packageName);
					} else {
						Logger.trace("reconnectionCount:" + retryCount + ", package:NULL");
						result = player.a(iScreenOri, PlaySDKManager.autoChangeMode ? 1 : iScreenN,
								null, PlaySDKManager.preloadEnabled, PlaySDKManager.logEnabled,
								iEncode, iSpeedBitrate, iResol, iSpeedFps, iSpeedMaxBitrate);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Logger.info("start to connect:" + result);
				msg.obj = result;
				// Reads the field once so the null check and the send use the same handler.
				Handler handler = PlayerFragment.this.handler;
				if (handler != null) {
					handler.sendMessage(msg);//发送到主线程中处理
				}
			}
			return null;
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The spare event carries 0 for landscape and 1 for portrait.
		configChanged = true;
		this.getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		if (playerListener != null) {
			playerListener.onSpareEvent(ScreenUtils.isLandscape(getActivity()) ? 0 : 1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (playerView != null) {
			playerView.onResume();
			playerView.setSurfaceSize(playerView.getWidth(), playerView.getHeight());
		}
		// The fragment is resumed here, so this restarts the idle countdown and cancels the hidden
		// timeout.
		updateTimers(isResumed());
	}

	@Override
	public void onPause() {
		super.onPause();
		if (playerView != null) {
			playerView.onPause();
		}
		// Passes isResumed() so the timers switch to hidden mode once the fragment is no longer
		// resumed.
		updateTimers(isResumed());
		// If getActivity() is finishing, play stops here rather than waiting for onDestroy().
		if (getActivity() != null && getActivity().isFinishing()) {
			stopPlay();
		}
	}

	@Override
	public void onDestroy() {
		// Ends the session before listeners, handler and renderer are released.
		stopPlay();
		releaseResources();
		super.onDestroy();
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		this.getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	}


	/**
	 * Counts down idle time while visible; each touch restarts it.
	 */
	protected class ControlTimer extends CountDownTimer {

		/**
		 * @param millisInFuture    The number of millis in the future from the call
		 *                          to {#start} until the countdown is done and {#onFinish}
		 *                          is called.
		 * @param countDownInterval The interval along the way to receive
		 *                          {#onTick(long)} callbacks.
		 */
		public ControlTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			/**
			 * 关闭余量提醒 计时器，停止播放
			 */
			hintLayout.setVisibility(View.GONE);
			Logger.debug("ControlTimer onFinish");
			stopPlay();
			if (isResumed()) {
				getActivity().finish();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			/**
			 * 显示余量提醒
			 */
			if (millisUntilFinished <= 11000) {
				// In the last 11 seconds the hint bar shows. Example: timeoutMillis 300 at 9500 ms
				// left reads 5 minutes with no input and a disconnect in 9 seconds.
				hintLayout.setVisibility(View.VISIBLE);
				hintText.setText((PlaySDKManager.timeoutMillis / 60) + "分钟无操作, " + ((long) (Math.floor(millisUntilFinished / 1000.0f))) + "秒后为你断开播放");
			}
		}

	}

	/**
	 * Runs 30 seconds while the fragment is hidden and is cancelled once it becomes visible again.
	 */
	protected class ConnectTimeoutTimer extends CountDownTimer {

		/**
		 * @param millisInFuture    The number of millis in the future from the call
		 *                          to {#start} until the countdown is done and {#onFinish}
		 *                          is called.
		 * @param countDownInterval The interval along the way to receive
		 *                          {#onTick(long)} callbacks.
		 */
		public ConnectTimeoutTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			stopPlay();
			// Finishes the activity only if it has not come back to the foreground.
			if (getActivity() != null && !isResumed()) {
				getActivity().finish();
			}
		}

		@Override
		public void onTick(long l) {

		}
	}
}
