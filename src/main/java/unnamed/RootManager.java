package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder contract for the root service. Both processes must agree on DESCRIPTOR and on every
 * transaction code. They must also agree on the order in which each call's arguments and results
 * are written.
 */
public interface RootManager extends IInterface {
	abstract class RootManagerStub extends Binder implements RootManager {
		/**
		 * A null binder gives null. A binder living in this process returns the local object, so
		 * calls skip parceling. Any other binder is wrapped in a proxy.
		 */
		public static RootManager asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = (IInterface) obj
					.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof RootManager) {
				return ((RootManager) iin);
			}
			return new RootManagerProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			// Parcels carry no field names. Each case must read arguments in exactly the order the
			// proxy writes them, or values are misread.
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// The proxy sends this call with FLAG_ONEWAY and no reply parcel, so nothing is
			// written back here.
			case TRANSACTION_setAutoMode: {
				data.enforceInterface(DESCRIPTOR);
				// Booleans travel as ints; any nonzero value means true.
				setAutoMode(data.readInt() != 0);
				return true;
			}

			case TRANSACTION_registerCallback: {
				data.enforceInterface(DESCRIPTOR);
				registerCallback(data.readStrongBinder());
				// The no-exception header must come before any result, because the proxy calls
				// readException before reading values.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				data.enforceInterface(DESCRIPTOR);
				unregisterCallback(data.readStrongBinder());
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_getRootState: {
				data.enforceInterface(DESCRIPTOR);
				int res = getRootState();
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}

			case TRANSACTION_isRooted: {
				data.enforceInterface(DESCRIPTOR);
				boolean res = isRooted();
				reply.writeNoException();
				reply.writeInt(res ? 1 : 0);
				return true;
			}

			case TRANSACTION_getRootVersion: {
				data.enforceInterface(DESCRIPTOR);
				int res = getRootVersion();
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}

			case TRANSACTION_getMode: {
				data.enforceInterface(DESCRIPTOR);
				int res = getMode();
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}

			case TRANSACTION_isAccessGranted: {
				data.enforceInterface(DESCRIPTOR);
				boolean res = isAccessGranted();
				reply.writeNoException();
				reply.writeInt(res ? 1 : 0);
				return true;
			}

			case TRANSACTION_isEnabled: {
				data.enforceInterface(DESCRIPTOR);
				boolean res = isEnabled();
				reply.writeNoException();
				reply.writeInt(res ? 1 : 0);
				return true;
			}

			case TRANSACTION_setSilentMode: {
				data.enforceInterface(DESCRIPTOR);
				setSilentMode(data.readInt() != 0);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_getStringProperty: {
				data.enforceInterface(DESCRIPTOR);
				String res = getStringProperty(data.readString());
				reply.writeNoException();
				reply.writeString(res);
				return true;
			}

			case TRANSACTION_fetchBytesWithExtras: {
				data.enforceInterface(DESCRIPTOR);
				// Java evaluates arguments left to right. The reads therefore happen in the
				// proxy's write order: string, list, list, long.
				byte[] res = fetchBytesWithExtras(data.readString(), data.createStringArrayList(), data.createStringArrayList(), data.readLong());
				reply.writeNoException();
				// A null array is written as length -1, and the proxy's createByteArray turns it
				// back into null.
				reply.writeByteArray(res);
				return true;
			}

			case TRANSACTION_runCheckWithExtras: {
				data.enforceInterface(DESCRIPTOR);
				int res = runCheckWithExtras(data.readString(), data.createStringArrayList(), data.createStringArrayList(), data.readLong());
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}

			case TRANSACTION_fetchBytes: {
				data.enforceInterface(DESCRIPTOR);
				byte[] res = fetchBytes(data.readString(), data.createStringArrayList(), data.readLong());
				reply.writeNoException();
				reply.writeByteArray(res);
				return true;
			}

			case TRANSACTION_runCheck: {
				data.enforceInterface(DESCRIPTOR);
				int res = runCheck(data.readString(), data.createStringArrayList(), data.readLong());
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}

			case TRANSACTION_runScan: {
				data.enforceInterface(DESCRIPTOR);
				int res = runScan(data.readString(), data.createStringArrayList(), data.readLong());
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}

			case TRANSACTION_getSessionId: {
				data.enforceInterface(DESCRIPTOR);
				int res = getSessionId();
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			}
			// Codes not handled above go to Binder's default handling, which returns false for
			// unknown codes.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client side, running in the caller's process. Every call except setAutoMode blocks until
		 * the remote side replies.
		 */
		static class RootManagerProxy implements RootManager {
			private IBinder remote;

			RootManagerProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void setAutoMode(boolean autoMode) throws RemoteException {
				// This is a one-way call. It returns without waiting, and exceptions thrown by the
				// remote implementation never reach the caller.
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(autoMode ? 1 : 0);
					remote.transact(TRANSACTION_setAutoMode, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void registerCallback(IBinder callback) throws RemoteException {
				// Both parcels are recycled in finally, so they go back to the pool even when
				// transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(callback);
					remote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
					// This rethrows any exception the remote side reported, before a result is
					// read.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregisterCallback(IBinder callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(callback);
					remote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getRootState() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getRootState, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isRooted() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_isRooted, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getRootVersion() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getRootVersion, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getMode() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getMode, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isAccessGranted() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_isAccessGranted, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isEnabled() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_isEnabled, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setSilentMode(boolean silentMode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(silentMode ? 1 : 0);
					remote.transact(TRANSACTION_setSilentMode, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getStringProperty(String name) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(name);
					remote.transact(TRANSACTION_getStringProperty, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] fetchBytesWithExtras(String command, List<String> args, List<String> extra, long timeout) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(command);
					_data.writeStringList(args);
					_data.writeStringList(extra);
					_data.writeLong(timeout);
					remote.transact(TRANSACTION_fetchBytesWithExtras, _data, _reply, 0);
					_reply.readException();
					// Returns null when the remote side wrote a null array.
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int runCheckWithExtras(String command, List<String> args, List<String> extra, long timeout) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(command);
					_data.writeStringList(args);
					_data.writeStringList(extra);
					_data.writeLong(timeout);
					remote.transact(TRANSACTION_runCheckWithExtras, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] fetchBytes(String command, List<String> args, long timeout) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(command);
					_data.writeStringList(args);
					_data.writeLong(timeout);
					remote.transact(TRANSACTION_fetchBytes, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int runCheck(String command, List<String> args, long timeout) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(command);
					_data.writeStringList(args);
					_data.writeLong(timeout);
					remote.transact(TRANSACTION_runCheck, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int runScan(String command, List<String> args, long timeout) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(command);
					_data.writeStringList(args);
					_data.writeLong(timeout);
					remote.transact(TRANSACTION_runScan, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getSessionId() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getSessionId, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, and their positions are part of the wire
		 * contract. Inserting or reordering an entry shifts later codes, so peers built with the
		 * old numbering call the wrong method.
		 */
		static final int TRANSACTION_setAutoMode = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getRootState = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_isRooted = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_getRootVersion = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_getMode = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_isAccessGranted = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_isEnabled = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_setSilentMode = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_getStringProperty = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_fetchBytesWithExtras = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_runCheckWithExtras = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_fetchBytes = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_runCheck = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_runScan = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_getSessionId = IBinder.FIRST_CALL_TRANSACTION + 16;
	}

	/**
	 * Written by every proxy call and checked by enforceInterface on the receiving side. Any
	 * difference makes each call fail the check.
	 */
	static final String DESCRIPTOR = "com.taotao.mobilesafe.support.root.IRootManager";

	void setAutoMode(boolean autoMode) throws RemoteException;
	void registerCallback(IBinder callback) throws RemoteException;
	void unregisterCallback(IBinder callback) throws RemoteException;
	int getRootState() throws RemoteException;
	boolean isRooted() throws RemoteException;
	int getRootVersion() throws RemoteException;
	int getMode() throws RemoteException;
	boolean isAccessGranted() throws RemoteException;
	boolean isEnabled() throws RemoteException;
	void setSilentMode(boolean silentMode) throws RemoteException;
	String getStringProperty(String name) throws RemoteException;
	byte[] fetchBytesWithExtras(String command, List<String> args, List<String> extra, long timeout) throws RemoteException;
	int runCheckWithExtras(String command, List<String> args, List<String> extra, long timeout) throws RemoteException;
	byte[] fetchBytes(String command, List<String> args, long timeout) throws RemoteException;
	int runCheck(String command, List<String> args, long timeout) throws RemoteException;
	int runScan(String command, List<String> args, long timeout) throws RemoteException;
	int getSessionId() throws RemoteException;
}
