/*
 * Binder interface for looking up, adding, removing and listing named IBinder services across
 * processes. The abstract stub receives transactions, checks the interface token, calls the
 * matching method and writes the reply. The proxy does the reverse: it writes arguments into a
 * Parcel, sends them, and reads back the status and result. Both sides must agree on the
 * descriptor string and on the four transaction codes, which count up from FIRST_CALL_TRANSACTION
 * in declaration order.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServerChannel extends IInterface {

	IBinder getService(String serviceName) throws RemoteException;

	void addService(String serviceName, IBinder binder) throws RemoteException;

	void removeService(String serviceName) throws RemoteException;

	String[] listServices() throws RemoteException;

	public static abstract class IServerChannelStub extends Binder implements IServerChannel {

		public IServerChannelStub() {
			// Attaching itself under the descriptor lets asInterface, in the same process, return
			// this object directly instead of a proxy.
			this.attachInterface(this, "com.taotao.antivirus.server.app.IServerChannel");
		}

		/**
		 * Returns null for a null binder. If the binder is local and implements the interface, it
		 * returns that local object; otherwise it returns a proxy that sends each call through the
		 * binder.
		 */
		public static IServerChannel asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface iInterface = binder.queryLocalInterface("com.taotao.antivirus.server.app.IServerChannel");
			if (iInterface == null || !(iInterface instanceof IServerChannel))
				return new IServerChannelProxy(binder);
			return (IServerChannel)iInterface;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

			// True tells the binder framework the code was handled. Unknown codes fall back to
			// Binder's own handling.
			boolean result = true;

			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString("com.taotao.antivirus.server.app.IServerChannel");
				break;
			}
			case TRANSACTION_GET_SERVICE: {
				// enforceInterface throws if the leading token differs, so a mismatched caller
				// fails before any argument is read.
				data.enforceInterface("com.taotao.antivirus.server.app.IServerChannel");
				IBinder returnbinder = this.getService(data.readString());
				// writeNoException must come before the result, because the proxy's readException
				// expects the status first.
				reply.writeNoException();
				reply.writeStrongBinder(returnbinder);
				break;
			}
			case TRANSACTION_ADD_SERVICE: {
				data.enforceInterface("com.taotao.antivirus.server.app.IServerChannel");
				this.addService(data.readString(), data.readStrongBinder());
				reply.writeNoException();
				break;
			}
			case TRANSACTION_REMOVE_SERVICE: {
				data.enforceInterface("com.taotao.antivirus.server.app.IServerChannel");
				this.removeService(data.readString());
				reply.writeNoException();
				break;
			}
			case TRANSACTION_LIST_SERVICES: {
				data.enforceInterface("com.taotao.antivirus.server.app.IServerChannel");
				String[] list = this.listServices();
				reply.writeNoException();
				reply.writeStringArray(list);
				break;
			}
			default: {
				result = super.onTransact(code, data, reply, flags);
				break;
			}
			}
			return result;
		}

		/**
		 * These values and their order must match on both sides. Renumbering one breaks any caller
		 * that uses the other numbering.
		 */
		static final int TRANSACTION_GET_SERVICE = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_ADD_SERVICE = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_REMOVE_SERVICE = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_LIST_SERVICES = IBinder.FIRST_CALL_TRANSACTION + 3;

		static class IServerChannelProxy implements IServerChannel {

			/**
			 * Remote binder that every proxied call is sent through.
			 */
			private IBinder mRemote;

			IServerChannelProxy(IBinder binder) {
				mRemote = binder;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public IBinder getService(String serviceName) throws RemoteException {
				// The token is written first and the name second, which is the order the stub
				// reads them. Both parcels are recycled in finally, even when transact throws.
				Parcel $this = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					$this.writeInterfaceToken("com.taotao.antivirus.server.app.IServerChannel");
					$this.writeString(serviceName);
					mRemote.transact(TRANSACTION_GET_SERVICE, $this, reply, 0);
					// readException rethrows an exception the remote side wrote, before the binder
					// is read.
					reply.readException();
					return reply.readStrongBinder();
				} finally {
					reply.recycle();
					$this.recycle();
				}
			}

			@Override
			public void addService(String serviceName, IBinder binder) throws RemoteException {
				Parcel $this = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					$this.writeInterfaceToken("com.taotao.antivirus.server.app.IServerChannel");
					$this.writeString(serviceName);
					// Name first, then binder, matching the stub's readString followed by
					// readStrongBinder.
					$this.writeStrongBinder(binder);
					mRemote.transact(TRANSACTION_ADD_SERVICE, $this, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					$this.recycle();
				}
			}

			@Override
			public void removeService(String serviceName) throws RemoteException {
				Parcel $this = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					$this.writeInterfaceToken("com.taotao.antivirus.server.app.IServerChannel");
					$this.writeString(serviceName);
					mRemote.transact(TRANSACTION_REMOVE_SERVICE, $this, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					$this.recycle();
				}
			}

			@Override
			public String[] listServices() throws RemoteException {
				Parcel $this = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					$this.writeInterfaceToken("com.taotao.antivirus.server.app.IServerChannel");
					mRemote.transact(TRANSACTION_LIST_SERVICES, $this, reply, 0);
					reply.readException();
					// Reads the array the stub wrote after its no-exception status.
					return reply.createStringArray();
				} finally {
					reply.recycle();
					$this.recycle();
				}
			}

		}

	}

}
