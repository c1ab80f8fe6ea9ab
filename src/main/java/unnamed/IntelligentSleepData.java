/*
 * Defines a binder interface for reading sleep records, several package lists and an enabled flag,
 * with the usual Stub and Proxy pair. A Proxy method writes the interface token and any argument
 * into a Parcel, sends it with a fixed transaction code and then reads the reply. On the serving
 * side, the Stub's onTransact checks the token, calls the matching implementation and writes the
 * result. Codes 1 to 8 and the order of values in each reply must match on both sides, because a
 * reply carries no tag naming the method it answers.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract interface IntelligentSleepData
        extends IInterface
{
    public abstract List<AppSleepEntry> getSleepEntries()
            throws RemoteException;

    /**
     * Each list method's result crosses the binder as a string list; a null list arrives as null
     * rather than as an empty list.
     */
    public abstract List<String> getWhiteList()
            throws RemoteException;

    public abstract List<String> getSleepWhiteList()
            throws RemoteException;

    public abstract List<String> getSleepVideoWhiteList()
            throws RemoteException;

    public abstract List<String> getBlackList()
            throws RemoteException;

    public abstract List<String> getHomePackages()
            throws RemoteException;

    /**
     * The flag travels as an int, 1 for true and 0 for false, and the receiver treats any nonzero
     * value as true.
     */
    public abstract boolean isEnabled()
            throws RemoteException;

    public abstract void setEnabled(boolean enabled)
            throws RemoteException;

    public static abstract class Stub
            extends Binder
            implements IntelligentSleepData
    {
        /**
         * Registering this object under the descriptor lets queryLocalInterface on the same binder
         * return it, which is how asInterface skips marshalling within one process.
         */
        public Stub()
        {
            attachInterface(this, "com.taotao.antivirus.autostart.IIntelligentSleepData");
        }

        /**
         * Returns the local implementation when the binder lives in the caller's process and
         * implements this interface; otherwise it wraps the binder in a Proxy that marshals every
         * call. A null binder gives null, so callers must check the result.
         */
        public static IntelligentSleepData asInterface(IBinder binder)
        {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.taotao.antivirus.autostart.IIntelligentSleepData");
            if ((localInterface != null) && ((localInterface instanceof IntelligentSleepData))) {
                return (IntelligentSleepData)localInterface;
            }
            return new Proxy(binder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Dispatches an incoming call by code: 1 entries, 2 white list, 3 sleep white list, 4
         * sleep video white list, 5 black list, 6 home packages, 7 isEnabled, 8 setEnabled. Any
         * other code falls back to Binder.onTransact.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                default:
                    return super.onTransact(code, data, reply, flags);
                // Answering with the descriptor is what makes getInterfaceDescriptor() work on the
                // remote side.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.taotao.antivirus.autostart.IIntelligentSleepData");
                    return true;
                case 1:
                    // enforceInterface throws a SecurityException when the caller's token is not
                    // this descriptor, so a mismatched client gets an error instead of misread
                    // data.
                    data.enforceInterface("com.taotao.antivirus.autostart.IIntelligentSleepData");
                    List<AppSleepEntry> entries = getSleepEntries();
                    // The no-exception header must come before the payload, because the proxy
                    // calls readException before it reads the result.
                    reply.writeNoException();
                    reply.writeTypedList(entries);
                    return true;
                case 2:
                    data.enforceInterface("com.taotao.antivirus.autostart.IIntelligentSleepData");
                    List<String> whiteList = getWhiteList();
                    reply.writeNoException();
                    reply.writeStringList(whiteList);
                    return true;
                case 3:
                    data.enforceInterface("com.taotao.antivirus.autostart.IIntelligentSleepData");
                    List<String> sleepWhiteList = getSleepWhiteList();
                    reply.writeNoException();
                    reply.writeStringList(sleepWhiteList);
                    return true;
                case 4:
                    data.enforceInterface("com.taotao.antivirus.autostart.IIntelligentSleepData");
                    List<String> sleepVideoWhiteList = getSleepVideoWhiteList();
                    reply.writeNoException();
                    reply.writeStringList(sleepVideoWhiteList);
                    return true;
                case 5:
                    data.enforceInterface("com.taotao.antivirus.autostart.IIntelligentSleepData");
                    List<String> blackList = getBlackList();
                    reply.writeNoException();
                    reply.writeStringList(blackList);
                    return true;
                case 6:
                    data.enforceInterface("com.taotao.antivirus.autostart.IIntelligentSleepData");
                    List<String> homePackages = getHomePackages();
                    reply.writeNoException();
                    reply.writeStringList(homePackages);
                    return true;
                case 7:
                    data.enforceInterface("com.taotao.antivirus.autostart.IIntelligentSleepData");
                    boolean enabled = isEnabled();
                    reply.writeNoException();
                    // Example: true goes out as 1, and the proxy reads 1, or any other nonzero
                    // value, as true.
                    reply.writeInt(enabled ? 1 : 0);
                    return true;
                case 8:
                    data.enforceInterface("com.taotao.antivirus.autostart.IIntelligentSleepData");
                    // The argument is read after the token, in the order the proxy wrote it; 0
                    // means false and anything else means true.
                    setEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
            }
        }

        /**
         * Client-side implementation used when the service is in another process; each call blocks
         * until the remote side replies, since transact is sent with flags 0 and is therefore not
         * one-way.
         */
        static class Proxy
                implements IntelligentSleepData
        {
            /**
             * When obtained through IntelligentSleepClient this is a ReconnectingBinder, so calls
             * made after the service dies are routed to a freshly looked-up binder.
             */
            private IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            public IBinder asBinder()
            {
                return this.remote;
            }

            public List<AppSleepEntry> getSleepEntries()
                    throws RemoteException
            {
                // Parcels come from a shared pool; the finally block returns both of them even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.taotao.antivirus.autostart.IIntelligentSleepData");
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows any exception the Stub reported before the payload is touched; when
                    // there is no error it only consumes the header.
                    reply.readException();
                    // Rebuilds each entry through AppSleepEntry.CREATOR and must mirror the Stub's
                    // writeTypedList.
                    List<AppSleepEntry> result = reply.createTypedArrayList(AppSleepEntry.CREATOR);
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public List<String> getWhiteList()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.taotao.antivirus.autostart.IIntelligentSleepData");
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    // Mirrors writeStringList in the Stub; the list calls for codes 2 to 6 differ
                    // only in the transaction code sent.
                    List<String> result = reply.createStringArrayList();
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public List<String> getSleepWhiteList()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.taotao.antivirus.autostart.IIntelligentSleepData");
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    List<String> result = reply.createStringArrayList();
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public List<String> getSleepVideoWhiteList()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.taotao.antivirus.autostart.IIntelligentSleepData");
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    List<String> result = reply.createStringArrayList();
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public List<String> getBlackList()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.taotao.antivirus.autostart.IIntelligentSleepData");
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                    List<String> result = reply.createStringArrayList();
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public List<String> getHomePackages()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.taotao.antivirus.autostart.IIntelligentSleepData");
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                    List<String> result = reply.createStringArrayList();
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isEnabled()
                    throws RemoteException
            {
                boolean enabled = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.taotao.antivirus.autostart.IIntelligentSleepData");
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        enabled = true;
                    }
                    return enabled;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setEnabled(boolean enabled)
                    throws RemoteException
            {
                int value = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.taotao.antivirus.autostart.IIntelligentSleepData");
                    // The token goes first and the flag second, matching the Stub's
                    // enforceInterface followed by readInt.
                    if (enabled) {
                        value = 1;
                    }
                    data.writeInt(value);
                    // The reply carries only the exception header, and readException checks it so
                    // that a failure on the serving side surfaces here.
                    this.remote.transact(8, data, reply, 0);
                    reply.readException();
                    return;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
