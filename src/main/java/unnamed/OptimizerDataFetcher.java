/*
 * Defines a Binder interface for querying package lists and descriptions, and for setting a switch
 * and per-package rules, across processes. The stub decodes incoming transactions and calls the
 * abstract methods on the implementing object. The proxy encodes each call into a Parcel and sends
 * it through the remote IBinder. Both sides must agree on the descriptor, the transaction codes 1
 * to 6 and the order of values in each Parcel. Booleans travel as ints, and any non-zero value
 * reads as true.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * 提供智能优化数据
 */
public interface OptimizerDataFetcher extends IInterface {
    /**
     * Transaction codes are: getList 1, getDescription 2, isSwitchEnabled 3, setSwitch 4,
     * setPackageRule 5, setPackageRuleLogged 6. The declaration order here does not follow those
     * numbers.
     */
    List getList(String str) throws RemoteException;

    void setSwitch(boolean isSwitchOpen) throws RemoteException;

    boolean isSwitchEnabled() throws RemoteException;

    boolean setPackageRule(String pkg, boolean isOpen) throws RemoteException;

    String getDescription(String s) throws RemoteException;

    boolean setPackageRuleLogged(String s, boolean flag) throws RemoteException;

    abstract class OptimizerDataFetcherStub extends Binder implements OptimizerDataFetcher {
        /**
         * Every proxy call writes this as the interface token, and every numbered stub case checks
         * it with enforceInterface, so both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.taotao.antivirus.autostart.OptimizerDataFetcher";

        public OptimizerDataFetcherStub() {
            // Registers this object under the descriptor so that queryLocalInterface can return it
            // directly inside the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and otherwise a proxy that marshals each call.
         */
        public static OptimizerDataFetcher asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof OptimizerDataFetcher)) {
                return new OptimizerDataFetcherProxy(obj);
            }
            return (OptimizerDataFetcher) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each numbered case checks the token and reads arguments in the order the proxy wrote
         * them, then calls the implementation. It writes writeNoException before any result, so
         * the proxy's readException finds that header first.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result;
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    List<Object> _result2 = getList(data.readString());
                    reply.writeNoException();
                    reply.writeList(_result2);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    String _result3 = getDescription(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result3);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result4 = isSwitchEnabled();
                    reply.writeNoException();
                    reply.writeInt(_result4 ? 1 : 0);
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int decodes as true, matching the proxy's encoding of 1 for
                    // true and 0 for false.
                    if (data.readInt() != 0) {
                        _result = true;
                    } else {
                        _result = false;
                    }
                    setSwitch(_result);
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // Arguments are read in the order they were written: the package string first,
                    // then the flag int. Swapping them would misread both.
                    boolean _result5 = false;
                    if (data.readInt() != 0) {
                        _result5 = true;
                    }
                    boolean _result6 = setPackageRule(_arg0, _result5);
                    reply.writeNoException();
                    reply.writeInt(_result6 ? 1 : 0);
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg02 = data.readString();
                    boolean _result7 = false;
                    if (data.readInt() != 0) {
                        _result7 = true;
                    }
                    boolean _result8 = setPackageRuleLogged(_arg02, _result7);
                    reply.writeNoException();
                    reply.writeInt(_result8 ? 1 : 0);
                    return true;
                // Replies to the interface-descriptor query with the descriptor string, with no
                // token check and no exception header.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder.onTransact, which handles the framework's other
                    // standard codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Runs in the caller's process and turns each method into a synchronous transact with
         * flags 0, so each call blocks until the remote side replies.
         */
        static class OptimizerDataFetcherProxy implements OptimizerDataFetcher {
            private IBinder remoteBinder;

            OptimizerDataFetcherProxy(IBinder remote) {
                remoteBinder = remote;
            }

            public IBinder asBinder() {
                return remoteBinder;
            }

            public List getList(String str) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(str);
                    remoteBinder.transact(1, _data, _reply, 0);
                    // Rethrows any exception the stub side reported, before the result is read.
                    _reply.readException();
                    // This class's loader is used to rebuild the list elements; a list written as
                    // null comes back as null.
                    return _reply.readArrayList(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getDescription(String str) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(str);
                    remoteBinder.transact(2, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isSwitchEnabled() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remoteBinder.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // The stub writes 1 or 0, and any non-zero value is taken as true.
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setSwitch(boolean isSwitchOpen) throws RemoteException {
                int i;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (isSwitchOpen) {
                        i = 1;
                    } else {
                        i = 0;
                    }
                    _data.writeInt(i);
                    remoteBinder.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * i starts at 1 and drops to 0 for false, giving the same int encoding as setSwitch.
             */
            public boolean setPackageRule(String targetPackage, boolean isOpen) throws RemoteException {
                int i = 1;
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(targetPackage);
                    if (!isOpen) {
                        i = 0;
                    }
                    _data.writeInt(i);
                    remoteBinder.transact(5, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean setPackageRuleLogged(String targetPackage, boolean isOpen) throws RemoteException {
                int i = 1;
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(targetPackage);
                    if (!isOpen) {
                        i = 0;
                    }
                    _data.writeInt(i);
                    // Code 6 reaches setPackageRuleLogged on the stub; code 5 would set the plain
                    // rule instead.
                    remoteBinder.transact(6, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
