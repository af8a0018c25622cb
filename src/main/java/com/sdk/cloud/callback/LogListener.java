/*
 * Logging contract: item display start and end with timestamps, messages per position id, page
 * views and clicks, crash records with cost time and exception text, and ad-shown views.
 * isAdShownLog answers a yes/no question for an ad id.
 */
package com.sdk.cloud.callback;

import android.content.Context;

import com.sdk.lib.ui.abs.model.ListItem;

public interface LogListener {
    public boolean isAdShownLog(long adId);
    public void onStart(ListItem item, long time);
    public void onEnd(ListItem item, long time);
    public void onMessage(ListItem item, String posId);

    public void actionPageClick(Context context, int index, String id, String ab);
    public void actionPage(Context context, int index, int tag ,String type, String id);
    public void addCrashLog(Context context, int type, int index, String types, String id, int costTime, String exception);
    public void addAdShownViewLog(Context context, int index, int type, String id, String ab, String objectId);
}
