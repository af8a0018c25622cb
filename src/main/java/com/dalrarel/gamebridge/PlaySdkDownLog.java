/*
 * Declares a binder interface with no methods of its own, with the usual Stub and Proxy. Stub
 * registers itself under a descriptor string, so asInterface hands back the local object when the
 * binder lives in the same process. Otherwise it wraps the remote binder in a Proxy that only
 * keeps the binder for asBinder.
 */
package com.dalrarel.gamebridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The play SDK's download-log service as seen through its binder; no call is made on it yet.
 */
public interface PlaySdkDownLog extends IInterface {

    public static abstract class Stub extends Binder implements PlaySdkDownLog {
        private static final String DESCRIPTOR = "com.dalrarel.gamebridge.IPlaySDKDownLog";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PlaySdkDownLog asInterface(IBinder iBinder) {
            if (iBinder != null) {
                IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                if (iInterface != null && iInterface instanceof PlaySdkDownLog) {
                    return (PlaySdkDownLog) iInterface;
                }
                return new Proxy(iBinder);
            }
            // A null binder gives null rather than a Proxy.
            return null;
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements PlaySdkDownLog {
            private IBinder binder;

            Proxy(IBinder proxy) {
                this.binder = proxy;
            }

            public IBinder asBinder() {
                return this.binder;
            }
        }
    }
}
