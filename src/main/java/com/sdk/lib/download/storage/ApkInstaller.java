package com.sdk.lib.download.storage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.sdk.cloud.CloudSdk;
import com.sdk.lib.download.DownloadManager;
import com.sdk.lib.download.DownloadService2;
import com.sdk.lib.download.DownloadTask;
import com.sdk.lib.util.DeviceInfo;
import com.sdk.lib.util.Md5Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

@SuppressWarnings("all")
public class ApkInstaller {

    public static ApkInfo parseApkInfo(Context context, Uri newDownloadTempUri) {
        try {
            String apkPath = newDownloadTempUri.getPath();
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                    PackageManager.GET_ACTIVITIES);
            Resources res = loadResourcesFrom(context, apkPath);
            if (info == null) return null;
            ApkInfo apkInfo = new ApkInfo();
            try {
                apkInfo.packageName = info.packageName;
                apkInfo.versionName = info.versionName;
                apkInfo.versionCode = info.versionCode;
                apkInfo.icon = res.getDrawable(info.applicationInfo.icon);

                try {
                    apkInfo.label = (String) res.getText(info.applicationInfo.labelRes);
                } catch (Exception e) {
                    apkInfo.label = pm.getApplicationLabel(info.applicationInfo);
                }

            } catch (Exception e) {
            }
            return apkInfo;
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
	public static String getTopActivityPackage(Context context, int type) {
        String act = "";
    	ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningTaskInfo> taskinfo = am.getRunningTasks(1);
        if(taskinfo != null && !taskinfo.isEmpty()) {
        	if(type == 1) {
            	act = taskinfo.get(0).topActivity.getPackageName();
            } else if(type == 2) {
                act = taskinfo.get(0).baseActivity.getClassName();
            } else {
                act = taskinfo.get(0).topActivity.getClassName();
            }
        }
		return act;
	}

    public static String runShellCommand(Context context, String path, String param) {
    	return "";
    }
    
    private static String runPmInstall(String filePath){
    	InputStream isErr = null;
        InputStream is = null;
    	String result = "";
		Process process = null;
		try {
			String[] args = { "pm", "install", "-r", filePath };
			ProcessBuilder processBuilder = new ProcessBuilder(args);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			process = processBuilder.start();
            isErr = process.getErrorStream();
            int read = -1;    
            while ((read = isErr.read()) != -1) {
                baos.write(read);
            }    
            baos.write("\n".getBytes());   
            is = process.getInputStream();
            while ((read = is.read()) != -1) {
                baos.write(read);
            }    
            byte[] data = baos.toByteArray();
            result = new String(data);   
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {    
            try {    
                if (isErr != null) {
                    isErr.close();    
                    isErr = null;    
                }
                if (is != null) {
                    is.close();    
                    is = null;    
                }
            } catch (IOException e) {    
                e.printStackTrace();
            }    
            if (process != null) {
                process.destroy();   
            }    
        }
        return result;
    }
    
    private static String hashBytes(byte[] bytes) {
        try {
            return Md5Utils.bytesMd5(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
   
    public static void installTask(Context context, DownloadTask task){
    	try {
			String path = StorageManager.getTaskFilePath(context, task);
			File file = new File(path);
			if(file.exists() && file.length() > 0) {
				installVerified(context, file, task.packageName);
			} else {
				DownloadService2.restartTask(context, task.type, task);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public static void installFile(Context context, File path){
    	try {
    		openApkInstaller(context, path);
        } catch (Exception e) {
			e.printStackTrace();
		}
    }

    public static void installVerified(Context context, File path, String packageName){
    	if(isPackageInstalled(context, packageName)) {
    		context = context.getApplicationContext();
    		verifyAndInstall(context, path, packageName);
    	} else {
    		installFile(context, path);
    	}
    }

    @SuppressLint("NewApi")
    public static boolean hasInstallPermission(Context context) {
    	try {
    		boolean hasInstallPermission = false;
        	PackageManager pm = null;
        	String pkgName = context.getApplicationContext().getPackageName();
        	pm = context.getApplicationContext().getPackageManager();
            PackageInfo packInfo = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
            if(((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) ||
            		((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0)){
            	// 对于系统应用，只需检测是否有install_package权限   
            	if (Build.VERSION.SDK_INT >= 16) {
                    String[] permissions = packInfo.requestedPermissions;
                    for (int i = 0; i < permissions.length; i++) {
                    	if (Manifest.permission.INSTALL_PACKAGES.equals(permissions[i])) {
                            return (packInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) > 0;
                        }
                    }
            	} else {
            		File dir = new File("/system/app");
            		if(dir.exists()){
            			File []files = dir.listFiles();  
            			for(File f : files){
            				if(f != null && f.length() > 0 && f.getName().endsWith(".apk")){
            					try {
            						packInfo = pm.getPackageArchiveInfo(f.getAbsolutePath(), PackageManager.GET_PERMISSIONS);
                                	if(packInfo != null && pkgName.equals(packInfo.packageName)){
                                		int len = packInfo.requestedPermissions.length;
                                		for(int i = 0; i < len; i ++){
                                			if (Manifest.permission.INSTALL_PACKAGES.equals(packInfo.requestedPermissions[i])) {
                                            	hasInstallPermission = true;
                                            	break;
                            				}
                                		}
                                	}
            					}catch(Exception ec){
            					}
                            }
            			}
            		}
            	}
            }
    		return hasInstallPermission;
    	} catch (Exception e) {
            e.printStackTrace();
        }
    	return false;
    	
        
    }
    
  	public static boolean installSilently(Context context, String apkPath, String params, boolean splash) {
  		boolean isSuccess = false;
  		try {
  			String cmd = "";
  			String result = "";
  			if(hasInstallPermission(context)){
  				result = runPmInstall(apkPath);
  			}
  			if((TextUtils.isEmpty(result) || !result.toLowerCase().contains("success")) &&  
  					DeviceInfo.getManufacturer().contains("Xiaomi")) {
  				if (Build.VERSION.SDK_INT >= 21) { 
  					cmd = "export LD_LIBRARY_PATH=/system/lib64 && ";
 	  				result = runPmFallback(context, apkPath);
  				}
  			}
  			if(TextUtils.isEmpty(result) || !result.toLowerCase().contains("success")){
 				result = runShellCommand(context, (cmd + apkPath), params);
 	  		}
  			
  			if(TextUtils.isEmpty(result)){
  				return false;
  			}
  			
  			isSuccess = result.toLowerCase().contains("success");
  		} catch (Exception e) {
  			e.printStackTrace();
  		}
  		return isSuccess;
  	}
 
    //true:launch    false:none(launch失败)
    public static boolean openOrLaunch(Context context, int doiType, String packageName, int windowId, String extId) {   	
		boolean status = false;
		status = launchApp(context.getApplicationContext(), packageName);
		if(status){
			CloudSdk.getInstance().reportNameDetail(context, packageName, windowId, TextUtils.isEmpty(extId) ? "-1" : extId);	
		}
		return status;
    }
   
    public static boolean isPackageInstalled(Context context, String pkgName){
    	try {
    		if(TextUtils.isEmpty(pkgName)) {
    			return false;
    		}
    		PackageManager pm =  context.getApplicationContext().getPackageManager();
        	PackageInfo pkgInfo = pm.getPackageInfo(pkgName, 0);
        	if(pkgInfo != null) {
        		return true;
        	}
        }catch(Exception e) {	
        }
        return false; 
    }

    public static boolean isVersionInstalled(Context context, String pkgName, int versionCode){
    	try {
    		if(TextUtils.isEmpty(pkgName)) {
    			return false;
    		}
    		PackageManager pm =  context.getApplicationContext().getPackageManager();
        	PackageInfo pkgInfo = pm.getPackageInfo(pkgName, 0);
        	if(pkgInfo != null && pkgInfo.versionCode>=versionCode) {
        		return true;
        	}
        }catch(Exception e) {	
        }
        return false; 
    }

    public static int getInstalledVersionCode(Context context, String pkgName){
    	try {
    		if(TextUtils.isEmpty(pkgName)) {
    			return 0;
    		}
    		PackageManager pm =  context.getApplicationContext().getPackageManager();
        	PackageInfo pkgInfo = pm.getPackageInfo(pkgName, 0);
        	if(pkgInfo != null) {
        		return pkgInfo.versionCode;
        	}
        }catch(Exception e) {	
        }
        return 0; 
    }

    public static void installTaskInBackground(Context outer, final DownloadTask task) {
		new Thread(){
			@Override
			public void run() {
				try {
					task.doiType = 0;
					String path = StorageManager.getTaskFilePath(outer.getApplicationContext(), task);
					File file = new File(path);
					if(file.exists() && file.length() > 0) {
						DownloadManager.getInstance(outer.getApplicationContext()).startDownload(task, false);
                    }else {
                    	DownloadService2.restartTask(outer.getApplicationContext(), task.type, task);
                    }
				} catch (Exception e) {
					e.printStackTrace(); 
				}
			}
        }.start();
	}
    
    public static void openApkInstaller(Context context, File path){
    	Intent intent = new Intent();
	    intent.setAction(Intent.ACTION_VIEW);
	    Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getPackageName()+".fileProvider", path);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = Uri.fromFile(path);
        }
	    intent.setDataAndType(uri, "application/vnd.android.package-archive");		
	    context.startActivity(intent);
    }
  
    public static void verifyAndInstall(final Context context, final File path, final String packageName){
    	Runnable rnb = new Runnable(){
    		@Override
    		public void run() {
    			try {
	    			if(!getArchiveSignatureHash(context, path.getPath()).equals(getInstalledSignatureHash(context, packageName))){
	    				if(!packageName.equals(context.getPackageName())){ //ignore
	    					// a toast needs a looper, so it is shown from the main thread
	    					new Handler(Looper.getMainLooper()).post(new Runnable() {
	    						@Override
	    						public void run() {
	    							Toast.makeText(context, "签名不一致", Toast.LENGTH_LONG).show();
	    						}
	    					});
	    					return;
	    				}
	    			}
	    			if (needsUpdate(context, path.getPath())) {
	    				installFile(context, path);
	    			}
    			} catch(Exception e) {
    				e.printStackTrace();
    			}
    		}
    	};
    	Thread thread = new Thread(rnb);
		thread.start();	
    }
    
    public static boolean isAppInForeground(Context context){
    	return isProcessForeground(context.getApplicationContext(), context.getApplicationContext().getPackageName()) &&  getTopActivityPackage(context.getApplicationContext(), 1).equals(context.getApplicationContext().getPackageName());
    }

    public static PackageInfo getPackageInfo2(Context context, String packageName){
    	try {
    		if(TextUtils.isEmpty(packageName)) {
    			return null;
    		}
    		PackageManager pm =  context.getApplicationContext().getPackageManager();
        	PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
        	if(pkgInfo != null) {
        		return pkgInfo;
        	}
        }catch(Exception e) {	
        }
        return null; 
    }
    
    public static boolean needsUpdate(Context context, String path) {
		ApkInfo apkInfo2 = ApkInstaller.parseApkInfo(context.getApplicationContext(), Uri.parse(path));
		if(apkInfo2 == null){
			return false;
		}
		PackageInfo pkgInfo = ApkInstaller.getPackageInfo2(context.getApplicationContext(), apkInfo2.packageName);		
		if(pkgInfo == null){
			return true;
		}
		if (apkInfo2.versionCode - pkgInfo.versionCode > 0) {
			return true;
		}
		return false;
	}
    public static boolean launchOrInstall(Context context, String packagename) {
		try {
    		return openOrLaunch(context, 1, packagename, -1, "-1");
		}catch(Exception e) {		
			e.printStackTrace();
		}
		return false;
    }

    public static boolean isProcessForeground(Context context, String packageName){
    	ActivityManager mActivityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
		if(appProcesses.size() == 0) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName) && (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE)) {
				return true;
			}
		}
		return false;
    }
    
    public static String getArchiveSignatureHash(Context context, String archiveFilePath) {
    	String cert = null;
		try {
			Signature[] sig = ApkInstaller.getArchiveSignatures(context, archiveFilePath);
            if (sig != null && sig.length > 0) {
            	cert = ApkInstaller.hashBytes(sig[0].toByteArray());
            	
            }
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return cert;
    }
    public static String getInstalledSignatureHash(Context context, String packageName) {
    	String cert = null;
		try {
			PackageManager sig = context.getPackageManager();
		    PackageInfo packageInfo = sig.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		    Signature[] signatures = packageInfo.signatures;
		    if (signatures != null && signatures.length > 0) {
		    	cert = ApkInstaller.hashBytes(signatures[0].toByteArray());
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return cert;
    }

    public static Resources loadResourcesFrom(Context context, String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return context.getResources();
        }
        File f = new File(apkPath);
        if (!f.exists()) {
            return context.getResources();
        }
        try {
            Class[] CG = {String.class};
            Object[] DO = {apkPath};
            Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
            Object assetMagCt = assetMagCls.newInstance();
            Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", String.class);
            assetMag_addAssetPathMtd.invoke(assetMagCt, apkPath);
            Class<?>[] typeArgs = {
                    assetMagCt.getClass(),
                    context.getResources().getDisplayMetrics().getClass(),
                    context.getResources().getConfiguration().getClass()
            };
            Constructor<Resources> resourcesCt = Resources.class.getConstructor(typeArgs);
            Object[] valueArgs = {
                    assetMagCt,
                    context.getResources().getDisplayMetrics(),
                    context.getResources().getConfiguration()
            };
            return resourcesCt.newInstance(valueArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return context.getResources();
        }
    }
    public static String runPmFallback(Context context, String filePath) {
        return "";
    }
    private static boolean launchApp(Context context, String packageName) {
    	try {
    		if(isPackageInstalled(context, packageName)) {
    			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
    		    if (intent != null)  {
    		    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    		    	context.startActivity(intent);
    		    	return true;
    		    }
    		}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
	    return false;
	}
    @SuppressLint("PackageManagerGetSignatures")
	private static Signature[] getArchiveSignatures(Context context, String archiveFilePath) {
		return context.getPackageManager().getPackageArchiveInfo(archiveFilePath, PackageManager.GET_SIGNATURES).signatures;
	}
	
    public static class ApkInfo {
        public CharSequence label;
        public Drawable icon;
        public String packageName;
        public String versionName;
        public int versionCode;
    }
}
