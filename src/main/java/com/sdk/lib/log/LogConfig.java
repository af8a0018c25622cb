/*
 * Holds the logging switches, each stored in PreferenceStore under a fixed key. startUpload saves
 * the log type, enables Logger, starts ActionService with upload_start and registers a single
 * screen-state receiver; notifyConnectChange starts the same service with connect_change. The
 * stored log type is an int tested by four isLogType predicates whose accepted sets overlap, so
 * one type can satisfy several. The switches for list ads, detail ads, page shown and crash logs
 * read as on when unset or set to 1, and any other stored value turns them off. Server lists are
 * stored as comma-joined host strings.
 */
package com.sdk.lib.log;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.sdk.lib.service.ActionService;
import com.sdk.lib.ad.model.AdItem;
import com.sdk.lib.log.receiver.ScreenStateReceiver;
import com.sdk.lib.b.upload.LogUploader;
import com.sdk.lib.util.PreferenceStore;

public class LogConfig {
    public static final int EVENT_TYPE_LISTAD = -6001;
    public static final int EVENT_TYPE_DETAILAD = -12001;

    private static final String PREFERENCE_CRASHLOG = "logCrashShown";
    private static final String PREFERENCE_LISTAD_LOG = "logListAd";
    private static final String PREFERENCE_PAGESHOWN_LOG = "logPageShown";
    private static final String PREFERENCE_DETAILAD_LOG = "logDetailAd";
    private static final String PREFERENCE_LOG_TYPE = "logType";

    private static final String PREFERENCE_LOG_URL_SERVER = "logurlserver";
    private static final String PREFERENCE_LOG_CUSTOMERURL_SERVER = "logCustomerurlserver";

    public static final int MODEL_TYPE_RANDOM = 0;

    public static void setDefaultServers(Context context) {
        // Two hosts in one comma-separated value, under a different key from the custom servers.
        PreferenceStore.getInstance(context).putValue(PREFERENCE_LOG_URL_SERVER, "pl.log-server.example,ptl.log-server.example");
    }

    public static void setCustomerServers(Context context, String customServer, String spare) {
        // A null or empty value becomes "", so customServer "a.example" with spare null stores
        // "a.example,", and two empty inputs store ",".
        String host = TextUtils.isEmpty(spare) ? "" : spare;
        String primary = TextUtils.isEmpty(customServer) ? "" : customServer;
        String urlValue = primary + "," + host;
        saveServerUrl(context.getApplicationContext(), urlValue);
    }

    private static void saveServerUrl(Context appContext, String urlValue) {
        // The joined value always contains a comma, so this check never blocks a value built by
        // setCustomerServers.
        if (TextUtils.isEmpty(urlValue)) return;
        PreferenceStore.getInstance(appContext).putValue(PREFERENCE_LOG_CUSTOMERURL_SERVER, urlValue);
    }

    public static void notifyConnectChange(Context context) {
        ActionService.start(context.getApplicationContext(), "connect_change");
    }

    private static void setLogType(Context context, int logType) {
        PreferenceStore.getInstance(context).putValue(PREFERENCE_LOG_TYPE, logType);
    }

    public static int getLogType(Context context) {
        // An unset type reads as MODEL_TYPE_RANDOM (0), which passes the basic and extended checks
        // but not verbose or full.
        return PreferenceStore.getInstance(context).getInt(PREFERENCE_LOG_TYPE, MODEL_TYPE_RANDOM);
    }
    
    public static boolean isLogTypeBasic(Context context) {
    	int logType = getLogType(context);
    	// Type 0 passes basic and extended. Type 1 passes basic and verbose, type 2 only verbose,
    	// type 3 basic, extended and verbose, and type 4 extended, full and verbose.
    	return logType == 0 || logType == 1 || logType == 3;
    }
    
    public static boolean isLogTypeExtended(Context context) {
    	int logType = getLogType(context);
    	return logType == 0 || logType == 3 || logType == 4;
    }
    
    public static boolean isLogTypeFull(Context context) {
    	return getLogType(context) == 4;
    }
    
    public static boolean isLogTypeVerbose(Context context) {
    	int logType = getLogType(context);
    	return logType == 1 || logType == 2 || logType == 3 || logType == 4;
    }

    public static void startUpload(Context context, boolean debug, int logTpe) {
        // The type is stored before Logger and the service start, so any code run by them reads
        // the new value.
        setLogType(context, logTpe);
        // Logger keeps this context to find its log directory, and debug decides whether
        // Logger.log writes anything.
        Logger.init(context.getApplicationContext(), debug);
        ActionService.start(context.getApplicationContext(), "upload_start");
        registerScreenReceiver(context);
    }

    private static ScreenStateReceiver sScreenReceiver;

    /**
     * Registers one receiver on the application context; later calls do nothing.
     */
    private static synchronized void registerScreenReceiver(Context context) {
        // The null check runs inside the synchronized method, so concurrent startUpload calls
        // register at most one receiver.
        if (sScreenReceiver != null) return;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        sScreenReceiver = new ScreenStateReceiver();
        context.getApplicationContext().registerReceiver(sScreenReceiver, intentFilter);
    }

    public static boolean shouldLogListAd(Context context, int eventType) {
        int listAd = PreferenceStore.getInstance(context).getInt(PREFERENCE_LISTAD_LOG, 1);
        // Both conditions are required: any event type other than EVENT_TYPE_LISTAD returns false
        // even when the switch is on.
        if (listAd == 1 && eventType == EVENT_TYPE_LISTAD) return true;
        return false;
    }

    public static void setLogListAd(Context context, int logListAd) {
        PreferenceStore.getInstance(context).putInt(PREFERENCE_LISTAD_LOG, logListAd);
    }


    public static boolean shouldLogDetailAd(Context context, int eventType) {
        int detailAd = PreferenceStore.getInstance(context).getInt(PREFERENCE_DETAILAD_LOG, 1);
        // As with list ads, only EVENT_TYPE_DETAILAD can return true.
        if (detailAd == 1 && eventType == EVENT_TYPE_DETAILAD) return true;
        return false;
    }

    public static void setLogDetailAd(Context context, int dLog) {
        PreferenceStore.getInstance(context).putInt(PREFERENCE_DETAILAD_LOG, dLog);
    }

    public static boolean shouldLogPageShown(Context context, int eventType) {
        int pageShown = PreferenceStore.getInstance(context).getInt(PREFERENCE_PAGESHOWN_LOG, 1);
        // eventType is ignored; the result depends only on the stored switch.
        if (pageShown == 1) return true;
        return false;
    }

    public static void setLogPageShown(Context context, int logPage) {
        PreferenceStore.getInstance(context).putInt(PREFERENCE_PAGESHOWN_LOG, logPage);
    }

    public static boolean isCrashLogEnabled(Context context) {
        int crashShown = PreferenceStore.getInstance(context).getInt(PREFERENCE_CRASHLOG, 1);
        if (crashShown == 1) return true;
        return false;
    }

    public static void setLogCrashShown(Context context, int logShown) {
        PreferenceStore.getInstance(context).putInt(PREFERENCE_CRASHLOG, logShown);
    }

    /**
     * 将ad信息交给上传器
     */
    public static void saveAd(Context context, AdItem adItem) {
        // The item is passed to the LogUploader singleton without checking any of the switches
        // above.
        LogUploader.getInstance(context).postEvent(adItem);
    }
}
