/*
 * Defines four battery-save operations as a Binder interface, with a Stub that receives calls and
 * a Proxy that sends them. asInterface returns the local object when it lives in the same process,
 * otherwise a Proxy. The Proxy writes the interface token and any argument into a Parcel,
 * transacts with a numeric code, then reads an exception marker and any result. onTransact matches
 * the code, checks the token, calls the implementation and writes the reply. Both sides must agree
 * on the codes, the descriptor string and the encoding of booleans as ints.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBatterySaveService extends IInterface {
    void enterSaveMode() throws RemoteException;

    void exitSaveMode() throws RemoteException;

    boolean isSaveModeOn() throws RemoteException;

    void setSaveMode(boolean enabled) throws RemoteException;

    public abstract static class Stub extends Binder implements IBatterySaveService {
        /**
         * Transaction codes shared by Stub and Proxy; changing a code on one side only sends calls
         * to the wrong method.
         */
        static final int TRANSACTION_enterSaveMode = 1;
        static final int TRANSACTION_exitSaveMode = 2;
        static final int TRANSACTION_isSaveModeOn = 3;
        static final int TRANSACTION_setSaveMode = 4;

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in the same
            // process returns it and asInterface skips the Proxy.
            attachInterface(this, "com.taotao.pctrl.batterysave.IBatterySaveService");
        }

        /**
         * A null binder gives null; a local object of this type is used as is, anything else is
         * wrapped in a Proxy that marshals each call.
         */
        public static IBatterySaveService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.taotao.pctrl.batterysave.IBatterySaveService");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IBatterySaveService)) {
                return new Proxy(iBinder);
            }else
            return (IBatterySaveService) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean enabled = false;
            switch (code) {
                case TRANSACTION_enterSaveMode:
                    // enforceInterface rejects a parcel whose leading token differs from the
                    // descriptor, so each case checks it before doing anything else.
                    data.enforceInterface("com.taotao.pctrl.batterysave.IBatterySaveService");
                    enterSaveMode();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_exitSaveMode:
                    data.enforceInterface("com.taotao.pctrl.batterysave.IBatterySaveService");
                    exitSaveMode();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isSaveModeOn:
                    data.enforceInterface("com.taotao.pctrl.batterysave.IBatterySaveService");
                    boolean isSaveModeOn = isSaveModeOn();
                    reply.writeNoException();
                    // The flags parameter is reused to hold the result, written as 1 for true and
                    // 0 for false, which matches the Proxy's nonzero test.
                    if(isSaveModeOn) flags = 1;
                    else{flags=0;}
                    reply.writeInt(flags);
                    return true;
                case TRANSACTION_setSaveMode:
                    data.enforceInterface("com.taotao.pctrl.batterysave.IBatterySaveService");
                    // Any nonzero int counts as true.
                    if(data.readInt() != 0) {
                        enabled = true;
                    }
                    setSaveMode(enabled);
                    reply.writeNoException();
                    return true;
                // The descriptor query is answered without a token check.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.taotao.pctrl.batterysave.IBatterySaveService");
                    return true;
                default:
                    // Codes not matched here go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements IBatterySaveService {
            /**
             * Binder of the remote Stub; every proxied call transacts through it.
             */
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void enterSaveMode() throws RemoteException {
                // Parcels come from a pool and are recycled in finally, even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.taotao.pctrl.batterysave.IBatterySaveService");
                    this.remote.transact(TRANSACTION_enterSaveMode, data, reply, 0);
                    // readException rethrows any exception the remote side wrote into the reply,
                    // and must run before any result is read.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void exitSaveMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.taotao.pctrl.batterysave.IBatterySaveService");
                    this.remote.transact(TRANSACTION_exitSaveMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isSaveModeOn() throws RemoteException {
                boolean z = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.taotao.pctrl.batterysave.IBatterySaveService");
                    this.remote.transact(TRANSACTION_isSaveModeOn, data, reply, 0);
                    reply.readException();
                    // Reads the int the Stub wrote after writeNoException; nonzero means save mode
                    // is on.
                    if (reply.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setSaveMode(boolean z) throws RemoteException {
                int i = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.taotao.pctrl.batterysave.IBatterySaveService");
                    if (z) {
                        i = 1;
                    }
                    // The boolean travels as int 1 or 0, and the Stub decodes it with a nonzero
                    // test.
                    data.writeInt(i);
                    this.remote.transact(Stub.TRANSACTION_setSaveMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
