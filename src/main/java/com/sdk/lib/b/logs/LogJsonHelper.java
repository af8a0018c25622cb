/*
 * Builds the JSON record for one log event from a fixed set of device and app fields, overlaid
 * with the primitive and string fields read by reflection from an AdRequest, AdDetailRequest or
 * AdConfig. buildLogJson drives the path. It calls buildDeviceInfo first, then reflectToJson,
 * which walks the item's class chain through putFieldsToJson. Finally mergeJson copies those
 * values over the device keys. It also resolves the hidden .log directory under the storage root.
 */
package com.sdk.lib.b.logs;

import android.content.Context;
import android.text.TextUtils;

import com.sdk.lib.ad.model.AdConfig;
import com.sdk.lib.ad.model.AdDetailRequest;
import com.sdk.lib.ad.model.AdItem;
import com.sdk.lib.ad.model.AdRequest;
import com.sdk.lib.network.NetworkUtil;
import com.sdk.lib.util.ApkChecksum;
import com.sdk.lib.util.DeviceInfo;
import com.sdk.lib.util.FileUtils;
import com.sdk.lib.util.StorageUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 日志组装
 *
 */
public class LogJsonHelper {

	public static String getLogDirectory(Context context) {
		// Returns null when the storage directory is empty; otherwise the .log path is returned
		// whether or not mkdirs succeeded.
		String dir = FileUtils.getStorageDir(context.getApplicationContext());
		if (!TextUtils.isEmpty(dir)) {
			File file = new File(dir, ".log");
			boolean isExists = file.exists();
			if (!isExists) {
				file.mkdirs();
			}

			return file.getAbsolutePath();
		} else {
			return null;
		}
	}

	public static JSONObject buildLogJson(Context context, AdItem item) {
		try {
			// Device fields go in first, so item fields with the same key overwrite them in
			// mergeJson. Other AdItem subclasses add nothing. Any exception yields null, which
			// makes EventBuilder.createEvent throw.
			JSONObject deviceInfo = buildDeviceInfo(context);

			if (item != null) {
				JSONObject json = null;
                if (item instanceof AdRequest) {
                    AdRequest data = (AdRequest) item;
                    json = reflectToJson(data);
                } else if (item instanceof AdDetailRequest) {
                    AdDetailRequest data = (AdDetailRequest) item;
                    json = reflectToJson(data);
                } else if (item instanceof AdConfig) {
                    AdConfig data = (AdConfig) item;
                    json = reflectToJson(data);
                }

                if (json != null) {
                    mergeJson(deviceInfo, json);
                }
			}
            return deviceInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static JSONObject reflectToJson(AdItem object) {
		if (object == null) return null;

		JSONObject json = new JSONObject();
		Class<?> cls = object.getClass();
		// Collects fields from the runtime class upward and stops after the class whose superclass
		// is Object. If a subclass field shadows a parent field of the same name, the parent's
		// value wins, because it is put later.
		while(true) {
			putFieldsToJson(json, cls, object);
			if (cls.getSuperclass() == Object.class) {
				break;
			}

			cls = cls.getSuperclass();
		}

		return json;
	}

	private static void putFieldsToJson(JSONObject json, Class<?> cls, AdItem object) {
		Field[] fields = cls.getDeclaredFields();
		// These are parallel tables of accepted type names, compared case-insensitively with the
		// field type's full name; fields of any other type, such as lists or nested objects, are
		// skipped.
		String[] types = new String[] {"int", "java.lang.String", "boolean", "char", "float", "double", "long", "short", "byte"};
		String[] wrapTypes = new String[] {"Integer", "java.lang.String", "java.lang.Boolean", "java.lang.Character",
				"java.lang.Float", "java.lang.Double", "java.lang.Long", "java.lang.Short", "java.lang.Byte"};

		for (int j = 0; j < fields.length; j++) {
			// Needed so that private fields can be read. A field holding null is left out, because
			// JSONObject.put with a null value removes the key.
			fields[j].setAccessible(true);

			for(int i = 0; i < types.length; i++) {
				if (fields[j].getType().getName().equalsIgnoreCase(types[i])
						|| fields[j].getType().getName().equalsIgnoreCase(wrapTypes[i])) {
					try {
						json.put(fields[j].getName(), fields[j].get(object));
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static void mergeJson(JSONObject master, JSONObject branch) {
		if (master == null) return;
		if (branch == null) return;

		try {
			Iterator<String> it = branch.keys();
			while(it.hasNext()) {
				String key = it.next();
				// getString turns every copied value into its string form, so an int field 5
				// becomes "5". One failing key aborts the rest of the copy.
				master.put(key, branch.getString(key));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static JSONObject buildDeviceInfo(Context context) {
		JSONObject obj = new JSONObject();

		// The same timestamp is both the bctime field and the salt passed to buildSign for the
		// device id, so the signed id differs between records.
		String time = System.currentTimeMillis() + "";

		try {
			obj.put("bctime", time);// 当前时间，unix时间戳，UTC 单位：ms ;
			obj.put("boperator", DeviceInfo.getOperator(context) + "");// 运营商类型
			obj.put("bnet", NetworkUtil.getInstance(context).getNetworkType() + "");// 联网方式
			obj.put("bimei", StorageUtils.buildSign(DeviceInfo.getImei(context), time) + "");// 标识手机唯一的信息
			obj.put("bchannel", DeviceInfo.getChannel(context) + "");// 手机渠道号
			obj.put("bmodel", DeviceInfo.getModel(context) + "");// 手机型号
			obj.put("bvcode", DeviceInfo.getVersionCode(context) + "");// 版本号
			obj.put("bsdkvcode", DeviceInfo.getSdkVersionCode() + "");
			obj.put("bcrc32", ApkChecksum.getApkCrc(context.getApplicationInfo().sourceDir) + "");// 客户端包的校验码
			obj.put("bvname", DeviceInfo.getVersionName(context) + "");// 版本名称
			obj.put("bprovince", DeviceInfo.getProvince(context) + "");// 标识手机号码省份
			obj.put("bcity", DeviceInfo.getCity(context) + "");// 标识手机号码城市
			obj.put("buid", DeviceInfo.getUid(context) + "");// 为用户分配的唯一ID
			obj.put("bmac", DeviceInfo.getMac(context) + "");
			obj.put("bappkey", DeviceInfo.getAppKey(context) + "");
			obj.put("bpackage", context.getPackageName() + "");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj;
	}


}
