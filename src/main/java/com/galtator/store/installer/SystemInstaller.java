package com.galtator.store.installer;

import android.content.Intent;
import android.content.pm.c;
import android.content.pm.e;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.dalrarel.installer.IInstaller;
import com.dalrarel.installer.IInstallerCallback;
import com.dalrarel.installer.InstallerManager;
import com.dalrarel.lib.util.RefInvoke;

import java.lang.reflect.InvocationTargetException;

/**
 * Chooses an install path by SDK level; any failure reports -1 through the callback when one is
 * given.
 */
public class SystemInstaller implements IInstaller {

	private static SystemInstaller instance;

	/**
	 * Keeps one instance, but adds it to InstallerManager again on every call.
	 */
	public static void register() {
		if (instance == null) {
			instance = new SystemInstaller();
		}
		InstallerManager.addInstaller(instance);
	}

	/**
	 * Used on API 24 and 25; calls installPackageAsUser by reflection with the file path as a
	 * string.
	 */
	private void installAsUser(String file, IInstallerCallback callback)
			throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		ResultObserver observer = new ResultObserver(callback);
		c pm = getPackageManager();
		RefInvoke.invokeMethodWithException(
				pm.getClass(),
				"installPackageAsUser",
				pm,
				new Class[] { String.class,android.content.pm.b.class, Integer.TYPE,String.class,Integer.TYPE },
				new Object[] { file,observer, 2,null,0 });
	}

	private c getPackageManager() {
		IBinder binder = (IBinder) RefInvoke.invokeStaticMethod(
				"android.os.ServiceManager", "getService", new Class<?>[] {
						String.class}, new Object[] { "package" });

		c pm = c.a_2.a(binder);
		return pm;
	}

	/**
	 * Used on API 20 to 23; passes the file path directly, with an observer that forwards the
	 * return code.
	 */
	private void installViaPackageManager(String file,
			IInstallerCallback callback) throws RemoteException {
		e params = new e(null, null, null, -1,
				null);
		ResultObserver observer = new ResultObserver(callback);
		getPackageManager().a(file, observer, 2, null, params, null);
	}

	/**
	 * Used on API 19 and below; the file string is parsed as a Uri before the reflective
	 * installPackage call.
	 */
	private void installViaUri(String file, IInstallerCallback callback)
			throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		Uri uri = Uri.parse(file);
		InstallObserver observer = new InstallObserver(callback);
		c pm = getPackageManager();
		RefInvoke.invokeMethodWithException(
				pm.getClass(),
				"installPackage",
				pm,
				new Class[] { Uri.class,android.content.pm.a_2.class, Integer.TYPE, String.class},
				new Object[] { uri,observer, 2, null });
	}

	@Override
	public void installPackage(String file, IInstallerCallback callback) {
		// Any exception from the reflective or binder calls ends as finishInstall(-1).
		try {
			switch (Build.VERSION.SDK_INT) {
			case Build.VERSION_CODES.N:
			case Build.VERSION_CODES.N_MR1:
				installAsUser(file, callback);
				break;
			default:
				// Above API 25 no install is attempted; the callback only receives -1.
				if (Build.VERSION.SDK_INT > 25) {
					if (callback != null) {
						callback.finishInstall(-1);
					}
				} else if(Build.VERSION.SDK_INT > 19){
					installViaPackageManager(file, callback);
				} else {
					installViaUri(file, callback);
				}
				break;
			}
		} catch (Exception ex) {
			if (callback != null) {
				callback.finishInstall(-1);
			}
		}
	}

	class ResultObserver extends android.content.pm.b.a_2 {

		IInstallerCallback callback;

		public ResultObserver(IInstallerCallback callback) {
			this.callback = callback;
		}

		/**
		 * The Intent callback is ignored; only the result code reaches the caller.
		 */
		@Override
		public void a(Intent intent) {

		}

		@Override
		public void a(String pkgName, int retCode, String msg,Bundle bundle) {
			if (callback != null) {
				callback.finishInstall(retCode);
			}
		}

	}

	class InstallObserver extends android.content.pm.a_2.a_3 {

		IInstallerCallback callback;

		public InstallObserver(IInstallerCallback callback) {
			this.callback = callback;
		}

		@Override
		public void a(String pkgName, int code) {
			if (callback != null) {
				callback.finishInstall(code);
			}
		}
	}
}
