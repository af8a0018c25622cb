/*
 * Defines the binder contract through which the play SDK drives the store's downloads, together
 * with the Stub that decodes incoming transactions. onTransact first checks the caller's
 * descriptor. It then reads the arguments in the order they were written, calls the matching
 * abstract method on the implementing subclass and writes an empty success reply.
 */
package com.dalrarel.gamebridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What the play SDK asks of the store's download service: start a download, open the download
 * manager, follow a package's download state and report a status.
 */
public interface PlaySdkDownloadController extends IInterface {
    void startDownload(PlaySdkDownloadBean bean) throws RemoteException;

    void cancelDownload(int cancelDownloadAction) throws RemoteException;

    void registerCallback(String packageName, DownloadStateCallback callback) throws RemoteException;

    void notifyDownloadStatus(int status, int percent, String packageName) throws RemoteException;


    public static abstract class Stub extends Binder implements PlaySdkDownloadController {
        private static final String DESCRIPTOR = "com.dalrarel.gamebridge.IPlaySDKDownloadController";
        /**
         * These codes must match the ones the calling side sends. Renumbering one routes its call
         * to a different method.
         */
        static final int TRANSACTION_startDownload = 1;
        static final int TRANSACTION_cancelDownload = 2;
        static final int TRANSACTION_registerCallback = 3;
        static final int TRANSACTION_notifyDownloadStatus = 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            switch (i) {
                case TRANSACTION_startDownload:
                    parcel.enforceInterface(DESCRIPTOR);
                    // A leading int says whether a bean follows. A 0 means the sender passed null,
                    // and startDownload then receives null.
                    startDownload(parcel.readInt() != 0 ? PlaySdkDownloadBean.CREATOR.createFromParcel(parcel) : null);
                    parcel2.writeNoException();
                    return true;
                case TRANSACTION_cancelDownload:
                    parcel.enforceInterface(DESCRIPTOR);
                    cancelDownload(parcel.readInt());
                    parcel2.writeNoException();
                    return true;
                case TRANSACTION_registerCallback:
                    parcel.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a raw binder and is wrapped by
                    // DownloadStateCallback.Stub.asInterface. The package name is read first
                    // because it comes first in the parcel.
                    registerCallback(parcel.readString(), DownloadStateCallback.Stub.asInterface(parcel.readStrongBinder()));
                    parcel2.writeNoException();
                    return true;
                case TRANSACTION_notifyDownloadStatus:
                    parcel.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first int read is status and
                    // the second is percent, matching the parameter order.
                    notifyDownloadStatus(parcel.readInt(), parcel.readInt(), parcel.readString());
                    parcel2.writeNoException();
                    return true;
                // INTERFACE_TRANSACTION asks which interface this binder implements, and the reply
                // is the descriptor string.
                case INTERFACE_TRANSACTION:
                    parcel2.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Binder handles its own system codes and returns false for any others.
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }
}
