/*
 * Reports the system model and version from SystemProps, falling back to CommonUtils device values
 * when a property is empty.
 */
package com.galtator.store.helper;

import android.text.TextUtils;
import android.util.Log;

import java.net.URLEncoder;

public class SystemInfo {
    public static String getSystemModel(){
        String model = SystemProps.getSystemProp("system_model");
        // The model is URL-encoded before the emptiness check, and the fallback device name is
        // encoded too; the version below is not encoded.
        model = URLEncoder.encode(model);
        if(TextUtils.isEmpty(model)){
            model = CommonUtils.getDeviceName();
            model = URLEncoder.encode(model);
        }
        Log.e("VMConst",""+model);
        return model;
    }

    public static String getSystemVersion(){
        String version = SystemProps.getSystemProp("system_version");
        if(TextUtils.isEmpty(version)){
            version = CommonUtils.getOsVersion();
        }
        Log.e("VMConst", ""+version);
        return version;
    }
}
