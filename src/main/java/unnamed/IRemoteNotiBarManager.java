package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The notification bar as the service process serves it under "_app_noti_mgr". */
public interface IRemoteNotiBarManager extends IInterface {

    void cancelNotification() throws RemoteException;

    void refreshNotification() throws RemoteException;

    abstract class Stub extends Binder implements IRemoteNotiBarManager {
        private static final String DESCRIPTOR = "com.taotao.pctrl.notification.IRemoteNotiBarManager";
        static final int TRANSACTION_cancelNotification = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_refreshNotification = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteNotiBarManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRemoteNotiBarManager) {
                return (IRemoteNotiBarManager) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_cancelNotification:
                    data.enforceInterface(DESCRIPTOR);
                    cancelNotification();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_refreshNotification:
                    data.enforceInterface(DESCRIPTOR);
                    refreshNotification();
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRemoteNotiBarManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelNotification() throws RemoteException {
                call(TRANSACTION_cancelNotification);
            }

            @Override
            public void refreshNotification() throws RemoteException {
                call(TRANSACTION_refreshNotification);
            }
        }
    }
}
