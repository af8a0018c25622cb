/*
 * Contract for objects that hand out a ServiceConnection for binding a service.
 */
package com.dalrarel.gamebridge.sdk;

import android.content.ServiceConnection;

interface IPlaySDKDownLogHelper {

    ServiceConnection getServiceConnection();
}
