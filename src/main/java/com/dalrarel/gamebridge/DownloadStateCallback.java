/*
 * Defines a one-method Binder interface through which another process reports a download state as
 * an int and a string. Stub is the receiving side: a subclass implements refreshDownloadState and
 * the Binder framework hands incoming transactions to onTransact. asInterface gives callers either
 * the local Stub or a Proxy that packs each call into a Parcel and sends it over the IBinder. Both
 * sides must use the same descriptor token and write and read the arguments in the same order.
 */
package com.dalrarel.gamebridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DownloadStateCallback extends IInterface {
    void refreshDownloadState(int state, String info) throws RemoteException;


    public static abstract class Stub extends Binder implements DownloadStateCallback {
        private static final String DESCRIPTOR = "com.dalrarel.gamebridge.IPlaySDKDownloadStateCallBack";
        static final int TRANSACTION_refreshDownloadState = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself when the binder lives in this process and otherwise wraps it
         * in a Proxy; a null binder gives null.
         */
        public static DownloadStateCallback asInterface(IBinder iBinder) {
            if (iBinder != null) {
                IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                if (iInterface != null && iInterface instanceof DownloadStateCallback) {
                    return (DownloadStateCallback) iInterface;
                }
                return new Proxy(iBinder);
            }
            return null;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            switch (i) {
                case 1:
                    // Rejects a parcel whose interface token differs from the descriptor; the int
                    // is read before the string because Proxy writes them in that order.
                    parcel.enforceInterface(DESCRIPTOR);
                    refreshDownloadState( parcel.readInt(),  parcel.readString());
                    parcel2.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    parcel2.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        private static class Proxy implements DownloadStateCallback {
            private IBinder binder;

            Proxy(IBinder proxy) {
                this.binder = proxy;
            }

            public IBinder asBinder() {
                return this.binder;
            }

            public void refreshDownloadState(int state,String info) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeInt(state);
                    obtain.writeString(info);
                    // Flags 0 makes a blocking call that waits for the reply, and readException
                    // then rethrows any exception the remote side wrote.
                    this.binder.transact(Stub.TRANSACTION_refreshDownloadState, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }

            }
        }
    }
}
