package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Save-mode Binder contract; the Stub codes 1 to 4 must match on both the proxy and stub sides.
 */
public interface IBatterySaveService extends IInterface {
    void enterSaveMode() throws RemoteException;

    void exitSaveMode() throws RemoteException;

    boolean isSaveModeOn() throws RemoteException;

    void setSaveMode(boolean enabled) throws RemoteException;

    public abstract static class Stub extends Binder implements IBatterySaveService {
        static final int TRANSACTION_enterSaveMode = 1;
        static final int TRANSACTION_exitSaveMode = 2;
        static final int TRANSACTION_isSaveModeOn = 3;
        static final int TRANSACTION_setSaveMode = 4;

        public Stub() {
            // Registering under the descriptor lets asInterface in the same process return this
            // object directly instead of a proxy.
            attachInterface(this, "com.taotao.pctrl.batterysave.IBatterySaveService");
        }

        /**
         * A null binder gives null; a local object of this type is used as is, anything else is
         * wrapped in a Proxy2 that marshals each call.
         */
        public static IBatterySaveService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.taotao.pctrl.batterysave.IBatterySaveService");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IBatterySaveService)) {
                return new Proxy2(iBinder);
            }else
            return (IBatterySaveService) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case first checks the token written by the proxy; on a mismatch enforceInterface
         * throws before the method runs.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            boolean z = false;
            switch (i) {
                case TRANSACTION_enterSaveMode:
                    parcel.enforceInterface("com.taotao.pctrl.batterysave.IBatterySaveService");
                    enterSaveMode();
                    parcel2.writeNoException();
                    return true;
                case TRANSACTION_exitSaveMode:
                    parcel.enforceInterface("com.taotao.pctrl.batterysave.IBatterySaveService");
                    exitSaveMode();
                    parcel2.writeNoException();
                    return true;
                case TRANSACTION_isSaveModeOn:
                    parcel.enforceInterface("com.taotao.pctrl.batterysave.IBatterySaveService");
                    boolean isSaveModeOn = isSaveModeOn();
                    parcel2.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false; the flags
                    // parameter is only reused as scratch.
                    if(isSaveModeOn) i2 = 1;
                    else{i2=0;}
                    parcel2.writeInt(i2);
                    return true;
                case TRANSACTION_setSaveMode:
                    parcel.enforceInterface("com.taotao.pctrl.batterysave.IBatterySaveService");
                    // Any nonzero int is read as true.
                    if(parcel.readInt() != 0) {
                        z = true;
                    }
                    setSaveMode(z);
                    parcel2.writeNoException();
                    return true;
                // Answers a descriptor query with the interface name; no token is read for this
                // code.
                case IBinder.INTERFACE_TRANSACTION:
                    parcel2.writeString("com.taotao.pctrl.batterysave.IBatterySaveService");
                    return true;
                default:
                    // Unknown codes fall back to Binder's default handling.
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        static class Proxy2 implements IBatterySaveService {
            private IBinder remote;

            Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Both parcels are recycled in finally, even when transact or readException throws;
             * readException rethrows an exception written by the remote side.
             */
            public void enterSaveMode() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.taotao.pctrl.batterysave.IBatterySaveService");
                    this.remote.transact(TRANSACTION_enterSaveMode, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void exitSaveMode() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.taotao.pctrl.batterysave.IBatterySaveService");
                    this.remote.transact(TRANSACTION_exitSaveMode, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public boolean isSaveModeOn() throws RemoteException {
                boolean z = false;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.taotao.pctrl.batterysave.IBatterySaveService");
                    this.remote.transact(TRANSACTION_isSaveModeOn, obtain, obtain2, 0);
                    obtain2.readException();
                    // The result is read after readException, the same order the stub writes them.
                    if (obtain2.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void setSaveMode(boolean z) throws RemoteException {
                int i = 0;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.taotao.pctrl.batterysave.IBatterySaveService");
                    if (z) {
                        i = 1;
                    }
                    // The int follows the token, the order in which the stub reads them.
                    obtain.writeInt(i);
                    this.remote.transact(Stub.TRANSACTION_setSaveMode, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
