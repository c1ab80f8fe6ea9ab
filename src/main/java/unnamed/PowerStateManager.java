/*
 * Gives callers one static entry point for each tracker value and threshold setter, in whichever
 * process they run. In the service process each method uses the BatteryStateTracker singleton
 * directly; elsewhere it gets a channel from RemoteServiceLocator, looks up the binder registered
 * as "_power_state", wraps it with asInterface and makes the Binder call. A missing channel, a
 * missing binder or a RemoteException ends in the default result, 0 or null, or in nothing being
 * done for the setters; the exception is only printed. No binder or proxy is kept, so every call
 * repeats the lookup.
 */
package unnamed;

import android.os.IBinder;
import android.os.RemoteException;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

/** power state manager. */
public class PowerStateManager {
    private static final String TAG = PowerStateManager.class.getSimpleName();

    public static long getTotalEnergy() {
        // The process check decides the path; the direct branch reads the tracker's fields as they
        // stand, which are still 0 if init has not run in this process.
        if (!BatteryDoctorApplication.isServiceProcess()) {
            IServerChannel channel = RemoteServiceLocator.getChannel();
            if (null != channel) {
                try {
                    // Every method here uses this same service name, and it must match the name
                    // under which the service process registered PowerStateService.
                    IBinder service = channel.getService("_power_state");
                    if (null != service) {
                        // asInterface is Stub's static method; it returns null only for a null
                        // binder, which is ruled out just above, and gives a Proxy when the binder
                        // is remote.
                        IPowerState stub = PowerStateService.asInterface(service);
                        if (null != stub) {
                            return stub.getTotalEnergy();
                        }
                    }
                } catch (RemoteException e) {
                    // The failure is only printed, and control falls through to the 0 returned at
                    // the end.
                    e.printStackTrace();
                }
            } else {
                // A missing channel gives the same 0 as a failed lookup, so callers cannot tell it
                // apart from a real reading of 0.
                return 0;
            }
        } else {
            BatteryStateTracker batteryMgr = BatteryStateTracker.getInstance();
            return batteryMgr.getTotalEnergy();
        }
        return 0;
    }

    public static long getRate() {
        if (!BatteryDoctorApplication.isServiceProcess()) {
            IServerChannel channel = RemoteServiceLocator.getChannel();
            if (null != channel) {
                try {
                    IBinder service = channel.getService("_power_state");
                    if (null != service) {
                        IPowerState stub = PowerStateService.asInterface(service);
                        if (null != stub) {
                            return stub.getRate();
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                return 0;
            }
        } else {
            BatteryStateTracker batteryMgr = BatteryStateTracker.getInstance();
            return batteryMgr.getRate();
        }
        return 0;
    }

    public static void refreshEnergy() {
        if (!BatteryDoctorApplication.isServiceProcess()) {
            IServerChannel channel = RemoteServiceLocator.getChannel();
            if (null != channel) {
                try {
                    IBinder service = channel.getService("_power_state");
                    if (null != service) {
                        IPowerState stub = PowerStateService.asInterface(service);
                        if (null != stub) {
                            stub.refreshEnergy();
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        } else {
            BatteryStateTracker batteryMgr = BatteryStateTracker.getInstance();
            // There is no result here, so every failure path simply returns without a signal.
            batteryMgr.refreshEnergy();
        }
    }

    public static ViewConfig getBatteryInfo() {
        if (!BatteryDoctorApplication.isServiceProcess()) {
            IServerChannel channel = RemoteServiceLocator.getChannel();
            if (null != channel) {
                try {
                    IBinder service = channel.getService("_power_state");
                    if (null != service) {
                        IPowerState stub = PowerStateService.asInterface(service);
                        if (null != stub) {
                            // Can be null when the service has no battery info yet, and also when
                            // the lookup or the call fails.
                            return stub.getBatteryInfo();
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                return null;
            }
        } else {
            // Returns the tracker's cached object itself, whereas the remote path builds a new one
            // from the parcel.
            return BatteryStateTracker.getInstance().getBatteryInfo();
        }
        return null;
    }

    public static long getMaxEnergy() {
        if (!BatteryDoctorApplication.isServiceProcess()) {
            IServerChannel channel = RemoteServiceLocator.getChannel();
            if (null != channel) {
                try {
                    IBinder service = channel.getService("_power_state");
                    if (null != service) {
                        IPowerState stub = PowerStateService.asInterface(service);
                        if (null != stub) {
                            return stub.getMaxEnergy();
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                return 0;
            }
        } else {
            BatteryStateTracker batteryMgr = BatteryStateTracker.getInstance();
            return batteryMgr.getMaxEnergy();
        }
        return 0;
    }

    public static void setLowThreshold(long lowThreshold) {
        if (!BatteryDoctorApplication.isServiceProcess()) {
            IServerChannel channel = RemoteServiceLocator.getChannel();
            if (null != channel) {
                try {
                    IBinder service = channel.getService("_power_state");
                    if (null != service) {
                        IPowerState stub = PowerStateService.asInterface(service);
                        if (null != stub) {
                            stub.setLowThreshold(lowThreshold);
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        } else {
            // Same mapping as PowerStateService.setLowThreshold: the low threshold goes to the
            // counter's addCleanTime, and is dropped when the tracker has no counter.
            ProcessTimeTracker counter = BatteryStateTracker.getInstance().getCounter();
            if (null != counter) {
                counter.addCleanTime(lowThreshold);
            }
        }
    }

    public static void setHighThreshold(long highThreshold) {
        if (!BatteryDoctorApplication.isServiceProcess()) {
            IServerChannel channel = RemoteServiceLocator.getChannel();
            if (null != channel) {
                try {
                    IBinder service = channel.getService("_power_state");
                    if (null != service) {
                        IPowerState stub = PowerStateService.asInterface(service);
                        if (null != stub) {
                            stub.setHighThreshold(highThreshold);
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        } else {
            ProcessTimeTracker counter = BatteryStateTracker.getInstance().getCounter();
            if (null != counter) {
                // The high threshold is handed to the counter's setOptimizeTime, as on the service
                // side.
                counter.setOptimizeTime(highThreshold);
            }
        }
    }

    public static long getCounterValue() {
        if (!BatteryDoctorApplication.isServiceProcess()) {
            IServerChannel channel = RemoteServiceLocator.getChannel();
            if (null != channel) {
                try {
                    IBinder service = channel.getService("_power_state");
                    if (null != service) {
                        IPowerState stub = PowerStateService.asInterface(service);
                        if (null != stub) {
                            return stub.getCounterValue();
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                return 0;
            }
        } else {
            ProcessTimeTracker counter = BatteryStateTracker.getInstance().getCounter();
            if (null != counter) {
                // Local counterpart of the remote getCounterValue; both report getTotalTime, or 0
                // when there is no counter.
                return counter.getTotalTime();
            }
        }
        return 0;
    }

}
