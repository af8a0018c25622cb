/*
 * Turns clicks on cloud list items into download, install or launch actions, and keeps each item's
 * download button label in step with the stored download tasks. One process-wide instance
 * registers a single listener with the download manager. The listener's callbacks post the task to
 * a handler, which keeps only the latest pending update per package and passes a percent string
 * and a state to the SDK's progress notification. Click handling and button binding both look up
 * stored tasks by the item's url3 value and branch on the first task's state. When no task exists,
 * they fall back to installed-package checks. The context given to the first getInstance call is
 * the one kept for task queries and notifications.
 */
package com.sdk.cloud.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalrarel.gamebridge.sdk.IPlaySDK;
import com.sdk.cloud.CloudSdk;
import com.sdk.cloud.PlayerResources;
import com.sdk.cloud.model.CloudItem;
import com.sdk.cloud.widgets.DownloadView;
import com.sdk.lib.download.DownloadException;
import com.sdk.lib.download.DownloadListener;
import com.sdk.lib.download.DownloadManager;
import com.sdk.lib.download.DownloadService2;
import com.sdk.lib.download.DownloadTask;
import com.sdk.lib.download.storage.ApkInstaller;
import com.sdk.lib.download.storage.StorageManager;
import com.sdk.lib.network.NetworkUtil;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.adapter.BaseRecyclerAdapter;
import com.sdk.lib.util.StorageUtils;

import java.util.ArrayList;

/**
 * 列表项下载点击与按钮状态处理
 */
public class DownloadHelper {

    /**
     * Volatile, so the double-checked lazy creation in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile DownloadHelper instance;
    private TaskListener taskListener;
    /**
     * Holds the context from the first getInstance call; later callers' contexts are not stored,
     * and task lookups below use this one rather than the method argument.
     */
    private Context context;
    private ProgressHandler progressHandler;

    /**
     * Creating the handler here binds it to the calling thread's Looper, so the first getInstance
     * call must run on a thread that has one, such as the main thread. Because the constructor
     * runs once, the listener is registered once per process.
     */
    private DownloadHelper(Context context) {
        this.context = context;
        progressHandler = new ProgressHandler();
        taskListener = new TaskListener();
        DownloadManager.getInstance(context).addObserver(taskListener);
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two racing
     * first callers from both constructing one.
     */
    public static DownloadHelper getInstance(Context context) {
        if (null == instance) {
            synchronized (DownloadHelper.class) {
                if (null == instance) {
                    instance = new DownloadHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Passes download callbacks on to the progress handler. Finish and both progress callbacks
     * force state 3 onto the task before posting, error and cancel post the task with its state
     * unchanged, and start, pause and connection changes are ignored.
     */
    class TaskListener implements DownloadListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish(DownloadTask task) {
            // Null tasks are dropped here because updateProgress reads task.packageName.
            if (task == null) {
                return;
            }
            task.state = 3;
            progressHandler.updateProgress(task);
        }

        @Override
        public void onProgress(DownloadTask task, long bytes) {
            if (task == null) {
                return;
            }
            task.state = 3;
            progressHandler.updateProgress(task);
        }

        @Override
        public void onProgressRange(DownloadTask task, long bytes, long bytesTotal) {
            if (task == null) {
                return;
            }
            task.state = 3;
            progressHandler.updateProgress(task);
        }

        @Override
        public void onError(DownloadTask task, DownloadException e) {
            if (task == null) {
                return;
            }
            progressHandler.updateProgress(task);
        }

        @Override
        public void onConnectionChanged(boolean connected) {

        }

        @Override
        public void onPause(DownloadTask task) {

        }

        @Override
        public void onCancel(DownloadTask task) {
            if (task == null) {
                return;
            }
            progressHandler.updateProgress(task);
        }

    }

    class ProgressHandler extends Handler {

        public ProgressHandler() {
            super();
        }

        public void updateProgress(DownloadTask task) {
            // At most one update is pending per package. A newer task replaces an undelivered one
            // for the same package, so a burst of progress collapses into the latest.
            String key = String.valueOf(task.packageName).intern();
            // removeMessages matches the object by identity, which is why the key is interned. Two
            // progress calls for the same package before delivery share one interned string, so
            // the first message is removed and only the second is delivered. A null package name
            // becomes the key "null".
            removeMessages(1, key);
            Message msg = obtainMessage(1, key);
            Bundle b = msg.getData();
            // The task travels as a Parcelable in the message's data bundle, and handleMessage
            // reads it back under the same "task" key.
            b.putParcelable("task", task);
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg != null && msg.getData() != null) {
                        DownloadTask task = msg.getData().getParcelable("task");
                        if (task != null) {
                            // The percent is computed from lastModified over totalSize; a percent
                            // p is sent as the text "p%" together with the state the listener set.
                            CloudSdk.getInstance().notifyProgress(context, task.packageName,
                                    StorageManager.percent(task.lastModified, task.totalSize) + "%", task.state);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Without a host app's manager, the SDK's own download list (-6002) is opened, from page ret.
     */
    public void onCancel(Context context, int ret) {
        if (!CloudSdk.getInstance().isInitialized()) return;
        Intent intent = new Intent().setClassName(context, IPlaySDK.PLAY_SDK_MAIN_ENTER);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an activity.
        intent.putExtra("type", -6002).putExtra("from", ret).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Empty body: calls to this and the next two callbacks have no effect here.
     */
    public void onAction(Context context, int adId, int actionType, String displayName, String url) {

    }

    public void onActionDetail(Context context, int adId, int actionType, String displayName, String url3,
                               String url4) {

    }

    public void onMessage(Context context, int what, String msg) {

    }

    /**
     * 处理列表项点击
     *
     */
    public void handleItemClick(Context context, ListItem listItem) {
        if (listItem == null) {
            return;
        }
        try {
            // A list item that is not a CloudItem throws ClassCastException here, which is caught
            // below, so such a click only prints a stack trace.
            CloudItem item = (CloudItem) listItem;
            processTask(context, item);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 处理item下载按钮
     *
     */
    public void bindDownloadView(Context context, ListItem listItem, DownloadView downloadView,
                                 BaseRecyclerAdapter mAdapter) {
        try {
            // Only CloudItem rows get a label; invalidate redraws the view after its text has
            // changed.
            if (listItem != null && listItem instanceof CloudItem) {
                CloudItem item = (CloudItem) listItem;
                updateButtonText(context, item, downloadView);
                downloadView.invalidate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始下载或者打开处理
     *
     * @param context
     * @param listItem
     */
    private void processTask(Context context, CloudItem listItem) {
        // Tasks are looked up by url3, which the installer checks below also use as the package
        // name. Only the first matching task is examined.
        ArrayList<DownloadTask> tasks = DownloadTask.queryByPackage(this.context, listItem.getUrl3());
        if (tasks != null && tasks.size() > 0) {
            DownloadTask entry = tasks.get(0);
            if (entry.state == 7) {
                showToast(context, context.getResources().getString(
                        PlayerResources.ResString.string_fpsdk_hint_installing, listItem.getUserAgent()));
                return;
            }
            switch (entry.state) {
                // State 5 records position 3 and the current percent as payload, then breaks out
                // of the switch. The task therefore still goes through handleDownloadClick's
                // installed, storage and network checks before it is enqueued again.
                case 5:
                    listItem.setPosition(3);
                    listItem.setPayload("" + StorageManager.percent(entry.lastModified, entry.totalSize));
                    break;
                case 6:
                    ApkInstaller.installTask(context, entry);
                    return;
                case 7:
                    showToast(context, context.getResources().getString(
                            PlayerResources.ResString.string_fpsdk_hint_installing, listItem.getCode()));
                    return;
                // For any other state, an installed package is opened with position 8; otherwise
                // position 5 is set and the existing task is updated rather than enqueued.
                default:
                    if (ApkInstaller.isPackageInstalled(context, listItem.getUrl3())) {
                        listItem.setPosition(8);
                        ApkInstaller.openOrLaunch(context, 0, listItem.getUrl3(), (int) listItem.getId(), listItem.getAppName());
                        return;
                    }
                    listItem.setPosition(5);
                    DownloadService2.updateTask(this.context, 0, DownloadTask.fromTaskInfo(listItem));
                    return;
            }
        }
        // Reached when there is no stored task, or when the first task's state is 5.
        handleDownloadClick(context, listItem);
    }

    private void handleDownloadClick(Context context, CloudItem listItem) {
        try {
            // getCount is passed as the version to compare. When the installer reports that
            // version installed, the app is launched and no download starts.
            boolean installed = ApkInstaller.isVersionInstalled(context, listItem.getUrl3(),
                    listItem.getCount());
            if (installed) {
                // 2 如果当前版本已经安装 直接打开
                ApkInstaller.launchOrInstall(context, listItem.getUrl3());
                return;
            }
            // The checks run in order: installed version, storage, then network. The first one
            // that fails shows its toast and stops the click.
            if (!StorageUtils.isSdcardAvailable()) {
                showToastRes(context, PlayerResources.ResString.string_fpsdk_hint_sdcard_notavailable);
                return;
            }
            // 4 如果没网络
            boolean isConnected = NetworkUtil.getInstance(context).isConnected();
            if (!isConnected) {
                showToastRes(context, PlayerResources.ResString.string_fpsdk_hint_nonet);
                return;
            }
            // 5 其他情况，开始下载
            startDownload(context, listItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startDownload(Context context, CloudItem listItem) {
        // The "downloading" toast shows only for items whose slot is 0; the task is enqueued
        // either way and the position becomes 3.
        if (listItem.getSlot() == 0) {
            showToastRes(context, PlayerResources.ResString.string_fpsdk_hint_downloading);
        }
        DownloadService2.enqueueTask(context, 0, DownloadTask.fromTaskInfo(listItem));
        listItem.setPosition(3);
    }

    /**
     * Picks the button label from the first stored task, or, when there is none, from the
     * installed version.
     */
    private void updateButtonText(Context context, CloudItem listItem, DownloadView downloadView) {
        if (downloadView == null) {
            return;
        }
        try {
            ArrayList<DownloadTask> tasks = DownloadTask.queryByPackage(this.context, listItem.getUrl3());
            int stringApp;
            if (tasks != null && tasks.size() > 0) {
                DownloadTask entry = tasks.get(0);
                // A task in state 7 leaves the current label untouched.
                if (entry.state == 7) {
                    return;
                }
                // An installed package shows the open label whatever the task state is, which is
                // why this check comes before the switch.
                if (ApkInstaller.isPackageInstalled(context, listItem.getUrl3())) {
                    downloadView.setText(PlayerResources.ResString.string_fpsdk_title_download_open);
                    return;
                }
                switch (entry.state) {
                    case 5:
                        stringApp = PlayerResources.ResString.string_fpsdk_title_download_goon;
                        break;
                    case 6:
                        stringApp = PlayerResources.ResString.string_fpsdk_title_download_install;
                        break;
                    case 7:
                        downloadView.setText(PlayerResources.ResString.string_fpsdk_title_download_installing);
                        return;
                    case 8:
                        stringApp = PlayerResources.ResString.string_fpsdk_title_download_open;
                        break;
                    // Other states show the payload that processTask stored, or "0%" when it is
                    // empty.
                    default:
                        downloadView
                                .setText(TextUtils
                                        .isEmpty(listItem.getPayload()) ? "0%"
                                        : listItem.getPayload());
                        return;
                }

            } else {
                // 没有下载记录时按已安装版本决定按钮文字
                int versionCode = ApkInstaller.getInstalledVersionCode(context, listItem.getUrl3());
                // Example: installed versionCode 10 with getCount 12 gives the update label. A
                // versionCode of 12, or 0, falls through to the installed check, which picks open
                // or download.
                if (versionCode > 0 && versionCode < listItem.getCount()) {
                    stringApp = PlayerResources.ResString.string_fpsdk_title_download_update;
                } else {
                    if (ApkInstaller.isPackageInstalled(context, listItem.getUrl3())) {
                        stringApp = PlayerResources.ResString.string_fpsdk_title_download_open;
                    } else {
                        stringApp = PlayerResources.ResString.string_fpsdk_title_download_download;
                    }
                }

            }
            downloadView.setText(stringApp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both toast helpers use the long duration.
     */
    public void showToast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }

    public void showToastRes(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

}
