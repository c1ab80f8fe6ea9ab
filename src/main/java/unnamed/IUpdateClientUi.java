/*
 * Binder interface with a single call, onUiRefresh, that asks a client UI to refresh. The stub
 * sends the incoming transaction to onUiRefresh. The proxy sends it one-way, so the caller neither
 * waits nor reads a reply.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUpdateClientUi extends IInterface {

	public void onUiRefresh() throws RemoteException;

	public static abstract class IUpdateClientUiStub extends Binder implements IUpdateClientUi {

		public static IUpdateClientUi asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface iInterface = binder.queryLocalInterface("com.taotao.antivirus.update.IUpdateClientUi");
			if (iInterface == null || !(iInterface instanceof IUpdateClientUi))
				return new IUpdateClientUiProxy(binder);
			else
				return (IUpdateClientUi)iInterface;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			boolean result = true;
			switch (code) {

			case INTERFACE_TRANSACTION: {
				reply.writeString("com.taotao.antivirus.update.IUpdateClientUi");
				break;
			}
			case TRANSACTION_ON_UI_REFRESH: {
				data.enforceInterface("com.taotao.antivirus.update.IUpdateClientUi");
				// No reply is written, which matches the one-way call that supplies no reply
				// parcel.
				this.onUiRefresh();
				break;
			}
			default:
				result = super.onTransact(code, data, reply, flags);
				break;
			}
			return result;
		}

		private static final int TRANSACTION_ON_UI_REFRESH = IBinder.FIRST_CALL_TRANSACTION;

		static class IUpdateClientUiProxy implements IUpdateClientUi {

			private IBinder mRemote;

			IUpdateClientUiProxy(IBinder binder) {
				mRemote = binder;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void onUiRefresh() throws RemoteException {
				Parcel $this = Parcel.obtain();
				try {
					$this.writeInterfaceToken("com.taotao.antivirus.update.IUpdateClientUi");
					// FLAG_ONEWAY returns at once without waiting for the remote method. reply is
					// null because nothing comes back, and an exception on the remote side is not
					// reported to the caller.
					mRemote.transact(TRANSACTION_ON_UI_REFRESH, $this, null, IBinder.FLAG_ONEWAY);
				} finally {
					$this.recycle();
				}
			}

		}
	}
}
