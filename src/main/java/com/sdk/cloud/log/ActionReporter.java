/*
 * Sends analytics events for pages, ads, crashes and downloads. Each method first switches to the
 * application context. The four methods that take page or ad data hand it to the SDK's ad callback
 * when verbose logging is on and a callback is set. Every method then passes its data to
 * LogSwitcher, mostly with a fixed numeric event code. Any exception, including one from a null
 * context, is caught and printed, so reporting never throws to the caller.
 */
package com.sdk.cloud.log;

import android.content.Context;

import com.sdk.cloud.CloudSdk;
import com.sdk.cloud.callback.LogListener;
import com.sdk.lib.download3.DownloadInfo;
import com.sdk.lib.log.LogConfig;
import com.sdk.lib.ad.model.AdItem.PlaceType;
import com.sdk.lib.b.logs.LogSwitcher;

/**
 * 广告统计事件
 */
public class ActionReporter {

    /**
     * Uses event code 200; the callback receives every argument in the same order.
     */
    public static void reportAction(Context context, int posId, int actionType, String name, String url) {
        try {
            // The callback and LogSwitcher receive the application context, not the caller's
            // context.
            context = context.getApplicationContext();
            if (LogConfig.isLogTypeVerbose(context)) {
                LogListener callback = CloudSdk.getInstance().getAdCallback();
                if (callback != null) {
                    callback.actionPage(context, posId, actionType, name, url);
                }
            }
            // An exception thrown by the callback skips this call, since both sit in one try
            // block.
            LogSwitcher.logRequest(context, 200, posId, actionType, name, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses event code 203; version travels between url1 and url2 in both the callback and the log
     * call.
     */
    public static void reportCrash(Context context, int posId, int actionType, String displayName, String url1,
                                   int version, String url2) {
        try {
            context = context.getApplicationContext();
            if (LogConfig.isLogTypeVerbose(context)) {
                LogListener callback = CloudSdk.getInstance().getAdCallback();
                if (callback != null) {
                    callback.addCrashLog(context, posId, actionType, displayName, url1, version, url2);
                }
            }
            LogSwitcher.logEvent(context, 203, posId, actionType, displayName, url1, version, url2);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 页面点击
     *
     * @param context
     * @param moduleId
     */
    public static void reportPageClick(
            Context context,
            int moduleId,
            int position,
            String displayName,
            String payload,
            PlaceType placeType,
            String showType) {

        // The callback sees only position, displayName and payload. moduleId, placeType and
        // showType reach only logAsync, which gets no numeric code.
        try {
            context = context.getApplicationContext();
            if (LogConfig.isLogTypeVerbose(context)) {
                LogListener callback = CloudSdk.getInstance().getAdCallback();
                if (callback != null) {
                    callback.actionPageClick(context, position, displayName, payload);
                }
            }
            LogSwitcher.logAsync(context, moduleId, position, displayName, payload, placeType, showType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面-广告item展示次数
     *
     * @param context
     * @param moduleId
     */
    public static void reportAdShown(
            Context context,
            int moduleId,
            int position,
            String displayName,
            String payload,
            PlaceType placeType,
            String showType,
            String detail) {

        // Uses event code 202; the callback gets detail but not placeType or showType.
        try {
            context = context.getApplicationContext();
            if (LogConfig.isLogTypeVerbose(context)) {
                LogListener callback = CloudSdk.getInstance().getAdCallback();
                if (callback != null) {
                    callback.addAdShownViewLog(context, moduleId, position, displayName, payload, detail);
                }
            }
            LogSwitcher.logAction(
                    context, 202,
                    moduleId,
                    position,
                    displayName,
                    payload,
                    placeType,
                    showType,
                    detail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param context      上下文对象
     */
    public static void reportPage(Context context,
                                  DownloadInfo mInfo) {
        // No callback path: the download info goes straight to LogSwitcher under code 100.
        try {
            context = context.getApplicationContext();
            LogSwitcher.logDownload(context, 100, mInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportPageDetail(Context context,
                                        DownloadInfo mInfo, String ext1, String ext2) {
        // Uses code 101 and carries the two extra strings with the download info.
        try {
            context = context.getApplicationContext();
            LogSwitcher.logDownloadWithExtras(context, 101, mInfo, ext1, ext2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param context   上下文对象
     */
    public static void reportPageFull(
            Context context,
            DownloadInfo mInfo,
            String ext1,
            String ext2,
            int click,
            int download,
            boolean needLog) {
        // Uses code 102; click, download and needLog are passed through unchanged.
        try {
            context = context.getApplicationContext();
            LogSwitcher.logDownloadConditional(context, 102, mInfo, ext1, ext2, click, download, needLog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void reportName(
            Context context,
            String name) {
        // Uses code 103 and carries only the name.
        try {
            context = context.getApplicationContext();
            LogSwitcher.logPlaceholder(context, 103, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportNameDetail(
            Context context,
            String code,
            int versionCode,
            String versionText) {
        // Uses code 104 with the code string, version number and version text.
        try {
            context = context.getApplicationContext();
            LogSwitcher.logPlaceholderExtended(context, 104, code, versionCode, versionText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
