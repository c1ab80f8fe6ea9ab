/*
 * Defines the cross-process contract for reading the tracker's energy, rate, battery info and
 * counter value and for passing two thresholds, together with the Binder plumbing that carries it.
 * Stub is the receiving side: onTransact takes a transaction code and its arguments, calls the
 * matching method on the concrete subclass and writes the result. Proxy is the calling side: each
 * method writes the interface token and any argument into a Parcel, makes a blocking transact with
 * the same code and reads the reply in the same order. asInterface chooses between them, giving
 * the local object inside the owning process and a Proxy elsewhere.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** 暴露给前台的接口 */
public interface IPowerState extends IInterface {

    long getTotalEnergy() throws RemoteException;

    void setLowThreshold(long lowThreshold) throws RemoteException;

    long getRate() throws RemoteException;

    void setHighThreshold(long highThreshold) throws RemoteException;

    void refreshEnergy() throws RemoteException;

    void refreshRate() throws RemoteException;

    ViewConfig getBatteryInfo() throws RemoteException;

    long getMaxEnergy() throws RemoteException;

    long getCounterValue() throws RemoteException;

    /**
     * Receiving-side base; a subclass supplies the interface methods and inherits the dispatch in
     * onTransact.
     */
    abstract class Stub extends Binder implements IPowerState {

        /**
         * Interface token written by every Proxy call and checked by every Stub case; both sides
         * must use the same string, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.taotao.pctrl.powerusage.IPowerState";

        /**
         * Transaction codes shared by Stub and Proxy; the code alone selects the method, so each
         * must stay unique, and a change must be made on both sides together.
         */
        static final int TRANSACTION_getTotalEnergy = 1;
        static final int TRANSACTION_getRate = 2;
        static final int TRANSACTION_refreshEnergy = 3;
        static final int TRANSACTION_refreshRate = 4;
        static final int TRANSACTION_getBatteryInfo = 5;
        static final int TRANSACTION_getMaxEnergy = 6;
        static final int TRANSACTION_setLowThreshold = 7;
        static final int TRANSACTION_setHighThreshold = 8;
        static final int TRANSACTION_getCounterValue = 9;

        public Stub() {
            // Registers this object under DESCRIPTOR, which lets queryLocalInterface in
            // asInterface find it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPowerState asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Returns the Stub itself when the binder lives in this process, so calls skip
            // parceling entirely; a remote binder yields null here and gets wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPowerState))) {
                return ((IPowerState) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // On the service side the Stub is its own binder, whereas Proxy returns the remote one
            // it wraps.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                int flags) throws android.os.RemoteException {
            // Each case checks the token, calls the subclass, then writes the no-exception header
            // before any result, which matches the Proxy's readException followed by its reads.
            switch (code) {
                // Built-in Binder code that asks for the interface name; it is answered without a
                // token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getTotalEnergy: {
                    data.enforceInterface(DESCRIPTOR);
                    long _result = this.getTotalEnergy();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }

                case TRANSACTION_getRate: {
                    data.enforceInterface(DESCRIPTOR);
                    long _result = this.getRate();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }

                case TRANSACTION_refreshEnergy: {
                    data.enforceInterface(DESCRIPTOR);
                    this.refreshEnergy();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_refreshRate: {
                    data.enforceInterface(DESCRIPTOR);
                    this.refreshRate();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getBatteryInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    ViewConfig _result = this.getBatteryInfo();
                    reply.writeNoException();
                    // A leading int marks whether an object follows: 1 and then the parcelled
                    // ViewConfig, or 0 for null; Proxy.getBatteryInfo reads the same marker.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // The flag tells writeToParcel that the object is being written as a
                        // return value.
                        _result.writeToParcel(reply,
                                android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }

                case TRANSACTION_getMaxEnergy: {
                    data.enforceInterface(DESCRIPTOR);
                    long _result = this.getMaxEnergy();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }

                case TRANSACTION_setLowThreshold: {
                    data.enforceInterface(DESCRIPTOR);
                    // The argument is read after the token, in the order the Proxy wrote them.
                    long lowThreshold = data.readLong();
                    setLowThreshold(lowThreshold);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_setHighThreshold: {
                    data.enforceInterface(DESCRIPTOR);
                    long highThreshold = data.readLong();
                    setHighThreshold(highThreshold);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getCounterValue: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = getCounterValue();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }

            }
            // Codes not listed above fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side wrapper around a binder from another process; it holds only the binder
         * reference.
         */
        static class Proxy implements IPowerState {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public long getTotalEnergy() throws RemoteException {
                // Both parcels come from the shared pool and are returned in finally, including
                // when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes a two-way call that blocks until the remote side has replied.
                    mRemote.transact(TRANSACTION_getTotalEnergy, _data, _reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply; on success
                    // it consumes the no-exception header, so readLong lands on the result.
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long getRate() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getRate, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void refreshEnergy() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_refreshEnergy, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void refreshRate() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_refreshRate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ViewConfig getBatteryInfo() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                ViewConfig _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getBatteryInfo, _data, _reply, 0);
                    _reply.readException();
                    // Reads the 1/0 marker written by the Stub, so a null on the service side
                    // arrives here as null.
                    if ((0 != _reply.readInt())) {
                        _result = ViewConfig.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long getMaxEnergy() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getMaxEnergy, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setLowThreshold(long lowThreshold) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The argument follows the token, the order in which the Stub case reads them.
                    _data.writeLong(lowThreshold);
                    mRemote.transact(TRANSACTION_setLowThreshold, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setHighThreshold(long highThreshold) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(highThreshold);
                    mRemote.transact(TRANSACTION_setHighThreshold, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getCounterValue() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCounterValue, _data, _reply, 0);
                    _reply.readException();
                    // Returning inside try still runs finally, so the parcels are recycled after
                    // the value has been read.
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
