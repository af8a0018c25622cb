/*
 * Acts as the process-wide entry point that connects an app to the download, play and logging
 * libraries, and relays their callbacks. A caller gets the single instance and calls init with a
 * context and two listeners. init installs the host delegate, server lists, player hook, log
 * upload and network listener, and only then sets the initialized flag. Player events arrive
 * through PlayEventListener and go on to the stored LogListener or DownloadActionListener.
 * Download UI actions are handed to the DownloadHelper for the given context, and the logging
 * helpers treat -1 as "skip this slot".
 */
package com.sdk.cloud;

import android.content.Context;

import com.sdk.cloud.callback.DownloadActionListener;
import com.sdk.cloud.callback.LogListener;
import com.sdk.cloud.helper.DownloadDispatcher;
import com.sdk.cloud.helper.DownloadHelper;
import com.sdk.cloud.helper.DownloadObserver;
import com.sdk.cloud.helper.DownloadStarter;
import com.sdk.cloud.loader.ScheduleLoader;
import com.sdk.cloud.model.CloudItem;
import com.sdk.cloud.log.ActionReporter;
import com.sdk.cloud.widgets.DownloadView;
import com.sdk.lib.log.LogConfig;
import com.sdk.lib.download3.DownloadInfo;
import com.sdk.lib.b.logs.LogSwitcher;
import com.sdk.lib.download.DownloadTask;
import com.sdk.lib.network.ApiConfig;
import com.sdk.lib.network.NetworkChangeReceiver;
import com.sdk.lib.request.ProgressListener;
import com.sdk.lib.play.PlayManager;
import com.sdk.lib.play.listener.PlayEventListener;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.adapter.BaseRecyclerAdapter;
import com.sdk.lib.ui.loader.Loader;
import com.sdk.lib.ui.toast.ToastUtils;
import com.sdk.lib.util.DeviceInfo;

public class CloudSdk implements DownloadActionListener, LogListener, ProgressListener, PlayEventListener {

    /**
     * Volatile so that, after the unsynchronized null check in getInstance, other threads see a
     * fully constructed object.
     */
    private static volatile CloudSdk instance;

    private LogListener adCallback;
    private DownloadActionListener clickListener;
    /**
     * Set true only as the last step of init, so it stays false if isSupported returned false or
     * any setup step threw.
     */
    private boolean initialized;
    /**
     * Assigned before the isSupported check in init, so it is non-null after any init call, even
     * one that returns early.
     */
    private Context appContext;
    /**
     * Read by the host delegate on each getHost call to choose between the test host and the
     * production host.
     */
    private boolean testEnv;


    /**
     * Creates the ScheduleLoader through the lazy getter, so uiProvider is already set when the
     * singleton is handed out.
     */
    private CloudSdk() {
        getUiProvider();
    }

    public static CloudSdk getInstance() {
        // The outer check avoids locking once the instance exists; the inner check inside the lock
        // stops two racing threads from each building one.
        if (instance == null) {
            synchronized (CloudSdk.class) {
                if (instance == null) {
                    instance = new CloudSdk();
                }
            }
        }
        return instance;
    }

    private void logPrimaryEvent(Context context, int primaryLog) {
        // -1 is the "no value" marker; any other number, including 0, is written through
        // LogConfig.
        if (primaryLog == -1) return;
        LogConfig.setLogListAd(context, primaryLog);
    }

    /**
     * True when either argument equals one of five fixed codes; for example errorCode 0 with extra
     * -12001 gives true, while 0 and 0 gives false.
     */
    private boolean isAuthError(long errorCode, long extra) {
        return errorCode == -6001L || errorCode == -12001L
                || errorCode == -18001L || errorCode == -24001L
                || errorCode == -24002L
                || extra == -6001L || extra == -12001L
                || extra == -18001L || extra == -24001L
                || extra == -24002L;
    }

    private void logSecondaryEvent(Context context, int secondaryLog) {
        if (secondaryLog == -1) return;
        LogConfig.setLogDetailAd(context, secondaryLog);
    }

    private void logTertiaryEvent(Context context, int tertiaryLog) {
        if (tertiaryLog == -1) return;
        LogConfig.setLogPageShown(context, tertiaryLog);
    }

    private void logQuaternaryEvent(Context context, int quaternaryLog) {
        if (quaternaryLog == -1) return;
        LogConfig.setLogCrashShown(context, quaternaryLog);
    }

    private Loader uiProvider;

    private Loader getUiProvider() {
        if (uiProvider == null) {
            uiProvider = new ScheduleLoader();
        }
        return uiProvider;
    }

    private void initSdkConfig() {
        // The anonymous delegate reads the testEnv field each time getHost runs, so it uses the
        // value init stored just before calling this method.
        ApiConfig.setDelegate(new ApiConfig.ConfigDelegate() {
            @Override
            public String getHost() {
                return testEnv ? "dev.sdkhost.example/cloud-api" : "api.sdkhost.example";
            }

            // register is a no-op.
            @Override
            public void register(Context context) {
            }

            // Returns a fixed constant, identical on every device.
            @Override
            public String getDeviceId() {
                return "1111111111111111111111111";
            }
        });
    }

    /**
     * Always true here, so the early return in init and the toast in startDownload are reached
     * only if a subclass overrides this to return false.
     */
    protected boolean isSupported() {
        return true;
    }

    /**
     * The percent value is ignored; each call just refreshes the log switch settings, and nothing
     * happens until init has stored an application context.
     */
    @Override
    public void onProgress(int percent) {
        // fpsdk的日志开关配置
        if (getAppContext() != null) {
            LogSwitcher.fetchSwitcher(getAppContext());
        }
    }

    /**
     * Each of the four slots is handled independently; pass -1 for any slot that should not be
     * written.
     */
    public void logEvents(Context context, int primaryLog, int secondaryLog, int tertiaryLog, int quaternaryLog) {
        logPrimaryEvent(context, primaryLog);
        logSecondaryEvent(context, secondaryLog);
        logTertiaryEvent(context, tertiaryLog);
        logQuaternaryEvent(context, quaternaryLog);
    }

    public void init(Context context, LogListener callback, DownloadActionListener clickListener, boolean testEnv) {
        init(context, callback, clickListener, testEnv, 0);
    }

    public void init(Context context, LogListener callback, DownloadActionListener clickListener, boolean testEnv, int process) {
        // Keeps the application context rather than the caller's context, so a passed Activity is
        // not held by the singleton.
        this.appContext = context.getApplicationContext();
        if (!isSupported()) {
            return;
        }
        this.adCallback = callback;
        this.clickListener = clickListener;
        this.testEnv = testEnv;

        // Nothing here checks initialized, so a second init call calls register again.
        DownloadObserver.getInstance(context).register();

        // 初始化当前配置
        initSdkConfig();

        // The primary server list is passed as an empty string and the sub list comes from
        // DeviceInfo; setServers then also applies the defaults.
        setServers(context, "", DeviceInfo.getServersSub(context));

        // 注册播放页面的播放器回调事件
        PlayManager.getInstance().setConfig(this);

        // Upload uses the stored application context and the caller's process number; the
        // four-argument init passes 0.
        LogConfig.startUpload(this.appContext, testEnv, process);

        LogSwitcher.fetchSwitcher(context);

        // The receiver is registered with the caller's context, and this singleton is added as a
        // listener.
        NetworkChangeReceiver.register(context);
        NetworkChangeReceiver.addListener(CloudSdk.this);
        // Reached only when every step above returned normally.
        initialized = true;
    }

    /**
     * Crash log entries are discarded here, and isAdShownLog below answers false for this class's
     * own LogListener role.
     */
    @Override
    public void addCrashLog(Context ctx, int platform, int line, String methodName, String message, int code, String extra) {
    }

    @Override
    public boolean isAdShownLog(long id) {
        return false;
    }

    /**
     * The helper is looked up with ctx but handed appContext. Like the other action methods, this
     * one fetches the helper twice and skips the call when it is null.
     */
    @Override
    public void addAdShownViewLog(Context ctx, int actType, int type, String pkg, String extra, String message) {
        if (DownloadHelper.getInstance(ctx) != null) {
            DownloadHelper.getInstance(ctx).onActionDetail(appContext, actType, type, pkg, extra, message);
        }
    }

    @Override
    public void actionDownloadManager(Context ctx, int status) {
        if (DownloadHelper.getInstance(ctx) != null) {
            DownloadHelper.getInstance(ctx).onCancel(ctx, status);
        }
    }

    @Override
    public void actionPage(Context ctx, int pageType, int status, String adId, String extra) {
        if (DownloadHelper.getInstance(ctx) != null) {
            DownloadHelper.getInstance(ctx).onAction(ctx, pageType, status, adId, extra);
        }
    }

    @Override
    public void actionPageClick(Context ctx, int pageType, String adId, String extra) {
        if (DownloadHelper.getInstance(ctx) != null) {
            DownloadHelper.getInstance(ctx).onMessage(ctx, pageType, adId);
        }
    }

    public Context getAppContext() {
        return appContext;
    }

    @Override
    public void onStart(ListItem item, long current) {

    }

    @Override
    public void onEnd(ListItem item, long current) {

    }

    /**
     * Seek completion is forwarded to the app's LogListener as onEnd, only for CloudItem entries
     * and only after init has stored a context.
     */
    @Override
    public void onSeekDone(ListItem item, long current) {
        if (getAdCallback() != null && appContext != null && item instanceof CloudItem) {
            getAdCallback().onEnd((CloudItem) item, current);
        }
    }

    public LogListener getAdCallback() {
        return adCallback;
    }

    @Override
    public void clickDownload(Context context, ListItem item) {
        if (DownloadHelper.getInstance(context) != null) {
            DownloadHelper.getInstance(context).handleItemClick(context, item);
        }
    }

    @Override
    public void onMessage(ListItem item, String message) {

    }

    public DownloadActionListener getClickListener() {
        return clickListener;
    }

    @Override
    public void refreshDownloadUIState(Context context, ListItem item, DownloadView button, BaseRecyclerAdapter adapter) {
        if (DownloadHelper.getInstance(context) != null) {
            DownloadHelper.getInstance(context).bindDownloadView(context, item, button, adapter);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * self report
     */
    public void reportPage(Context context, DownloadInfo ds) {
        // These report methods pass straight through to ActionReporter, with no null or
        // initialization checks.
        ActionReporter.reportPage(context,ds);
    }

    public void reportPageDetail(Context context, DownloadInfo ds, String hit, String ext) {
        ActionReporter.reportPageDetail(context,ds,hit,ext);
    }

    public void reportPageFull(Context context, DownloadInfo ds, String hit, String ext,int pageFrom, int pageSlot,boolean playIsAdShown) {
        ActionReporter.reportPageFull(context,ds,hit,ext,pageFrom,pageSlot, playIsAdShown);
    }

    public void reportName(Context context, String hit) {
        ActionReporter.reportName(context,hit);
    }

    public void reportNameDetail(Context context, String hit,int size, String ext) {
        ActionReporter.reportNameDetail(context,hit,size,ext);
    }

    /**
     * 基础能力
     */
    public void startDownload(Context context, String methodName, CloudItem item, int hit) {
        // Any Exception from the checks or from DownloadStarter is caught and printed, so a failed
        // start does not propagate to the caller.
        try {
            if (!isSupported()) {
                ToastUtils.showToast(context, PlayerResources.ResString.string_fpsdk_hint_error_notsupport);
                return;
            }
            // A null item is ignored only after the support check, so an unsupported setup still
            // shows its toast even for a null item.
            if (item == null) return;
            DownloadStarter.startDownload(context, methodName, item, hit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 基础能力
     */
    public void setServers(Context context, String servers, String serversSub) {
        // Customer servers are stored before setDefaultServers runs; init calls this method with
        // an empty primary list.
        LogConfig.setCustomerServers(context, servers, serversSub);
        LogConfig.setDefaultServers(context);
    }

    /**
     * 基础能力
     */
    public void notifyProgress(Context context, String type, String progress, int state) {
        // The context argument is unused; the three values go straight to DownloadDispatcher,
        // where listeners such as AppListAdapter register through addListener.
        DownloadDispatcher.notifyProgress(type, progress, state);
    }

    @Override
    public void onPlayStarted(ListItem item) {
        // Requires a click listener, a stored context and a non-null item. A CloudItem in slot 0
        // is also reported as a page, and then every accepted item, CloudItem or not, is passed to
        // clickDownload.
        if (getClickListener() != null && appContext != null && item != null) {
            if (item instanceof CloudItem) {
                CloudItem ds = (CloudItem) item;
                if (ds.getSlot() == 0) reportPage(appContext, DownloadTask.fromTaskInfo(ds));
            }
            getClickListener().clickDownload(appContext.getApplicationContext(), item);
        }
    }

    @Override
    public void onPlayPositionChanged(ListItem item, long duration) {
        // Position changes reach the app's LogListener as onStart, carrying the duration value.
        if (getAdCallback() != null && appContext != null && item instanceof CloudItem) {
            getAdCallback().onStart((CloudItem) item, duration);
        }
    }

    @Override
    public void onPlayError(ListItem item, String message) {
        // Errors are forwarded as onMessage, only for CloudItem entries.
        if (getAdCallback() != null && appContext != null && item instanceof CloudItem) {
            getAdCallback().onMessage((CloudItem) item, message);
        }
    }

    /**
     * Answers false when init received no LogListener.
     */
    public boolean isAdShown(Context context, long requestId) {
        if (getAdCallback() != null) {
            return getAdCallback().isAdShownLog(requestId);
        }
        return false;
    }

    /**
     * Full logging alone is enough; otherwise crash logging must be enabled and isAuthError must
     * be true. With crash logging on, errorCode -18001 gives true, while errorCode 0 with extra 0
     * gives false unless full logging is on.
     */
    public boolean shouldLog(Context mContext, long errorCode, long extra) {
        return (LogConfig.isCrashLogEnabled(mContext) && isAuthError(errorCode, extra)) ||
                LogConfig.isLogTypeFull(mContext);
    }

}
