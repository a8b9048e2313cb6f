/*
 * Defines a Binder interprocess interface with three calls: bindDevice sends a string and gets a
 * boolean back, while start and stop take and return nothing. The service implements Stub. Clients
 * call asInterface, which returns the Stub itself when it lives in the same process, or otherwise
 * wraps the binder in a Proxy. Proxy writes each call into a Parcel headed by DESCRIPTOR and sends
 * it with its transaction code. Stub.onTransact switches on that code, checks the header, runs the
 * real method and writes the reply, so both sides must agree on the codes and on the field order.
 */
package com.welvevio.kqzcdriver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBackService extends IInterface {
    boolean bindDevice(java.lang.String accessToken) throws RemoteException;

    void stop() throws RemoteException;

    void start() throws RemoteException;

    public static abstract class Stub extends Binder implements IBackService {
        private static final java.lang.String DESCRIPTOR = "com.welvevio.kqzcdriver.IBackService";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and are shared by Proxy and onTransact;
         * renumbering one without the other would dispatch calls to the wrong method.
         */
        static final int TRANSACTION_bindDevice = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBackService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A local match skips parceling entirely; any other binder, including one in another
            // process, gets a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IBackService))) {
                return ((IBackService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the interface name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_bindDevice: {
                    // Rejects the call unless the parcel starts with the token Proxy wrote through
                    // writeInterfaceToken.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    boolean _result = this.bindDevice(_arg0);
                    reply.writeNoException();
                    // The boolean travels as an int, and Proxy reads any nonzero value as true, so
                    // true becomes 1 here and true again on the other side.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    this.start();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IBackService {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean bindDevice(java.lang.String accessToken) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(accessToken);
                    // Flags of 0 make this a blocking call that returns only after onTransact has
                    // filled the reply.
                    remote.transact(Stub.TRANSACTION_bindDevice, _data, _reply, 0);
                    // Rethrows an exception the remote side reported. It must come before readInt
                    // because that status header precedes the result in the reply.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    // Both pooled parcels are returned even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void stop() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void start() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
