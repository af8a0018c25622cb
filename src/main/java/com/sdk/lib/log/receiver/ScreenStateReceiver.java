package com.sdk.lib.log.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sdk.lib.service.ActionService;

/**
 * When the user comes back to the screen, the cached statistics are uploaded.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            ActionService.start(context.getApplicationContext(), "upload_statistics");
        }
    }
}
