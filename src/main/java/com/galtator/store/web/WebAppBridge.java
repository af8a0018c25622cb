/*
 * Connects a web page's JavaScript to the store's download, install and launch code, and sends
 * per-app status back through Callback2. The page calls the @JavascriptInterface methods to start,
 * resume, pause, install or open an app and to read progress and state. The constructor registers
 * this object with DownloadHelper, DownloadTaskManager and ConnectionReceiver, and release undoes
 * all three registrations. The appIds map is shared by the page calls and the listener callbacks:
 * it lets download, package and network events be reported under the app id the page used.
 * setPageParams supplies the page ids stamped onto every BaseInfo built here.
 */
package com.galtator.store.web;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrarel.sdk.download.DownloadException;
import com.dalrarel.sdk.download.DownloadService;
import com.dalrarel.sdk.download.DownloadTask;
import com.dalrarel.sdk.download.DownloadTaskManager;
import com.dalrarel.sdk.install.StorageUtils;
import com.galtator.store.App;
import com.galtator.store.api.ConnectionReceiver;
import com.galtator.store.api.NetworkListener;
import com.galtator.store.api.NetworkStateHelper;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.control.ItemClickRouter;
import com.galtator.store.download.DownloadHelper;
import com.galtator.store.download.DownloadListenerAdapter;
import com.galtator.store.helper.CommonUtils;
import com.galtator.store.helper.PackageUtils;
import com.galtator.store.json.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class WebAppBridge extends DownloadListenerAdapter implements NetworkListener {


    /**
     * Receives every status update for the page; isEnabled decides whether download requests are
     * accepted whenever a callback is set.
     */
    public interface Callback2 {
        void onProgress(long appId, int progress, int state, Handler handler);

        boolean isEnabled();
    }

    /**
     * Bound to the application's main looper and passed with each update so the receiver can post
     * to the main thread; handleMessage adds nothing to Handler's default.
     */
    class MainHandler extends Handler {
        public MainHandler() {
            super(App.getInstance().getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    private Callback2 callback;
    private Context context;
    /**
     * Package name to app id. Filled by downloadApp and getInitAppState and cleared by release;
     * onPackageEvent and onNetworkState report only packages found here.
     */
    private Map<String, Long> appIds = new HashMap<>();
    private MainHandler handler;
    /**
     * fromPageId, extraId and fatherId stay zero until setPageParams runs.
     */
    private int fromPageId;
    private long extraId;
    private long fatherId;

    /**
     * The listener name passed to DownloadHelper is used as given; call release to undo all three
     * registrations.
     */
    public WebAppBridge(Context context, Callback2 callback) {
        this.context = context;
        this.handler = new MainHandler();
        DownloadHelper.addListener(this, "MJSInerface");
        DownloadTaskManager.getInstance(context).addListener(this);
        ConnectionReceiver.addListener(this);
        this.callback = callback;
    }

    private void notifyProgress(long appId, int progress, int state) {
        if (callback != null) {
            callback.onProgress(appId, progress, state, handler);
        }
    }

    /**
     * Needs a nonzero id and a non-empty package; a negative id still passes.
     */
    private boolean isValidApp(long appId, String pkg) {
        if (appId == 0 || TextUtils.isEmpty(pkg)) {
            return false;
        }
        return true;
    }

    /**
     * For example, appId 0 gives false whatever the callback says; with valid input and no
     * callback the result is true.
     */
    private boolean canDownload(long appId, String pkg) {
        if (!isValidApp(appId, pkg)) {
            return false;
        }
        if (callback != null) {
            return callback.isEnabled();
        }
        return true;
    }

    /**
     * After this the handler is null, so any later notifyProgress passes null to the callback.
     */
    public void release() {
        if (appIds != null) {
            appIds.clear();
        }
        DownloadHelper.removeListener(this);
        DownloadTaskManager.getInstance(context).removeListener(this);
        ConnectionReceiver.removeListener(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }


    /**
     * types becomes fromPageId, extraLong becomes extraId (sent on as a decimal string) and
     * extraLong2 becomes fatherId.
     */
    public void setPageParams(int types, long extraLong, long extraLong2) {
        this.fromPageId = types;
        this.extraId = extraLong;
        this.fatherId = extraLong2;
    }

    @Override
    public void onProgressDetail(DownloadTask task, long downloadSize, long fileTotalSize) {
        int percent = CommonUtils.calcPercentInt(downloadSize, fileTotalSize);
        long appId;
        // The app id registered by the page wins; otherwise task.sourceId is parsed, and
        // Long.parseLong throws NumberFormatException if it is not numeric.
        if (appIds != null && appIds.size() > 0 && appIds.containsKey(task.packageName)) {
            appId = appIds.get(task.packageName);
        } else {
            appId = Long.parseLong(task.sourceId);
        }
        int state = task.state;
        // States 1 and 2 are both reported to the page as 1
        switch (task.state) {
            case 1:
            case 2:
                state = 1;
                break;
            default:
                break;
        }
        notifyProgress(appId, percent, state);
    }

    /**
     * Uses the same id lookup and state folding as onProgressDetail, but takes progress from the
     * task instead of from byte counts.
     */
    @Override
    public void onFailed(DownloadTask task, DownloadException reason) {
        long appId;
        if (appIds != null && appIds.size() > 0 && appIds.containsKey(task.packageName)) {
            appId = appIds.get(task.packageName);
        } else {
            appId = Long.parseLong(task.sourceId);
        }
        int state = task.state;
        switch (task.state) {
            case 1:
            case 2:
                state = 1;
                break;
            default:
                break;
        }
        notifyProgress(appId, CommonUtils.getDownloadProgress(task), state);
    }

    @Override
    public void onPackageEvent(String pkg) {
        if (!appIds.containsKey(pkg)) {
            return;
        }
        long appId = appIds.get(pkg);
        boolean isInstalled = PackageUtils.isPackageInstalled(pkg);
        notifyProgress(appId, isInstalled ? 100 : 0, isInstalled ? 8 : 0);
    }

    @Override
    public void onNetworkState(int state) {
        if (appIds == null || appIds.size() <= 0) {
            return;
        }
        Context context = App.getInstance().getApplicationContext();
        for (String pkg : appIds.keySet()) {
            long appId = appIds.get(pkg);
            int percent = 0;
            DownloadTask task = DownloadTask.findByPackageAndType(context, 0, pkg);
            if (task != null) {
                percent = CommonUtils.getDownloadProgress(task);
            }
            notifyProgress(appId, percent, NetworkStateHelper.getInstance().isNetworkConnected() ? 1 : 5);
        }
    }

    @JavascriptInterface
    public void downloadApp(long appId, String pkg, String url, String name, String icon) {
        Context context = App.getInstance().getApplicationContext();
        if (!canDownload(appId, pkg)) {
            return;
        }
        DownloadTask task = DownloadTask.findByPackageAndType(context, 0, pkg);
        if (task != null) {
            DownloadService.restartTask(this.context, 0, task);
            notifyProgress(appId, CommonUtils.getDownloadProgress(task), 1);
            return;
        }
        Map<String, Object> value = new HashMap<>();
        value.put("openType", 2);
        value.put("appId", appId);
        value.put("name", name);
        value.put("packageName", pkg);
        value.put("downloadUrl", url);
        value.put("imgUrl", icon);
        String jsonStr = JsonUtil.mapToJsonString(value);
        // If JSON serialization yields nothing, the request is dropped without sending any update.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        BaseInfo info = new BaseInfo().parse(jsonStr);
        info.setFatherId(fatherId);
        info.setDownCurrentPageId(900L);
        info.setDownFromPageId(fromPageId);
        info.setDownExtraId(extraId + "");
        task = DownloadTask.fromDownloadInfo(info);
        task.doiType = 0;
        task.state = 1;
        if (task != null) {
            appIds.put(pkg, appId);
            DownloadService.enqueueTask(this.context, 0, task);
            notifyProgress(appId, CommonUtils.getDownloadProgress(task), 1);
        }
    }

    @JavascriptInterface
    public void downloadApp(long appId, String pkg, String url, String name, String icon, String versionName, int vcode, String md5) {
        Context context = App.getInstance().getApplicationContext();
        if (!canDownload(appId, pkg)) {
            return;
        }
        DownloadTask task = DownloadTask.findByPackageAndType(context, 0, pkg);
        if (task != null) {
            DownloadService.restartTask(this.context, 0, task);
            notifyProgress(appId, CommonUtils.getDownloadProgress(task), 1);
            return;
        }
        Map<String, Object> value = new HashMap<>();
        value.put("openType", 2);
        value.put("appId", appId);
        value.put("name", name);
        value.put("packageName", pkg);
        value.put("downloadUrl", url);
        value.put("imgUrl", icon);
        value.put("versionName", versionName);
        value.put("version", vcode);
        value.put("crc", md5);
        String jsonStr = JsonUtil.mapToJsonString(value);
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        BaseInfo info = new BaseInfo().parse(jsonStr);
        info.setFatherId(fatherId);
        info.setDownCurrentPageId(900L);
        info.setDownFromPageId(fromPageId);
        info.setDownExtraId(extraId + "");
        task = DownloadTask.fromDownloadInfo(info);
        task.doiType = 0;
        task.state = 1;
        if (task != null) {
            appIds.put(pkg, appId);
            DownloadService.enqueueTask(this.context, 0, task);
            notifyProgress(appId, CommonUtils.getDownloadProgress(task), 1);
        }
    }

    @JavascriptInterface
    public int getDownloadprogress(String pkg) {
        int progress = 0;
        DownloadTask task = DownloadTask.findByPackageAndType(App.getInstance(), 0, pkg);
        if (task != null) {
            progress = CommonUtils.getDownloadProgress(task);
            if (progress == 0 && task.state >= 6) {
                progress = 100;
            }
        }
        return progress;
    }


    @JavascriptInterface
    public String getInitAppState(String params) {
        if (TextUtils.isEmpty(params)) {
            return "";
        }
        JSONObject json = JsonUtil.parseJsonObject(params);
        if (json == null) {
            return "";
        }
        String result = "";
        JSONArray pkgs = JsonUtil.getJsonArray(json, "pkgs");
        if (pkgs != null && pkgs.size() > 0) {
            Context context = App.getInstance().getApplicationContext();
            JSONArray retPkgArray = new JSONArray();
            JSONObject retRoot = new JSONObject();
            for (int i = 0; i < pkgs.size(); ++i) {
                JSONObject pkg = pkgs.getJSONObject(i);
                if (pkg == null) {
                    continue;
                }
                String pkgName = JsonUtil.getString(pkg, "pkg");
                if (TextUtils.isEmpty(pkgName)) {
                    continue;
                }
                DownloadTask task = DownloadTask.findByPackageAndType(context, 0, pkgName);
                // Without a task, state and progress come only from the install check: 8 and 100,
                // or 0 and 0.
                if (task == null) {
                    boolean isInstalled = PackageUtils.isPackageInstalled(pkgName);
                    pkg.put("state", isInstalled ? 8 : 0);
                    pkg.put("progress", isInstalled ? 100 : 0);
                } else {
                    pkg.put("state", task.state);
                    pkg.put("progress", CommonUtils.getDownloadProgress(task));
                    // Registers the task's package under its parsed sourceId so later events reach
                    // the page with that id; a non-numeric sourceId throws here.
                    appIds.put(task.packageName, Long.parseLong(task.sourceId));
                }
                retPkgArray.add(pkg);
            }
            retRoot.put("pkgs", retPkgArray);
            result = retRoot.toString();
        }
        notifyProgress(0, 0, 0);
        return result;
    }

    @JavascriptInterface
    public void goonDownloadTask(long appId, String pkg) {
        Context context = App.getInstance().getApplicationContext();
        if (!canDownload(appId, pkg)) {
            return;
        }
        DownloadTask task = DownloadTask.findByPackageAndType(context, 0, pkg);
        if (task != null) {
            DownloadTaskManager.getInstance(context).prepareTask(task);
            notifyProgress(appId, CommonUtils.getDownloadProgress(task), 1);
        }
    }

    @JavascriptInterface
    public void installApp(long appId, String pkg) {
        installApp(pkg);
    }

    @JavascriptInterface
    public void installApp(String pkg) {
        Context context = App.getInstance().getApplicationContext();
        DownloadTask task = DownloadTask.findByPackageAndType(App.getInstance(), 0, pkg);
        if (task != null) {
            String path = StorageUtils.getDownloadFilePath(context, task);
            if (!TextUtils.isEmpty(path)) {
                PackageUtils.installApk("", path);
            }
        }
    }

    @JavascriptInterface
    public boolean isDownloadedPkg(String pkg) {
        DownloadTask task = DownloadTask.findByPackageAndType(App.getInstance(), 0, pkg);
        return (task != null && task.state >= 6);
    }

    @JavascriptInterface
    public boolean isIntalledPkg(String pkg) {
        return PackageUtils.isPackageInstalled(pkg);
    }

    @JavascriptInterface
    public void openApp(long appId, String pkg, String name) {
        if (!TextUtils.isEmpty(pkg) && PackageUtils.isPackageInstalled(pkg)) {
            CommonUtils.launchApp(pkg);
        } else {
            if (appId <= 0) {
                return;
            }
            Map<String, Object> value = new HashMap<>();
            value.put("openType", 2);
            value.put("appId", appId);
            value.put("name", name);
            value.put("packageName", pkg);
            String jsonStr = JsonUtil.mapToJsonString(value);
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            BaseInfo info = new BaseInfo().parse(jsonStr);
            info.setFatherId(fatherId);
            info.setDownCurrentPageId(900L);
            info.setDownFromPageId(fromPageId);
            info.setDownExtraId(extraId + "");
            ItemClickRouter.routeItemClick(null, info, 900);
        }
    }

    @JavascriptInterface
    public void openApp(long appId, String pkg, String name, long param1) {
        openApp(appId, pkg, name);
    }

    @JavascriptInterface
    public void openApp(long appId, String pkg, String name, long param1, int param2) {
        openApp(appId, pkg, name);
    }

    @JavascriptInterface
    public void pauseDownLoadTask(long appId, String pkg) {
        Context context = App.getInstance().getApplicationContext();
        DownloadTask task = DownloadTask.findByPackageAndType(context, 0, pkg);
        if (task != null) {
            DownloadTaskManager.getInstance(context).cancel(task);
        }
    }

}
