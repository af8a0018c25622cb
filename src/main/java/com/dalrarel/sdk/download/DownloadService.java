/*
 * Background download service. Static helpers pack each request into an Intent, with an action
 * letter plus optional type, task and pkg extras, and start the service. onHandleIntent runs the
 * requests one at a time on the IntentService worker thread and hands them to the
 * DownloadTaskManager singleton. Enqueue, insert and restart requests are dropped unless the
 * network is connected and external storage is mounted. Package added and removed actions compare
 * the installed package with stored tasks and report through BroadcastSender.
 */
package com.dalrarel.sdk.download;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dalrarel.lib.network.NetworkMonitor;
import com.dalrarel.sdk.model.AppInfoSource;
import com.dalrarel.sdk.install.BroadcastSender;
import com.dalrarel.sdk.install.PackageUtils;
import com.dalrarel.sdk.install.StorageUtils;
import com.sdk.lib.util.ApkChecksum;
import com.sdk.lib.util.Md5Utils;

import java.util.ArrayList;

public class DownloadService extends IntentService {

	public DownloadService() {
		super("DownloadService");
	}

	public static void requestSync(Context context) {
		Intent intent = new Intent(context, DownloadService.class);
		// Action a makes the manager run addTask(null); no type extra is sent, so onHandleIntent
		// reads type as 0.
		intent.putExtra("action", "a");
		context.startService(intent);
	}

	public static void enqueueTask(Context context, int type, DownloadTask task) {
		ArrayList<DownloadTask> task_lst = new ArrayList<DownloadTask>();
		task_lst.add(task);
		enqueueTasks(context, type, task_lst);
	}

	public static void enqueueDownload(Context context, int type,
			String downloadUrl, String packageName) {
		enqueueNamedDownload(context, type, downloadUrl, null, packageName,
				null);
	}

	/**
	 * The type is not stored on the task here; onHandleIntent sets it from the type extra for
	 * every task of action b.
	 */
	public static void enqueueTaskDetails(Context context, int type,
			String packageName, String downloadUrl, String versionName,
			int versionCode, String iconUrl, String title) {

		DownloadTask task = new DownloadTask();
		task.packageName = packageName;
		task.downloadUrl = downloadUrl;
		task.versionName = versionName;
		task.versionCode = versionCode;
		task.imageUrl = iconUrl;
		task.title = title;

		DownloadService.enqueueTask(context, type, task);

	}

	/**
	 * Builds a task with state 0 and the current time. A null or empty title falls back to the
	 * file name taken from the URL. folderId must be empty or a decimal integer, because
	 * Integer.parseInt throws otherwise.
	 */
	public static void enqueueNamedDownload(Context context, int type,
			String downloadUrl, String folderId, String packageName,
			String title) {

		if (TextUtils.isEmpty(title)) {
			title = StorageUtils.getFileNameFromUrl(downloadUrl);
		}

		DownloadTask task = new DownloadTask();
		task.folderId = TextUtils.isEmpty(folderId) ? 0 : Integer.parseInt(folderId);
		task.packageName = packageName;
		task.type = type;
		task.downloadUrl = downloadUrl;
		task.title = title;
		task.createTime = System.currentTimeMillis();
		task.state = 0;

		enqueueTask(context, type, task);
	}

	public static void enqueueTasks(Context context, int type,
			ArrayList<DownloadTask> tasks) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("action", "b");
		intent.putExtra("type", type);
		intent.putParcelableArrayListExtra("task", tasks);
		context.startService(intent);
	}

	/**
	 * Sends a bare action: f stops all tasks, g resumes all, and h passes the current network
	 * status to the manager.
	 */
	public static void sendAction(Context context, String action) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("action", action);
		context.startService(intent);
	}

	/**
	 * onHandleIntent matches the action strings ACTION_PACKAGE_ADDED and ACTION_PACKAGE_REMOVED
	 * literally and reads the package from the pkg extra.
	 */
	public static void sendPackageAction(Context context, String action,
			String pkgName) {

		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("action", action);
		intent.putExtra("pkg", pkgName);
		context.startService(intent);
	}

	/**
	 * Finds stored tasks for the installed package and version code. Each task except one for this
	 * app's own package is reported with the installed APK checksum, its file MD5, and flag 1 when
	 * that checksum equals the task's stored crc32. With no matching task, the install is reported
	 * through a temporary task with flags 0 and 0. Any exception is printed and ends the method,
	 * which skips onMessageCode.
	 */
	private void onPackageAdded(String pkgName) {

		try {
			Context appContext = getApplicationContext();

			if (TextUtils.isEmpty(pkgName)
					|| !PackageUtils.isPackageInstalled(appContext, pkgName))
				return;

			PackageManager pm = appContext.getPackageManager();
			PackageInfo pkgInfo = pm.getPackageInfo(pkgName, 0);
			int vc = pkgInfo.versionCode;

			ArrayList<DownloadTask> tasks = DownloadTask
					.getTasksByPackageAndVersion(appContext, pkgName, vc);
			if (tasks.size() > 0) {
				for (DownloadTask task : tasks) {
					if (task != null
							&& !appContext.getPackageName().equals(task.packageName)) {
						ApplicationInfo appInfo = pm.getApplicationInfo(
								pkgName, 0);
						String apkPath = appInfo.sourceDir;
						String signaturemd5 = ApkChecksum
								.getApkCrc(apkPath);

						boolean sign_cmp = !TextUtils.isEmpty(task.crc32)
								&& task.crc32.equals(signaturemd5);
						String fileMd5 = Md5Utils.pathMd5(apkPath);

						BroadcastSender.sendAppInstalled(appContext, task,
								signaturemd5, fileMd5, 1, sign_cmp ? 1 : 0);
					}
				}
			} else {
				ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
				String apkPath = appInfo.sourceDir;
				if (null != apkPath) {
					String crc32 = ApkChecksum.getApkCrc(apkPath);
					DownloadTask tmpTask = new DownloadTask();
					tmpTask.packageName = pkgName;

					BroadcastSender.sendAppInstalled(appContext, tmpTask,
							crc32, Md5Utils.pathMd5(apkPath), 0, 0);
				}
			}

			// Runs after either branch, so the manager learns the installed version even when no
			// task matched.
			DownloadTaskManager.getInstance(appContext).onMessageCode(pkgName,
					vc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both checks must pass; the storage check is skipped when the network is already down.
	 */
	private boolean isSyncAllowed() {
		boolean syncAllowed = true;
		if (!NetworkMonitor.getInstance(this).isNetworkConnected()) {
			syncAllowed = false;
		}

		if (syncAllowed && !StorageUtils.isExternalStorageMounted()) {
			syncAllowed = false;
		}
		return syncAllowed;
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent == null) {
			return;
		}

		String action = intent.getStringExtra("action");
		Log.i("DownloadService", "action=" + action);

		// Every helper above puts the action extra, so bundle is non-null for their intents; a
		// missing type extra reads as 0.
		Bundle bundle = intent.getExtras();
		int type = bundle.getInt("type");
		if ("a".equals(action)) {
			DownloadTaskManager.getInstance(this).addTask(null);
		} else if ("b".equals(action)) {
			// When offline or unmounted, the whole batch is dropped with no callback.
			if (!isSyncAllowed()) {
				return;
			}
			ArrayList<DownloadTask> tasks = bundle
					.getParcelableArrayList("task");
			for (DownloadTask task : tasks) {
				// The type extra overwrites whatever type each task carried.
				task.type = type;
				DownloadTaskManager.getInstance(this).enqueue(task);
			}
		} else if ("i".equals(action)) {
			if (!isSyncAllowed()) {
				return;
			}
			ArrayList<? extends AppInfoSource> tasks = bundle
					.getParcelableArrayList("task");

			for (AppInfoSource task : tasks) {
				// Action i converts each AppInfoSource into a DownloadTask before enqueueing it.
				DownloadTask down = DownloadTask.fromDownloadInfo(task);
				down.type = type;
				DownloadTaskManager.getInstance(this).enqueue(down);
			}
		} else if ("c".equals(action)) {
			// Actions c, d and e each expect a single parcelable task under "task"; of the three,
			// only e is gated by isSyncAllowed.
			DownloadTask task = bundle.getParcelable("task");
			task.type = type;
			DownloadTaskManager.getInstance(this).cancel(task);
		} else if ("d".equals(action)) {
			DownloadTask task = bundle.getParcelable("task");
			task.type = type;
			DownloadTaskManager.getInstance(this).delete(task);

		} else if ("e".equals(action)) {
			if (!isSyncAllowed()) {
				return;
			}
			DownloadTask task = bundle.getParcelable("task");
			task.type = type;
			DownloadTaskManager.getInstance(this).prepareTask(task);
		} else if ("f".equals(action)) {
			DownloadTaskManager.getInstance(this).stopAll();
		} else if ("g".equals(action)) {
			DownloadTaskManager.getInstance(this).resumeAll();
		} else if ("h".equals(action)) {
			int networkStatus = NetworkMonitor.getInstance(this)
					.getNetworkStatus();
			DownloadTaskManager.getInstance(this).onNetworkChanged(networkStatus);
		} else if ("ACTION_PACKAGE_ADDED".equals(action)) {
			onPackageAdded(intent.getStringExtra("pkg"));
		} else if ("ACTION_PACKAGE_REMOVED".equals(action)) {
			onPackageRemoved(intent.getStringExtra("pkg"));
		}
	}

	private void onPackageRemoved(String pkgName) {

		Context appContext = getApplicationContext();
		// Acts only when the package is no longer installed at the moment the intent is handled.
		if (!TextUtils.isEmpty(pkgName)
				&& !PackageUtils.isPackageInstalled(appContext, pkgName)) {

			BroadcastSender.sendEvent(appContext, pkgName);
			DownloadTaskManager.getInstance(appContext).onMessage(pkgName);
		}
	}

	public static void pauseTask(Context context, int type, DownloadTask task) {

		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("action", "c");
		intent.putExtra("type", type);
		// Read back with getParcelable under action c, which cancels the task in the manager.
		intent.putExtra("task", task);
		context.startService(intent);
	}

	public static void insertTasks(Context context, int type,
			ArrayList<? extends AppInfoSource> tasks) {

		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("action", "i");
		intent.putExtra("type", type);
		intent.putParcelableArrayListExtra("task", tasks);
		context.startService(intent);
	}

	/**
	 * Action e hands the task to prepareTask instead of enqueue, and is skipped when isSyncAllowed
	 * fails.
	 */
	public static void restartTask(Context context, int type, DownloadTask task) {

		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("action", "e");
		intent.putExtra("type", type);
		intent.putExtra("task", task);
		context.startService(intent);

	}

}
