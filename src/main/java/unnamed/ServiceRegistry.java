/*
 * Process-wide directory of named binder services, served through an IServerChannel stub. Built-in
 * entries are registered once in the static block, and their binders are fetched from each entry
 * at lookup time. Other binders can be added and removed at runtime through the channel. A
 * MatrixCursor carries the channel binder in its extras so that holders of the cursor can reach
 * it.
 */
package unnamed;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceRegistry {

    private static final String TAG = ServiceRegistry.class.getSimpleName();

    /**
     * Binders added at runtime. The map is concurrent because channel calls arrive on binder
     * threads.
     */
    private static final ConcurrentHashMap<String, IBinder> sBinders = new ConcurrentHashMap<String, IBinder>();
    /**
     * Built-in entries, written only during static initialization and only read afterwards. A name
     * found here takes precedence over sBinders in getService.
     */
    private static final HashMap<String, ServiceEntry> sServices = new HashMap<String, ServiceEntry>();
    public static MatrixCursor sServerCursor;
    static IServerChannel.IServerChannelStub sServerChannel;
    private static IntelligentSleepDataLoader sleepLoader;

    static {
        // The bundle is built on each getExtras call and reads sServerChannel at that moment, by
        // which time the static block has assigned it.
        sServerCursor = new MatrixCursor(new String[]{"s"}) {
            public Bundle getExtras() {
                Bundle bundle = new Bundle();
                bundle.putParcelable("serverchannel", new BinderHolder(sServerChannel));
                return bundle;
            }
        };
        // Must run before the channel serves lookups. An empty or duplicate name throws here and
        // fails class initialization.
        registerBuiltins();
        sServerChannel = new IServerChannel.IServerChannelStub() {

            @Override
            public IBinder getService(String serviceName) {
                IBinder binder;
                // Until the application reports ready, every lookup yields null, including lookups
                // for built-ins.
                if (!BatteryDoctorApplication.isReady())
                    binder = null;
                else {
                    // The name is checked only once the application is ready, so an empty name
                    // before then yields null instead of throwing.
                    if (TextUtils.isEmpty(serviceName))
                        throw new IllegalArgumentException();
                    ServiceEntry entry = sServices.get(serviceName);
                    if (entry != null)
                        binder = entry.getBinder();
                    else
                        binder = sBinders.get(serviceName);
                }
                return binder;
            }

            @Override
            public void addService(String serviceName, IBinder service) {
                // Replaces any binder already stored under that name. A binder added under a
                // built-in name stays hidden by the sServices entry.
                sBinders.put(serviceName, service);
            }

            @Override
            public void removeService(String serviceName) {
                sBinders.remove(serviceName);
            }

            @Override
            public String[] listServices() {
                return null;
            }

        };
    }

	/**
	 * Each anonymous entry registers itself. getBinder runs on every lookup, so instances come
	 * from each target's own accessor and are not stored here.
	 */
	private static void registerBuiltins() {
		new ServiceEntry() {
			@Override
			public String getName() {
				return "_sharedpref_server";
			}

			@Override
			public IBinder getBinder() {
				return IpcSharedPreferences.STUB;
			}
		}.register();
		new ServiceEntry() {
			@Override
			public String getName() {
				return "_battery_state";
			}

			@Override
			public IBinder getBinder() {
				return BatteryStateBinder.getInstance();
			}
		}.register();
		new ServiceEntry() {

			@Override
			public String getName() {
				return "_power_state";
			}

			@Override
			public IBinder getBinder() {
				return PowerStateService.getInstance();
			}
		}.register();
		new ServiceEntry() {

			@Override
			public String getName() {
				return "_battery_save";
			}

			@Override
			public IBinder getBinder() {
				return BatterySaveController.getInstance();
			}
		}.register();
		new ServiceEntry() {
			@Override
			public String getName() {
				return "_update_server_status";
			}

			@Override
			public IBinder getBinder() {
				return UpdateServerHost.getInstance();
			}
		}.register();
		new ServiceEntry() {
			@Override
			public String getName() {
				return "optimizer_white_data";
			}

			@Override
			public IBinder getBinder() {
				return OptimizerDataProvider.getInstance(BatteryDoctorApplication.getContext());
			}
		}.register();
		new ServiceEntry() {
			@Override
			public String getName() {
				return "_intelligentloader";
			}

			@Override
			public IBinder getBinder() {
				// Built once: its constructor blocks until the lists are loaded.
				synchronized (ServiceRegistry.class) {
					// Locking on the class makes concurrent first lookups wait for a single loader
					// instead of each building one.
					if (sleepLoader == null)
						sleepLoader = new IntelligentSleepDataLoader();
					return sleepLoader;
				}
			}
		}.register();
		new ServiceEntry() {
			@Override
			public String getName() {
				return "_app_noti_mgr";
			}

			@Override
			public IBinder getBinder() {
				return NotiBinderProvider.getBinder();
			}
		}.register();
		new ServiceEntry() {
			@Override
			public String getName() {
				return "ModeServer";
			}

			@Override
			public IBinder getBinder() {
				return ModeControlImpl.getInstance();
			}
		}.register();
		new ServiceEntry() {
			@Override
			public String getName() {
				return "com.taotao.mobilesafe.opti.powerctl.util.ICapacityImpl";
			}

			@Override
			public IBinder getBinder() {
				return CapacityBinder.getBinder();
			}
		}.register();
	}

    abstract static class ServiceEntry {

        public abstract String getName();

        public abstract IBinder getBinder();

        /**
         * getName is called for every check, so it must return the same value each time. A name
         * that is already present throws "duplicate svc".
         */
        public void register() {
            if (TextUtils.isEmpty(getName()))
                throw new IllegalArgumentException();
            if (sServices.containsKey(getName()))
                throw new IllegalArgumentException("duplicate svc");
            ServiceRegistry.sServices.put(getName(), this);
        }
    }

}
