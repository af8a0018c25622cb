/*
 * Declares the entry point of an optional play SDK: the class names of two activities, three page
 * codes and the two operations callers invoke.
 */
package com.dalrarel.gamebridge.sdk;

import android.content.Context;

public interface IPlaySDK {
    String PLAY_SDK_MAIN_ENTER = "com.dalrarel.playsdk.PlaySDKActivity";

    String PLAY_SDK_VIRTUAL_ENTER = "com.sdk.lib.play.ui.PlayActivity";

    int PALYSDK_PAGE_DETAIL = -12001;

    int PLAYSDK_PAGE_LIST = -6001;

    int PLAYSDK_PAGE_PLAY = -18001;

    void actionPlaySDK(Context context);

    void registerConnectChangeMonitor(Context context);
}
