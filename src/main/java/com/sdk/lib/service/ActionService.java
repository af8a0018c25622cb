package com.sdk.lib.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class ActionService extends IntentService {
    public static void start(Context context, String action) {

    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    protected ActionService() {
        super(null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getStringExtra("action");
        if ("connect_change".equals(action)) {
            // 网络变化
        } else if ("upload_start".equals(action)) {
            // 开始上传
        } else if ("upload_statistics".equals(action)) {
            // 统计上报
        }
    }
}
