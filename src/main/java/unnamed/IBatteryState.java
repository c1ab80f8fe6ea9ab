/*
 * Binder interface for fetching a BatteryState across processes. asInterface returns the local
 * stub when the binder lives in the calling process, and otherwise wraps the binder in a proxy.
 * The proxy's getState sends transaction 1, which the stub's onTransact answers. Both sides share
 * one reply layout: an exception header, then an int that is 1 when a state follows and 0 for
 * null, then the parceled state.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBatteryState extends IInterface {
    BatteryState getState() throws RemoteException;

    public static abstract class BatteryStateStub extends Binder implements IBatteryState {
        private static final String DESCRIPTOR = "com.taotao.pctrl.batterystate.IBatteryState";

        static class BatteryStateProxy implements IBatteryState {
            private IBinder remote;

            BatteryStateProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public BatteryState getState() throws RemoteException {
                BatteryState _result;
                // Both parcels are recycled in finally, so they return to the pool even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(BatteryStateStub.DESCRIPTOR);
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = (BatteryState) BatteryState.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public BatteryStateStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBatteryState asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A null or foreign local interface means the binder is remote, so calls go through a
            // proxy.
            if (iin == null || !(iin instanceof IBatteryState)) {
                return new BatteryStateProxy(obj);
            }
            return (IBatteryState) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Rejects a call whose interface token doesn't match the descriptor before the
                    // stub's getState runs.
                    data.enforceInterface(DESCRIPTOR);
                    BatteryState _result = getState();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, marking the object as a return
                        // value.
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                // Replying with the descriptor lets callers check which interface this binder
                // implements.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
