/*
 * Turns two custom broadcast actions into an analytics event and a statistics report. The add-apk
 * action reports type 1 and the installed-apk action reports type 2. Each passes on the appId,
 * appName and packageName extras as they are read.
 */
package com.galtator.store.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.stats.agent.Analytics;
import com.galtator.store.api.StoreApi;
import com.galtator.store.helper.EventNames;

public class AppInstallReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (action.equals("com.galtator.store.receiver.action_app_add_apk")) {
      Analytics.onEvent(context, EventNames.appDownload);
      // The extras are not checked, so a missing extra is passed to reportAppStatistics as null.
      String appId = intent.getStringExtra("appId");
      String appName = intent.getStringExtra("appName");
      String pkg = intent.getStringExtra("packageName");
      StoreApi.getInstance().reportAppStatistics(context, appId, appName, pkg, 1);
    } else if (action.equals("com.galtator.store.receiver.action_app_installed_apk")) {
      Analytics.onEvent(context, EventNames.appInstall);
      String appId = intent.getStringExtra("appId");
      String appName = intent.getStringExtra("appName");
      String pkg = intent.getStringExtra("packageName");
      StoreApi.getInstance().reportAppStatistics(context, appId, appName, pkg, 2);
    }
  }
}
