/*
 * Routes battery saver calls to wherever the controller lives. Outside the service process, each
 * call looks up the "_battery_save" binder through RemoteServiceLocator and invokes
 * IBatterySaveService over IPC. Inside the service process, it calls BatteryController directly. A
 * missing channel, a null binder or a RemoteException turns the remote call into a no-op.
 */
package unnamed;

import android.os.IBinder;
import android.os.RemoteException;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

public class BatteryServiceProxy {
    public static void notifyBatterySaver() {
        if (!BatteryDoctorApplication.isServiceProcess()) {
            IServerChannel channel = RemoteServiceLocator.getChannel();
            if (channel != null) {
                try {
                    IBinder binder = channel.getService("_battery_save");
                    if (binder != null) {
                        IBatterySaveService batterySaveService = IBatterySaveService.Stub.asInterface(binder);
                        if (batterySaveService != null) batterySaveService.enterSaveMode();
                    }
                } catch (RemoteException e) {
                }
            }
        } else {
            // In-process, a save request runs onScreenOn, which refreshes NightModeController and
            // clears its night mode flag.
            BatteryController.getInstance().onScreenOn();
        }
    }

    public static void setBatterySaver(boolean on) {
        if (!BatteryDoctorApplication.isServiceProcess()) {
            IServerChannel channel = RemoteServiceLocator.getChannel();
            if (channel != null) {
                try {
                    IBinder binder = channel.getService("_battery_save");
                    if (binder != null) {
                        IBatterySaveService batterySaveService = IBatterySaveService.Stub.asInterface(binder);
                        // A failed lookup does not fall back to the local setNightMode, so the
                        // switch stays unchanged.
                        if (batterySaveService != null) batterySaveService.setSaveMode(on);
                        return;
                    }
                } catch (RemoteException e) {
                }
            }
        } else {
            BatteryController.getInstance().setNightMode(on);
        }
    }

    public static boolean isBatterySaverOn() {
        boolean isNightModeOn = true;
        if (!BatteryDoctorApplication.isServiceProcess()) {
            IServerChannel channel = RemoteServiceLocator.getChannel();
            // Any failed remote lookup leaves this false and reports the saver as off.
            isNightModeOn = false;
            if (channel != null) {
                try {
                    IBinder binder = channel.getService("_battery_save");
                    if (binder != null) {
                        IBatterySaveService batterySaveService = IBatterySaveService.Stub.asInterface(binder);
                        if (batterySaveService != null) isNightModeOn = batterySaveService.isSaveModeOn();
                    }
                } catch (RemoteException e) {
                }
            }
        } else {
            // In-process this is the cached switch, which NightModeController.checkNightMode also
            // reads through this method.
            isNightModeOn = BatteryController.getInstance().isNightMode();
        }
        return isNightModeOn;
    }

}
