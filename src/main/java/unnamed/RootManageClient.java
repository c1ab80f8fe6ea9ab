/*
 * Declares a binder interface with one call, setMode, and a stub for a service to subclass.
 * onTransact checks the interface token for transaction 1 and passes the int read from the parcel
 * to setMode, writing nothing back.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RootManageClient extends IInterface {

    void setMode(int i);


    public abstract class RootManageClientStub extends Binder implements RootManageClient {

        /**
         * Must match the token the calling side writes, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.taotao.mobilesafe.support.root.IRootManageClient";

        /**
         * Equals IBinder.FIRST_CALL_TRANSACTION, the first code free for user-defined calls.
         */
        static final int TRANSACTION_setMode = 1;

        public RootManageClientStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setMode:
                    data.enforceInterface(DESCRIPTOR);
                    setMode(data.readInt());
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }


    }

}
