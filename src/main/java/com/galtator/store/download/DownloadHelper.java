/*
 * Connects the store's download buttons, progress bars and list rows to the SDK download service
 * and keeps the labels in step with the saved download tasks. onDownloadClick reads the stored
 * task for a package, copies its state and URL onto the app info, then pauses, restarts,
 * re-queues, installs or launches based on that state. bindProgress and bindState turn a
 * BaseInfo's download state into progress and label text. When the row has no state yet, they fall
 * back to the stored task or the installed-package check. A shared static map of registered
 * listeners receives the release and package added/removed/replaced callbacks.
 */
package com.galtator.store.download;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ddmnq.store.R;
import com.dalrarel.sdk.download.DownloadListener;
import com.dalrarel.sdk.download.DownloadService;
import com.dalrarel.sdk.download.DownloadTask;
import com.dalrarel.sdk.install.StorageUtils;
import com.dalrarel.sdk.model.AppInfoSource;
import com.galtator.store.App;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.bean.AppInfo;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.api.NetworkStateHelper;
import com.galtator.store.helper.CommonUtils;
import com.galtator.store.helper.PackageUtils;
import com.galtator.store.helper.PermissionHelper;
import com.galtator.store.service.CommonService;
import com.galtator.store.support.SnackbarHelper;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadHelper {
    /**
     * Keys are the registered listeners; the String value is stored on add but nothing here reads
     * it. ConcurrentHashMap lets the notify loops iterate keySet while other code adds or removes
     * listeners, without a ConcurrentModificationException.
     */
    private static ConcurrentHashMap<DownloadListener, String> listeners = new ConcurrentHashMap<>();

    /**
     * Only BaseListAdapter listeners get release(); every other listener is just dropped when the
     * map is cleared afterwards.
     */
    public static void releaseListeners() {
        for (DownloadListener listener : listeners.keySet()) {
            if (listener != null) {
                if (listener instanceof BaseListAdapter) {
                    ((BaseListAdapter) listener).release();
                }
            }
        }
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Checks run in order, and each one ends the click early: the storage permission, then a null
     * appInfo, then network connectivity. The permission check comes before the null check, so a
     * null appInfo can still trigger the permission prompt and toast.
     */
    public static void onDownloadClick(View view, AppInfoSource appInfo) {
        String appName;
        boolean isUpgradeApp;
        PermissionHelper permissionHelper = new PermissionHelper(view != null ? view.getContext() : App.getInstance());
        // A true result means the click is abandoned with a long toast; the permission request
        // itself is handled by PermissionHelper.
        if (permissionHelper.requestStoragePermissions()) {
            Toast.makeText(App.getInstance(), "您已经拒绝读取内存卡权限申请，请先往设置中开启", Toast.LENGTH_LONG).show();
            return;
        }
        if (appInfo == null) {
            return;
        }
        if (!NetworkStateHelper.getInstance().isNetworkConnected()) {
            SnackbarHelper.show(view, R.string.netstate_unconnect);
            return;
        }
        Context applicationContext = App.getInstance();
        // Looks up the stored task of type 0 for the package, so the switch below acts on
        // persisted state rather than only on the in-memory row.
        DownloadTask downloadTask = DownloadTask.findByPackageAndType(applicationContext, 0, appInfo.getDownPackageName());
        // The negated OR runs the body only when a task exists, its URL is non-null, that URL
        // differs from appInfo's, and the stored row update returns a positive count. Example:
        // stored URL "u1", new URL "u2", update returns 1, so the task becomes state 2 with "u2"
        // and falls into the delete-and-restart branch.
        if (!(downloadTask == null || appInfo == null || downloadTask.downloadUrl == null || appInfo.getDownApkUrl().equals(downloadTask.downloadUrl)
                || downloadTask.updateDownloadState(applicationContext, 2, appInfo.getDownSize(), appInfo.getDownApkUrl()) <= 0)) {
            downloadTask.state = 2;
            downloadTask.downloadUrl = appInfo.getDownApkUrl();
        }
        // The stored task wins: its state and URL overwrite whatever the row held.
        if (downloadTask != null) {
            appInfo.setDownState(downloadTask.state);
            appInfo.setDownApkUrl(downloadTask.downloadUrl);
        }
        switch (appInfo.getDownState()) {
            case 1:
            case 3:
                // Ignore repeated clicks within 800 ms
                if ((System.currentTimeMillis() - appInfo.getPreTime()) >= 800L) {
                    // Break rather than return, so the click time is stamped below and the 800 ms
                    // guard applies to the next click.
                    DownloadService.pauseTask(applicationContext, 0, DownloadTask.fromDownloadInfo(appInfo));
                    break;
                } else {
                    // A fast repeat click returns without stamping preTime. Example: preTime 1000,
                    // now 1500, a gap of 500 < 800, so it is ignored and the window stays anchored
                    // at 1000.
                    return;
                }
            case 2:
                // The partial file is found through the stored URL, which was just copied from the
                // task, and both the file and the task record are removed before retrying.
                File file = new File(StorageUtils.getDownloadPath(applicationContext, appInfo.getDownApkUrl()));
                CommonUtils.deleteFile(file.getPath());
                DownloadTask.delete2(applicationContext, downloadTask);
                appInfo.setDownState(0);
                // Recurses with state 0, so permission, network and task lookup all run again. If
                // the lookup finds no task, the default branch enqueues a fresh download.
                onDownloadClick(view, appInfo);
                return;
            case 5:
                if (NetworkStateHelper.getInstance().isMobileConnected()) {
                    SnackbarHelper.show(view, R.string.netstate_mobile);
                }
                // Ignore repeated clicks within 800 ms
                if ((System.currentTimeMillis() - appInfo.getPreTime()) >= 800L) {
                    DownloadService.restartTask(applicationContext, 0, DownloadTask.fromDownloadInfo(appInfo));
                    break;
                } else {
                    return;
                }
            case 6:
                // Install and the no-op state 7 both return without stamping preTime, so they are
                // not debounced.
                com.dalrarel.sdk.install.PackageUtils.install(applicationContext.getApplicationContext(), DownloadTask.fromDownloadInfo(appInfo));
                return;
            case 7:
                return;
            default:
                // Both branches pick the same package name and differ only in the upgrade flag.
                if (AppInfo.isUpadteApp(appInfo) || CommonUtils.isUpdateAvailable(appInfo.getDownPackageName(), appInfo.getDownVersionCode())) {
                    appName = appInfo.getDownPackageName();
                    isUpgradeApp = true;
                } else {
                    appName = appInfo.getDownPackageName();
                    isUpgradeApp = false;
                }
                // An upgrade is enqueued even when the package is installed; a plain installed
                // package is launched instead.
                if (!com.dalrarel.sdk.install.PackageUtils.isPackageInstalled(applicationContext, appName) || isUpgradeApp) {
                    if (isUpgradeApp) {
                        // Marks the task as an upgrade (doi type 5) before it is built from
                        // appInfo, so the enqueued task carries it.
                        appInfo.setDownDoiType(5);
                    }
                    if (NetworkStateHelper.getInstance().isMobileConnected()) {
                        SnackbarHelper.show(view, R.string.netstate_mobile);
                    } else {
                        SnackbarHelper.show(view, R.string.prompt_add_down);
                    }
                    // The snackbar appears before enqueueing: a mobile-network notice takes the
                    // place of the "added" prompt.
                    DownloadService.enqueueTask(applicationContext, 0, DownloadTask.fromDownloadInfo(appInfo));
                    break;
                } else {
                    com.dalrarel.sdk.install.PackageUtils.launch(applicationContext, appInfo.getDownType(), appInfo.getDownPackageName(), (int) appInfo.getDownPageId(), appInfo.getDownsId() + "");
                    break;
                }
        }
        // Reached only from the pause, restart, enqueue and launch paths; this is the timestamp
        // the 800 ms guards compare against.
        appInfo.setPreTime(System.currentTimeMillis());
    }

    /**
     * Writes a label for the stored task's state into textView. Both arguments must be non-null,
     * or nothing happens. Used by bindState when the row itself has no known state.
     */
    private static void setTaskStateText(DownloadTask downloadTask, TextView textView) {
        if (downloadTask != null && textView != null) {
            Context context = App.getInstance();
            String str;
            switch (downloadTask.state) {
                case 1:
                    str = context.getString(R.string.download_watting);
                    break;
                case 2:
                    str = context.getString(R.string.download_retry);
                    break;
                case 5:
                    str = context.getString(R.string.download_goon);
                    break;
                case 6:
                    // If the installed version already meets the task's version code, the label
                    // reads open instead of install. A "game_apk_added" action with the package
                    // name is also sent to CommonService, and the method returns early.
                    if (PackageUtils.isVersionAtLeast(downloadTask.packageName, downloadTask.versionCode)) {
                        textView.setText(context.getString(R.string.download_open));
                        Bundle bundle = new Bundle();
                        bundle.putString("pkg", downloadTask.packageName);
                        CommonService.startActionWithExtras(context, "game_apk_added", bundle);
                        return;
                    }
                    str = context.getString(R.string.download_install);
                    break;
                case 7:
                    str = context.getString(R.string.download_installing);
                    break;
                case 8:
                    str = context.getString(R.string.download_open);
                    break;
                case 3:
                    // For state 3 the on-disk file length replaces the task's downloadedSize, so
                    // the percentage reflects bytes actually written. This changes the task object
                    // the caller passed in.
                    File file = new File(StorageUtils.getDownloadPath(App.getInstance().getApplicationContext(), downloadTask.downloadUrl));
                    if (file.exists()) {
                        downloadTask.downloadedSize = file.length();
                    }
                    // Example: downloadedSize 250, totalSize 1000 gives the percentage from
                    // calcPercent plus a "%" suffix.
                    str = CommonUtils.calcPercent(downloadTask.downloadedSize, downloadTask.totalSize) + "%";
                    break;
                default:
                    str = context.getString(R.string.download_download);
                    break;
            }
            textView.setText(str);
        }
    }

    public static void removeListener(DownloadListener downloadListener) {
        // Removing an unregistered listener does nothing.
        if (listeners.containsKey(downloadListener)) {
            listeners.remove(downloadListener);
        }
    }

    public static void addListener(DownloadListener downloadListener, String str) {
        // The first registration wins: adding the same listener again keeps its original string.
        // The check and put are separate steps, not one atomic operation.
        if (!listeners.containsKey(downloadListener)) {
            listeners.put(downloadListener, str);
        }
    }

    /**
     * Renders a row's progress bar, size text and status text from baseInfo's down state. Nothing
     * happens unless baseInfo and the status view are non-null.
     */
    public static void bindProgress(BaseInfo baseInfo, ProgressBar progressBar, TextView downloadSizeTextView, TextView downloadStatusTextView, BaseListAdapter baseListAdapter) {
        float downloadProgress;
        if (baseInfo != null && downloadStatusTextView != null) {
            Context context = App.getInstance();
            // Resets to 0 of 100 first, so every early return below leaves an empty bar.
            progressBar.setProgress(0);
            progressBar.setMax(100);
            // Only the default branch reads this flag, to choose between the update and open
            // labels for installed packages.
            boolean isUpdate = (AppInfo.isUpadteApp(baseInfo) || CommonUtils.isUpdateAvailable(baseInfo.getPackageName(), baseInfo.getVersionCode())) ? true : false;
            switch (baseInfo.getDownState()) {
                case 1:
                    downloadStatusTextView.setText(context.getString(R.string.download_watting));
                    String waitingProgress = baseInfo.getDownloadProgress();
                    if (!TextUtils.isEmpty(waitingProgress)) {
                        // The progress string is a percentage such as "42.5%". With the "%"
                        // stripped it parses to 42.5 and falls through to the shared size and bar
                        // update at the end.
                        downloadProgress = Float.valueOf(waitingProgress.replace("%", ""));
                        break;
                    } else {
                        return;
                    }
                case 2:
                    downloadStatusTextView.setText(context.getString(R.string.download_retry));
                    String retryProgress = baseInfo.getDownloadProgress();
                    if (!TextUtils.isEmpty(retryProgress)) {
                        downloadProgress = Float.valueOf(retryProgress.replace("%", ""));
                        break;
                    } else {
                        return;
                    }
                case 3:
                    String downloadingProgress = baseInfo.getDownloadProgress();
                    if (!TextUtils.isEmpty(downloadingProgress)) {
                        float floatValue = Float.valueOf(downloadingProgress.replace("%", ""));
                        // Example: size 2000000 at 42.5% formats 850000 bytes; the bar gets (int)
                        // 42.5 = 42.
                        downloadSizeTextView.setText(CommonUtils.formatBinarySize((baseInfo.getSize() * floatValue) / 100.0f));
                        progressBar.setProgress((int) floatValue);
                        // In state 3 the status view shows the download_pause string, and this
                        // branch returns without reaching the shared update at the end.
                        downloadStatusTextView.setText(R.string.download_pause);
                        return;
                    }
                    return;
                case 5:
                    downloadStatusTextView.setText(context.getString(R.string.download_goon));
                    String pausedProgress = baseInfo.getDownloadProgress();
                    if (!TextUtils.isEmpty(pausedProgress)) {
                        downloadProgress = Float.valueOf(pausedProgress.replace("%", ""));
                        break;
                    } else {
                        return;
                    }
                case 6:
                    downloadStatusTextView.setText(context.getString(R.string.download_install));
                    return;
                case 7:
                    downloadStatusTextView.setText(context.getString(R.string.download_installing));
                    return;
                case 8:
                    downloadStatusTextView.setText(context.getString(R.string.download_open));
                    return;
                default:
                    // With no known state on the row, the stored task is consulted. If one exists,
                    // its state is copied in, pushed to the adapter and rendered by a recursive
                    // call.
                    DownloadTask downloadTask = DownloadTask.findByPackageAndType(context, 0, baseInfo.getPackageName());
                    if (downloadTask != null) {
                        baseInfo.setDownState(downloadTask.state);
                        if (baseListAdapter != null) {
                            int position = baseListAdapter.indexOfItem(baseInfo);
                            // Only positions found in the adapter are pushed back to it.
                            if (position >= 0) {
                                baseListAdapter.setItem(position, baseInfo);
                            }
                        }
                        // The recursion renders through whichever case the copied state matches.
                        bindProgress(baseInfo, progressBar, downloadSizeTextView, downloadStatusTextView, baseListAdapter);
                        return;
                    }
                    String packageName = baseInfo.getPackageName();
                    boolean installed = PackageUtils.isInstalled(packageName);
                    if (installed) {
                        if (isUpdate) {
                            downloadStatusTextView.setText(context.getString(R.string.download_update));
                            return;
                        } else {
                            downloadStatusTextView.setText(context.getString(R.string.download_open));
                            // State -1 records that the app is installed and current, so later
                            // binds take the same default path.
                            baseInfo.setDownState(-1);
                            return;
                        }
                    }
                    downloadStatusTextView.setText(context.getString(R.string.download_download));
                    return;
            }
            // Shared tail for states 1, 2 and 5: the size shown is the same fraction of the total
            // size as the parsed percentage.
            downloadSizeTextView.setText(CommonUtils.formatBinarySize((baseInfo.getSize() * downloadProgress) / 100.0f));
            progressBar.setProgress((int) downloadProgress);
        }
    }

    /**
     * Label-only counterpart of bindProgress: it writes one status string and may update
     * baseInfo's state and the adapter row.
     */
    public static void bindState(BaseInfo baseInfo, TextView textView, BaseListAdapter baseListAdapter) {
        if (baseInfo != null && textView != null) {
            String str;
            Context context = App.getInstance();
            boolean isUpdate = (AppInfo.isUpadteApp(baseInfo) || CommonUtils.isUpdateAvailable(baseInfo.getPackageName(), baseInfo.getVersionCode())) ? true : false;
            switch (baseInfo.getDownState()) {
                case 1:
                    str = context.getString(R.string.download_watting);
                    break;
                case 2:
                    str = context.getString(R.string.download_retry);
                    break;
                case 3:
                    // On an adapter whose page id is 303 the running label is left untouched.
                    // Elsewhere the raw progress string is shown, or "0%" when it is empty.
                    if (baseListAdapter == null || baseListAdapter.getPageId() != 303) {
                        String progressText = baseInfo.getDownloadProgress();
                        if (TextUtils.isEmpty(progressText)) {
                            str = "0%";
                            break;
                        } else {
                            str = progressText;
                            break;
                        }
                    } else {
                        return;
                    }
                case 5:
                    str = context.getString(R.string.download_goon);
                    break;
                case 6:
                    str = context.getString(R.string.download_install);
                    break;
                case 7:
                    str = context.getString(R.string.download_installing);
                    break;
                case 8:
                    str = context.getString(R.string.download_open);
                    break;
                default:
                    DownloadTask downloadTask = DownloadTask.findByPackageAndType(context, 0, baseInfo.getPackageName());
                    if (downloadTask != null) {
                        // setTaskStateText writes the label. The state copied to the row mirrors
                        // it: -1 when the task reached state 6 and the installed version already
                        // satisfies it, otherwise the task's own state.
                        setTaskStateText(downloadTask, textView);
                        if (downloadTask.state != 6 || !PackageUtils.isVersionAtLeast(downloadTask.packageName, downloadTask.versionCode)) {
                            baseInfo.setDownState(downloadTask.state);
                        } else {
                            baseInfo.setDownState(-1);
                        }
                        // The row is written back only if the adapter still holds this item; every
                        // path returns here because the label is already set.
                        if (baseListAdapter != null) {
                            int position = baseListAdapter.indexOfItem(baseInfo);
                            if (position >= 0) {
                                baseListAdapter.setItem(position, baseInfo);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    String packageName = baseInfo.getPackageName();
                    boolean installed = PackageUtils.isInstalled(packageName);
                    if (installed) {
                        if (isUpdate) {
                            textView.setText(context.getString(R.string.download_update));
                            return;
                        } else {
                            try {
                                // On page 303, installed and up-to-date apps keep their current
                                // text and state. An exception from the adapter check is
                                // swallowed, and the code falls through to the open label.
                                if (baseListAdapter != null && baseListAdapter.getPageId() != 0 && baseListAdapter.getPageId() == 303) {
                                    return;
                                }
                            } catch (Exception e) {
                            }
                            textView.setText(context.getString(R.string.download_open));
                            // Marks the row as installed and current, matching the -1 used in
                            // bindProgress.
                            baseInfo.setDownState(-1);
                            return;
                        }
                    }
                    str = context.getString(R.string.download_download);
                    break;
            }
            textView.setText(str);
        }
    }

    /**
     * Adapters receive the specific package callback. A DownloadListenerAdapter gets the generic
     * onPackageEvent for added, removed and replaced alike. Other listener types are skipped.
     */
    public static void notifyPackageAdded(String str) {
        // Iterates keys only; null entries are skipped.
        for (DownloadListener downloadListener : listeners.keySet()) {
            if (downloadListener != null) {
                if (downloadListener instanceof BaseListAdapter) {
                    ((BaseListAdapter) downloadListener).onPackageInstalled(str);
                } else if (downloadListener instanceof DownloadListenerAdapter) {
                    ((DownloadListenerAdapter) downloadListener).onPackageEvent(str);
                }
            }
        }
    }

    /**
     * Same dispatch as for added packages, but BaseListAdapter listeners get onPackageRemoved.
     */
    public static void notifyPackageRemoved(String str) {
        for (DownloadListener downloadListener : listeners.keySet()) {
            if (downloadListener != null) {
                if (downloadListener instanceof BaseListAdapter) {
                    ((BaseListAdapter) downloadListener).onPackageRemoved(str);
                } else if (downloadListener instanceof DownloadListenerAdapter) {
                    ((DownloadListenerAdapter) downloadListener).onPackageEvent(str);
                }
            }
        }
    }

    /**
     * Same dispatch again, with BaseListAdapter listeners getting onPackageUpdated.
     */
    public static void notifyPackageReplaced(String str) {
        for (DownloadListener downloadListener : listeners.keySet()) {
            if (downloadListener != null) {
                if (downloadListener instanceof BaseListAdapter) {
                    ((BaseListAdapter) downloadListener).onPackageUpdated(str);
                } else if (downloadListener instanceof DownloadListenerAdapter) {
                    ((DownloadListenerAdapter) downloadListener).onPackageEvent(str);
                }
            }
        }
    }
}
