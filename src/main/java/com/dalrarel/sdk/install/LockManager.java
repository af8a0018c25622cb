/*
 * Keeps reference counts for one partial wake lock and one Wi-Fi lock, so nested acquire and
 * release pairs hold each system lock only from the first acquire to the last release. It also
 * chooses the cache and APK directories. getApkPath prefers a path saved by setApkPath in the
 * "lock_manager" preferences. Next it tries an "apk" folder under the external cache, if
 * setExternalStorage left that on and storage is mounted. Otherwise it falls back to internal
 * files.
 */
package com.dalrarel.sdk.install;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.PowerManager;

import java.io.File;

public class LockManager {

    private static LockManager instance;

    public LockManager(Context context) {
        this.context = context.getApplicationContext();
    }

    private WifiManager.WifiLock wifiLock = null;
    private PowerManager.WakeLock wakeLock = null;
    private int wifiLockCount = 0;
    private int wakeLockCount = 0;
    private Context context;
    private boolean externalStorage = true;

    /**
     * Once the instance exists, later calls ignore their context argument and return the first
     * instance.
     */
    public static LockManager getInstance(Context context) {
        if (instance == null) {
            instance = new LockManager(context);
        }
        return instance;
    }

    public String getCachePath() {
        File dir = context.getExternalCacheDir();
        // When getExternalCacheDir returns null or a directory that does not exist, this builds
        // the Android/data/<package>/cache path under external storage and creates it.
        if (dir == null || !dir.exists()) {
            dir = new File(Environment.getExternalStorageDirectory().toString()
                    + "/Android/data/" + context.getPackageName() + "/cache");
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public void setExternalStorage(boolean externalStorage) {
        this.externalStorage = externalStorage;
    }

    public void setApkPath(String path) {
        context.getSharedPreferences("lock_manager", Context.MODE_PRIVATE).edit().putString("apkPath", path).apply();
    }

    public String getApkPath() {
        File dir = null;
        String chosen = context.getSharedPreferences("lock_manager", Context.MODE_PRIVATE).getString("apkPath", null);
        if (chosen != null) {
            dir = new File(chosen);
            dir.mkdirs();
        } else if (externalStorage && StorageUtils.isExternalStorageMounted()) {
            dir = new File(getCachePath(), "apk");
            dir.mkdirs();
        } else {
            dir = context.getFilesDir();
        }

        return dir.getAbsolutePath();
    }

    public void acquireWakeLock() {
        wakeLockCount++;
        // Only the acquire that takes the count from 0 to 1 creates and acquires the lock. For
        // example, acquire, acquire, release leaves the count at 1 and the lock still held.
        if (wakeLockCount > 1) {
            return;
        }
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this
                    .getClass().getCanonicalName());
            wakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        // When the count is already 0, the method returns at once, so the count never goes
        // negative. The lock is released and cleared only when the count falls back to 0.
        if (wakeLockCount < 1) {
            return;
        }
        wakeLockCount--;
        if (wakeLockCount > 0) {
            return;
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }

    }

    public void acquireWifiLock() {
        wifiLockCount++;
        if (wifiLockCount > 1) {
            return;
        }
        if (wifiLock == null) {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(
                    Context.WIFI_SERVICE);
            wifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL,
                    "acme");
        }
        if (!wifiLock.isHeld()) {
            // Turning off the platform's own reference counting means a single release frees the
            // lock, and wifiLockCount alone does the counting.
            wifiLock.setReferenceCounted(false);
            wifiLock.acquire();
        }
    }

    public void releaseWifiLock() {
        if (wifiLockCount < 1) {
            return;
        }
        wifiLockCount--;
        if (wifiLockCount > 0) {
            return;
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

}
