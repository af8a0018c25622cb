package com.sdk.lib.download.storage;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.PowerManager;

import com.sdk.lib.download.DownloadTask;
import com.sdk.lib.util.Md5Utils;
import com.sdk.lib.util.StorageUtils;

import java.io.File;
import java.text.DecimalFormat;

public class StorageManager {

	private Context context;

	private WifiManager.WifiLock wifiLock = null;
	private PowerManager.WakeLock wakeLock = null;

	private int wifiRefCount = 0;
	private int wakeRefCount = 0;

	private boolean externalEnabled = true;

	private static StorageManager instance;
	public StorageManager(Context context) {
		this.context = context.getApplicationContext();
	}
	public static int percent(long current, long total){
		return (int) (total != 0 ? (100 * current / total) : 0);
	}
	public static StorageManager getInstance(Context context) {
		if(instance == null) {
			instance = new StorageManager(context);
		}
		return instance;
	}

	public static final String formatSize( float size){
		DecimalFormat df = new DecimalFormat( "####");
		if (size < 1024)
			return size + "bytes";
		else if(size < 1024 * 1024)
			return df.format(size / 1024) + "KB";
		else if(size < 1024 * 1024 * 1024)
			return df.format( size / 1024 / 1024) + "MB";
		else if(size < 1024L * 1024 * 1024 * 1024)
			return df.format( size / 1024 /1024/ 1024) + "GB";
		return "size: error";
	}

	public static String getTaskFilePath(Context ctx, DownloadTask task){
		StringBuilder builder = new StringBuilder(getInstance(ctx).getDownloadDirPath());
		builder.append(File.separator + hashName(task.downloadUrl));
		if (task.mimeType == 0) {
            builder.append(".apk");
        } else if (task.mimeType == 1) {
            builder.append(".zip");
        }
		return builder.toString();
	}

	public static String getTempFilePath(Context ctx, String downloadUrl){
		StringBuilder builder = new StringBuilder(getInstance(ctx).getDownloadDirPath());
		builder.append(File.separator + hashName(downloadUrl));
		builder.append(".tmp");
		return builder.toString();
	}

	public static String hashName(String name){
		return Md5Utils.stringMd5(name);
	}

	public String getExternalCacheDirPath(){
		File f = context.getExternalCacheDir();
		if (f == null || !f.exists()) {
			f = new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + context.getPackageName() + "/cache");
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}

	public void setExternalEnabled(boolean enabled){
		externalEnabled = enabled;
	}

	public String getDownloadDirPath(){
		File f = null;
		if (externalEnabled && StorageUtils.isExternalAvailable()){
			f = new File(getExternalCacheDirPath(), "apk");
			f.mkdirs();
		} else {
			f = context.getFilesDir();
		}
		return f.getAbsolutePath();
	}

	public void acquireWakeLock(){
		wakeRefCount++;
		if (wakeRefCount > 1) return;

		if(wakeLock == null){
			final PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
			wakeLock.acquire();
		}
	}

	public void releaseWakeLock(){
		if (wakeRefCount < 1) return;
		wakeRefCount--;
		if (wakeRefCount > 0) return;
		if(wakeLock != null && wakeLock.isHeld()){
			wakeLock.release();
			wakeLock = null;
		}
	}

	public void acquireWifiLock(){
		wifiRefCount++;
		if (wifiRefCount > 1) return;

		if(wifiLock == null){
			WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "kanbox");
		}

		if (!wifiLock.isHeld()) {
			wifiLock.setReferenceCounted(false);
			wifiLock.acquire();
		}
	}

	public void releaseWifiLock(){
		if (wifiRefCount < 1) return;
		wifiRefCount--;
		if (wifiRefCount > 0) return;
		if(wifiLock != null && wifiLock.isHeld()){
			wifiLock.release();
		}
	}
}
