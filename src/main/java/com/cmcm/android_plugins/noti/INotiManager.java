/*
 * A Binder contract with a single call, putNoti, which hands a Noti to the process that owns the
 * service. Stub is the service-side base: onTransact checks the token, reads the Noti and calls
 * the subclass's putNoti. Clients call asInterface, which returns the Stub itself when it lives in
 * the same process and otherwise wraps the binder in a Proxy that writes the call into a Parcel.
 * Proxy and Stub must agree on the descriptor, the transaction code, and the null marker that
 * comes before the Noti body.
 */
package com.cmcm.android_plugins.noti;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INotiManager extends IInterface {

    void putNoti(Noti noti) throws RemoteException;

    public static abstract class Stub extends Binder implements INotiManager {

        /**
         * The Proxy writes this as the interface token and the Stub checks it with
         * enforceInterface, so both sides must carry the same string.
         */
        private static final String DESCRIPTOR = "com.cmcm.android_plugins.noti.INotiManager";

        static final int TRANSACTION_putNoti = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder.
         */
        public static INotiManager asInterface(IBinder obj) {
            if (obj == null)
                return null;
            // In the same process this finds the Stub attached in its constructor, so calls go
            // straight to it without parceling.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof INotiManager) {
                return (INotiManager) iInterface;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_putNoti:
                    data.enforceInterface(DESCRIPTOR);
                    Noti noti;
                    // A leading int of 1 means a Noti follows and 0 means null, matching how
                    // Proxy.putNoti writes it.
                    if (0 != data.readInt())
                        noti = Noti.CREATOR.createFromParcel(data);
                    else
                        noti = null;
                    this.putNoti(noti);
                    // This lets reply.readException on the client side return normally.
                    reply.writeNoException();
                    return true;
            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements INotiManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void putNoti(Noti noti) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (noti != null) {
                        data.writeInt(1);
                        noti.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make the call synchronous, so it blocks until the service replies;
                    // readException then rethrows any exception reported by the remote side.
                    this.mRemote.transact(TRANSACTION_putNoti, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
