/*
 * Three public constants built by joining one private prefix with a suffix, so changing the prefix
 * changes all of them.
 */
package com.dalrarel.lib.util;

public class ActionCons {

    private static final String PACKAGE_NAME = "com.galtator.store.receiver.";
    public static final String ACTION_APP_INSTALLED_APK = PACKAGE_NAME + "action_app_installed_apk";
    public static final String ACTION_APP_ADD_APK = PACKAGE_NAME + "action_app_add_apk";
    public static final String ACTION_APP_FIRST_APP = PACKAGE_NAME + "action_app_first_app";

}
