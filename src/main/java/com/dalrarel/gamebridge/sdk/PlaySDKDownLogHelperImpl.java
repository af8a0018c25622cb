/*
 * Turns a service binding into a one-time hook: getServiceConnection builds the callback passed to
 * bindService, and on connect the binder is converted to a PlaySdkDownLog and given to
 * serviceConnected. The helper unbinds straight afterwards, so the subclass must finish its work
 * inside serviceConnected.
 */
package com.dalrarel.gamebridge.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dalrarel.gamebridge.PlaySdkDownLog;

public abstract class PlaySDKDownLogHelperImpl implements IPlaySDKDownLogHelper {
    private Context context;
    private ServiceConnection serviceConnection;

    private PlaySdkDownLog playSDKDownLog;

    public PlaySDKDownLogHelperImpl(Context context) {
        this.context = context;
    }

    private void unbindService() {
        try {
            context.unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        serviceConnection = null;
        context = null;
    }

    @Override
    public ServiceConnection getServiceConnection() {
        // Each call makes a new connection and overwrites the field, so unbindService only ever
        // releases the latest one.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A null binder skips both the hook and the unbind below.
                if (null == service) {
                    return;
                }
                try {
                    playSDKDownLog = PlaySdkDownLog.Stub.asInterface(service);
                    if (null != playSDKDownLog) {
                        serviceConnected(playSDKDownLog);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether or not the hook succeeded, since any exception above is caught and
                // printed.
                unbindService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                playSDKDownLog = null;
            }
        };
        return serviceConnection;
    }

    protected abstract void serviceConnected(PlaySdkDownLog playSDKDownLog);
}
