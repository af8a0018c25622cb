// A plain stand-in for the cloud-game streaming SDK's toast helper.
package com.play.core.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show2(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
