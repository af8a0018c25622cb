/*
 * Runs background actions named by an "action" string extra, handling one intent at a time on the
 * IntentService worker thread. All three known actions end in LogUploader's uploadCached.
 * "connect_change" does so only when NetworkUtil reports a connected active network. Unknown or
 * missing actions do nothing.
 */
package com.sdk.lib.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.sdk.lib.b.upload.LogUploader;
import com.sdk.lib.network.NetworkUtil;

public class ActionService extends IntentService {
    /**
     * Each call queues one more intent, and the service processes the queued intents in order.
     */
    public static void start(Context context, String action) {
        Intent intent = new Intent(context, ActionService.class);
        intent.putExtra("action", action);
        context.startService(intent);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    public ActionService() {
        super("ActionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The service may be handed a null intent, which is ignored.
        if (intent == null) {
            return;
        }
        String action = intent.getStringExtra("action");
        if ("connect_change".equals(action)) {
            // 网络变化
            if (NetworkUtil.getInstance(this).isConnected()) LogUploader.getInstance(this).uploadCached();
        } else if ("upload_start".equals(action)) {
            // 开始上传
            LogUploader.getInstance(this).uploadCached();
        } else if ("upload_statistics".equals(action)) {
            // 统计上报
            LogUploader.getInstance(this).uploadCached();
        }
    }
}
