package unnamed;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Static facade over the root service. The service is looked up again on each call. When it is
 * unreachable or throws, each method returns a fixed default.
 */
public class RootHelper implements InvocationHandler {
	private static final RootHelper INSTANCE = new RootHelper();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Listeners are held weakly. One with no other reference drops out without removeListener. The
	 * map values are unused.
	 */
	private static final WeakHashMap<RootListener, Object> listeners = new WeakHashMap<RootHelper.RootListener, Object>();
	/**
	 * Single callback binder shared by all listeners. Calls arrive on a binder thread and are
	 * reposted to the main thread.
	 */
	private static final IBinder callback = new RootManageClient.RootManageClientStub() {
		@Override
		public void setMode(final int mode) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						ArrayList<RootListener> copy;
						synchronized (listeners) {
							// A snapshot is taken under the lock, so listeners may add or remove
							// themselves during onStateChanged without a concurrent modification
							// error.
							copy = new ArrayList<RootListener>(listeners.keySet());
						}
						for (RootListener i : copy) {
							i.onStateChanged(mode);
						}
					} catch (Throwable e) {
					}
				}
			});
		}
	};

	// ----- RootListener -----

	public static class RootListenerProxy extends DispatchHandler.DispatchBase implements
			RootListener {
		@Override
		public void onStateChanged(int mode) {
			invokeRemote(mode);
		}

		public static RootListener wrap(InvocationHandler handler) {
			return (RootListenerProxy) DispatchHandler.DispatchBase.create(handler, RootListenerProxy.class);
		}
	}

	public static interface RootListener {
		void onStateChanged(int mode);
	}

	// ----- Instance GET -----

	public static RootHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns null when the lookup throws, so callers only need a null check.
	 */
	private static RootManager getRootManager() {
		RootManager res;
		try {
			res = RootManager.RootManagerStub.asInterface(RemoteServiceLocator.getChannel()
					.getService("rootmanager"));
		} catch (Throwable e) {
			res = null;
		}
		return res;
	}

	// ----- Instance Methods -----

	public static boolean isRooted() {
		try {
			RootManager impl = getRootManager();
			if (impl != null) {
				return impl.isRooted();
			}
		} catch (Throwable e) {
		}
		return false;
	}

	public static int getRootVersion() {
		try {
			RootManager impl = getRootManager();
			if (impl != null) {
				return impl.getRootState();
			}
		} catch (Throwable e) {
		}
		// Falls back to 1 when the service is unreachable or the call throws.
		return 1;
	}

	public static byte[] fetchBytesWithExtras(String command, List<String> env,
			List<String> extra, long timeout) {
		try {
			RootManager impl = getRootManager();
			if (impl != null) {
				return impl.fetchBytesWithExtras(command, env, extra, timeout);
			}
		} catch (Throwable e) {
		}
		return null;
	}

	public static int runCheckWithExtras(String command, List<String> env,
			List<String> extra, long timeout) {
		try {
			RootManager impl = getRootManager();
			if (impl != null) {
				return impl.runCheckWithExtras(command, env, extra, timeout);
			}
		} catch (Throwable e) {
		}
		// -1 marks an unreachable service or a failed call.
		return -1;
	}

	public static byte[] fetchBytes(String command, List<String> env,
			long timeout) {
		try {
			RootManager impl = getRootManager();
			if (impl != null) {
				return impl.fetchBytes(command, env, timeout);
			}
		} catch (Throwable e) {
		}
		return null;
	}

	public static int runCheck(String command, List<String> env, long timeout) {
		try {
			RootManager impl = getRootManager();
			if (impl != null) {
				return impl.runCheck(command, env, timeout);
			}
		} catch (Throwable e) {
		}
		return -1;
	}

	public static int runScan(String command, List<String> env, long timeout) {
		try {
			RootManager impl = getRootManager();
			if (impl != null) {
				return impl.runScan(command, env, timeout);
			}
		} catch (Throwable e) {
		}
		return -1;
	}

	public static boolean isAccessGranted() {
		try {
			RootManager impl = getRootManager();
			if (impl != null) {
				return impl.isAccessGranted();
			}
		} catch (Throwable e) {
		}
		return false;
	}

	public static int getVersion() {
		try {
			RootManager impl = getRootManager();
			if (impl != null) {
				return impl.getRootVersion();
			}
		} catch (Throwable e) {
		}
		return 1;
	}

	public static int getMode() {
		try {
			RootManager impl = getRootManager();
			if (impl != null) {
				return impl.getMode();
			}
		} catch (Throwable e) {
		}
		return 0;
	}

	public static boolean isEnabled() {
		try {
			RootManager impl = getRootManager();
			if (impl != null) {
				return impl.isEnabled();
			}
		} catch (Throwable e) {
		}
		// Defaults to true when the service cannot be reached.
		return true;
	}

	public static void setAutoMode(boolean autoMode) {
		try {
			RootManager impl = getRootManager();
			if (impl != null) {
				impl.setSilentMode(autoMode);
			}
		} catch (Throwable e) {
		}
	}

	public static String getStringProperty(String name) {
		try {
			RootManager impl = getRootManager();
			if (impl != null) {
				return impl.getStringProperty(name);
			}
		} catch (Throwable e) {
		}
		return null;
	}

	public static void addListener(final RootListener listener) {
		synchronized (listeners) {
			try {
				// The callback is registered on every add, always with the same binder object.
				listeners.put(listener, null);
				RootManager impl = getRootManager();
				if (impl != null) {
					impl.registerCallback(callback);
				}
				// The current state is posted to the new listener, so it gets a value even if no
				// change ever arrives.
				final int state = getRootVersion();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							listener.onStateChanged(state);
						} catch (Throwable e) {
						}
					}
				});
			} catch (Throwable e) {
			}
		}
	}

	public static void removeListener(RootListener listener) {
		synchronized (listeners) {
			try {
				listeners.remove(listener);
				// The callback is unregistered only when the last listener has gone.
				if (listeners.isEmpty()) {
					RootManager impl = getRootManager();
					if (impl != null) {
						impl.unregisterCallback(callback);
					}
				}
			} catch (Throwable e) {
			}
		}
	}

	public static void setSilentMode(boolean silentMode) {
		try {
			RootManager impl = getRootManager();
			if (impl != null) {
				impl.setAutoMode(silentMode);
			}
		} catch (Throwable e) {
		}
	}

	// ----- Incoming Handler -----

	/** dispatch */
	@Override
	public Object invoke(Object method, Method fallback, Object[] args) {
		Object result = null;
		switch ((Integer) method) {
		case 0x02:
			result = isRooted();
			break;
		case 0x03:
			result = fetchBytesWithExtras((String) args[0],
					(List<String>) args[1], (List<String>) args[2],
					(Long) args[3]);
			break;
		case 0x04:
			result = fetchBytes((String) args[0], (List<String>) args[1],
					(Long) args[2]);
			break;
		case 0x05:
			result = runScan((String) args[0], (List<String>) args[1],
					(Long) args[2]);
			break;
		case 0x06:
			result = runCheck((String) args[0], (List<String>) args[1],
					(Long) args[2]);
			break;
		case 0x07:
			result = runCheckWithExtras((String) args[0],
					(List<String>) args[1], (List<String>) args[2],
					(Long) args[3]);
			break;
		case 0x08:
			result = isAccessGranted();
			break;
		case 0x09:
			result = getVersion();
			break;
		case 0x0a:
			result = getStringProperty((String) args[0]);
			break;
		case 0x0b:
			result = isEnabled();
			break;
		case 0x0c:
			setAutoMode((Boolean) args[0]);
			break;
		case 0x10:
			result = getMode();
			break;
		case 0x01:
			result = getRootVersion();
			break;
		case 0x0d:
			// remove only finds the key that add stored if create hands back the wrapper kept
			// through code 3 for this handler.
			addListener(RootListenerProxy.wrap((InvocationHandler) args[0]));
			break;
		case 0x0e:
			removeListener(RootListenerProxy.wrap((InvocationHandler) args[0]));
			break;
		case 0x0f:
			setSilentMode((Boolean) args[0]);
			break;
		}
		return result;
	}
}
