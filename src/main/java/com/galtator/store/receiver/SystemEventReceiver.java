/*
 * Maps system broadcasts to CommonService actions. Boot, package changes, connectivity changes and
 * screen-on each start a named action, and package events carry the package name in a Bundle under
 * "pkg". Shutdown instead adds the time since boot to a stored running total.
 */
package com.galtator.store.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.galtator.store.helper.AppPrefs;
import com.galtator.store.service.CommonService;

public class SystemEventReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
      CommonService.startAction(context, "game_boot_complete");
    } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
      // elapsedRealtime counts from boot, so each shutdown adds that boot's uptime. For example, a
      // stored 1000 ms plus 500 ms since boot is saved as 1500. The cast expects the stored value
      // to be a long.
      long old =
          (long)
              AppPrefs.getInstance().get("userActiveTimeCount", (long) 0);
      long current = old + SystemClock.elapsedRealtime();
      AppPrefs.getInstance()
          .put("userActiveTimeCount", current);
    } else if (
        Intent.ACTION_PACKAGE_ADDED.equals(action)
            || Intent.ACTION_PACKAGE_CHANGED.equals(action)
            || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
      // The data string has the form "package:com.example.app", and everything after the first
      // colon is kept, giving "com.example.app". A null data string is put into the bundle as
      // null.
      String dataString = intent.getDataString();
      if (dataString != null && dataString.contains(":")) {
        dataString = dataString.subSequence(dataString.indexOf(":") + 1, dataString.length())
            .toString();
      }
      Bundle bundle = new Bundle();
      bundle.putString("pkg", dataString);
      CommonService.startActionWithExtras(context, "game_apk_added", bundle);
    } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
      String dataString = intent.getDataString();
      if (dataString != null && dataString.contains(":")) {
        dataString = dataString.subSequence(dataString.indexOf(":") + 1, dataString.length())
            .toString();
      }
      Bundle bundle = new Bundle();
      bundle.putString("pkg", dataString);
      CommonService.startActionWithExtras(context, "game_apk_removed", bundle);
    } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
      // Connectivity changes and screen-on each start an action that carries no extras.
      CommonService.startAction(context, "game_net_connectivity");
    } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
      CommonService.startAction(context, "game_user_present");
    }
  }
}
