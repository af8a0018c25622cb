/*
 * Installs an APK file by calling the hidden package manager service through reflection, choosing
 * the call by API level and reporting one result code to an IInstallerCallback. installPackage
 * uses installAsUser on API 24 and 25, installViaPackageManager on 20 to 23 and installViaUri on
 * 19 and below. Each path gets the service binder from getPackageManager and passes an observer
 * that forwards the system's return code. API levels above 25, and any exception on the way, end
 * in finishInstall(-1).
 */
package com.galtator.store.installer;

import android.content.Intent;
import android.content.pm.IPackageInstallObserver2;
import android.content.pm.IPackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.dalrarel.installer.IInstaller;
import com.dalrarel.installer.IInstallerCallback;
import com.dalrarel.installer.InstallerManager;
import com.dalrarel.lib.util.RefInvoke;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class SystemInstaller implements IInstaller {

	/**
	 * Created on the first register call and reused by later ones, so every call passes the same
	 * object.
	 */
	private static SystemInstaller instance;

	public static void register() {
		if (instance == null) {
			instance = new SystemInstaller();
		}
		InstallerManager.addInstaller(instance);
	}

	/**
	 * Passes flags 2, no installer package name and user 0; the result arrives later on
	 * ResultObserver.onPackageInstalled, not from this call.
	 */
	private void installAsUser(String file, IInstallerCallback callback)
			throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		ResultObserver observer = new ResultObserver(callback);
		IPackageManager pm = getPackageManager();
		RefInvoke.invokeMethodWithException(
				pm.getClass(),
				"installPackageAsUser",
				pm,
				new Class[] { String.class,IPackageInstallObserver2.class, Integer.TYPE,String.class,Integer.TYPE },
				new Object[] { file,observer, 2,null,0 });
	}

	private IPackageManager getPackageManager() {
		// ServiceManager is hidden, so getService("package") is reached by reflection; a null
		// binder gives a null manager, whose later getClass() call throws into installPackage's
		// catch.
		IBinder binder = (IBinder) RefInvoke.invokeStaticMethod(
				"android.os.ServiceManager", "getService", new Class<?>[] {
						String.class}, new Object[] { "package" });

		IPackageManager pm = IPackageManager.Stub.asInterface(binder);
		return pm;
	}

	/**
	 * Used on API 20 to 23; passes the file path directly, with an observer that forwards the
	 * return code. VerificationParams and this installPackage exist only on those levels, so both
	 * are reached by reflection.
	 */
	private void installViaPackageManager(String file,
			IInstallerCallback callback) throws Exception {
		// Assumes the first public constructor takes these five arguments; otherwise it throws and
		// installPackage reports -1.
		Object params = Class.forName("android.content.pm.VerificationParams").getConstructors()[0].newInstance(null, null, null, -1,
				null);
		ResultObserver observer = new ResultObserver(callback);
		IPackageManager pm = getPackageManager();
		RefInvoke.invokeMethodWithException(pm.getClass(), "installPackage", pm,
				new Class[] { String.class, IPackageInstallObserver2.class, Integer.TYPE, String.class, params.getClass(), String.class },
				new Object[] { file, observer, 2, null, params, null });
	}

	/**
	 * Used on API 19 and below; the file string is parsed as a Uri before the reflective
	 * installPackage call. IPackageInstallObserver exists only on those levels, so the observer
	 * is handed over as a proxy of it whose binder is InstallObserver.
	 */
	private void installViaUri(String file, IInstallerCallback callback)
			throws Exception {
		Uri uri = Uri.parse(file);
		final InstallObserver observer = new InstallObserver(callback);
		Class<?> observerClass = Class.forName("android.content.pm.IPackageInstallObserver");
		Object observerProxy = Proxy.newProxyInstance(observerClass.getClassLoader(), new Class[] { observerClass }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				// The system marshals asBinder, so remote results reach
				// InstallObserver.onTransact; any other call on the proxy goes straight to a().
				if ("asBinder".equals(method.getName())) {
					return observer;
				}
				observer.a((String) args[0], (Integer) args[1]);
				return null;
			}
		});
		IPackageManager pm = getPackageManager();
		RefInvoke.invokeMethodWithException(
				pm.getClass(),
				"installPackage",
				pm,
				new Class[] { Uri.class,observerClass, Integer.TYPE, String.class},
				new Object[] { uri,observerProxy, 2, null });
	}

	@Override
	public void installPackage(String file, IInstallerCallback callback) {
		try {
			// Example: API 25 matches N_MR1 and uses installAsUser; API 22 is not above 25 but is
			// above 19, so it uses installViaPackageManager; API 28 gets -1 without calling the
			// system.
			switch (Build.VERSION.SDK_INT) {
			case Build.VERSION_CODES.N:
			case Build.VERSION_CODES.N_MR1:
				installAsUser(file, callback);
				break;
			default:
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
			// Reflection and lookup failures end here with the same -1 as an unsupported level.
			if (callback != null) {
				callback.finishInstall(-1);
			}
		}
	}

	/**
	 * Forwards onPackageInstalled's return code unchanged; used by the API 20 to 25 paths.
	 */
	class ResultObserver extends IPackageInstallObserver2.Stub {

		IInstallerCallback callback;

		public ResultObserver(IInstallerCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onUserActionRequired(Intent intent) {

		}

		@Override
		public void onPackageInstalled(String pkgName, int retCode, String msg,Bundle bundle) {
			if (callback != null) {
				callback.finishInstall(retCode);
			}
		}

	}

	/**
	 * Plain binder for the API 19 path; it decodes the observer's transaction by hand.
	 */
	class InstallObserver extends Binder {

		IInstallerCallback callback;

		public InstallObserver(IInstallerCallback callback) {
			this.callback = callback;
		}

		// packageInstalled(String, int), the observer's one call
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == FIRST_CALL_TRANSACTION) {
				// Rejects a parcel whose interface token differs before anything is read; the
				// string is read before the int, matching the call's argument order.
				data.enforceInterface("android.content.pm.IPackageInstallObserver");
				a(data.readString(), data.readInt());
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		public void a(String pkgName, int code) {
			if (callback != null) {
				callback.finishInstall(code);
			}
		}
	}
}
