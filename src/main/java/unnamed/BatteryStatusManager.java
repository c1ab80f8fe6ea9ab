/*
 * Fetches the current BatteryState in one of two ways. When the application reports ready, it
 * reads BatteryStateTracker directly. Otherwise it calls over binder to the service registered as
 * _battery_state. A missing channel, binder or interface, or a RemoteException, yields null.
 */
package unnamed;

import android.os.IBinder;
import android.os.RemoteException;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

public class BatteryStatusManager {
    public static BatteryState getBatteryState() {
        BatteryState batteryState = null;
        if (BatteryDoctorApplication.isReady()) {
            ViewConfig info = BatteryStateTracker.getInstance().getBatteryInfo();
            return info != null ? info.config : null;
        }
        IServerChannel channel = RemoteServiceLocator.getChannel();
        if (channel != null) {
            try {
                IBinder binder = channel.getService("_battery_state");
                if (binder != null) {
                    IBatteryState bss = IBatteryState.BatteryStateStub.asInterface(binder);
                    if (bss != null) {
                        batteryState = bss.getState();
                    }
                }
            } catch (RemoteException e) {
            }
        }
        return batteryState;
    }

    public static boolean isBatteryStateValid() {
        BatteryState batteryState = getBatteryState();
        // Only plug types 0, 1 and 2 count as valid, so a null state or a default state with
        // plugType 125 gives false.
        return batteryState != null && (batteryState.plugType == (byte) 0 || batteryState.plugType == (byte) 1 || batteryState.plugType == (byte) 2);
    }
}
