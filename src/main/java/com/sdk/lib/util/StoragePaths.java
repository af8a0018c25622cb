/*
 * Constants for the external storage root and its DCIM folder, computed once when the interface is
 * initialized.
 */
package com.sdk.lib.util;

import android.os.Environment;

public interface StoragePaths {

    String externalRoot = Environment.getExternalStorageDirectory().toString();
    
    String dcimDir = externalRoot + "/DCIM";
}
