/*
 * Checks storage read and write permission for the stored context and requests both when either is
 * missing.
 */
package com.galtator.store.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionHelper {
    Context context;

    public PermissionHelper(Context c) {
        context = c;
    }

    //检测读取SD卡的权限
    public boolean requestStoragePermissions() {

        int rp = Build.VERSION.SDK_INT;

        // Below API 23 permissions are granted at install, so false is returned without a check.
        if (rp >= 23) {
            int RES = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            int WES = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (RES != PackageManager.PERMISSION_GRANTED || WES != PackageManager.PERMISSION_GRANTED) {

                if (context instanceof Activity) android.support.v4.app.ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x74);
                // True means a permission was missing; the request is shown only when the context
                // is an Activity, and the answer arrives in its permission result callback under
                // request code 0x74.
                return true;

            }
        }
        return false;
    }

}
