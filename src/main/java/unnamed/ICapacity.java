package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the cached discharge average: the capacity (ms per percent) and the time
 * it was stored (threshold). Registered as com.taotao.mobilesafe.opti.powerctl.util.ICapacityImpl.
 */
public interface ICapacity extends IInterface {
    long getCapacity() throws RemoteException;

    long getThreshold() throws RemoteException;

    void setCapacity(long capacity) throws RemoteException;

    void setThreshold(long threshold) throws RemoteException;

    public static abstract class Stub extends Binder implements ICapacity {
        private static final String DESCRIPTOR = "com.taotao.mobilesafe.opti.powerctl.util.ICapacity";

        static class Proxy implements ICapacity {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            private long getLong(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            private void setLong(int code, long value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(value);
                    this.remote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public long getCapacity() throws RemoteException {
                return getLong(1);
            }

            public long getThreshold() throws RemoteException {
                return getLong(2);
            }

            public void setCapacity(long capacity) throws RemoteException {
                setLong(3, capacity);
            }

            public void setThreshold(long threshold) throws RemoteException {
                setLong(4, threshold);
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICapacity asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ICapacity)) {
                return new Proxy(obj);
            }
            return (ICapacity) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    long _result = code == 1 ? getCapacity() : getThreshold();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                case 3:
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    long value = data.readLong();
                    if (code == 3) {
                        setCapacity(value);
                    } else {
                        setThreshold(value);
                    }
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
