/*
 * Serves the estimate cache kept in BatteryEstimator's static cachedValue and cachedTime through
 * the ICapacity binder interface. getBinder hands out one lazily created instance after
 * BatteryDoctorApplication.ensureReady().
 */
package unnamed;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import android.os.IBinder;

import java.util.Date;

public class CapacityBinder extends ICapacity.Stub {
    
    private static CapacityBinder instance;

    @Override
    public long getCapacity() {
        Date now = new Date();
        // A hit needs both values positive and cachedTime earlier than now by less than 24 hours;
        // anything else, including a future timestamp, returns -1.
        if (0 < BatteryEstimator.cachedValue
                && 0 < BatteryEstimator.cachedTime
                && 0 < now.getTime() - BatteryEstimator.cachedTime
                && 24 * 60 * 60 * 1000L > now.getTime() - BatteryEstimator.cachedTime) {
            return BatteryEstimator.cachedValue;
        } else {
            return -1;
        }
    }

    @Override
    public long getThreshold() {
        return BatteryEstimator.cachedTime;
    }

    @Override
    public void setCapacity(long capacity) {
        BatteryEstimator.cachedValue = capacity;
    }

    @Override
    public void setThreshold(long timestamp) {
        BatteryEstimator.cachedTime = timestamp;
    }
    
    public static IBinder getBinder() {
        BatteryDoctorApplication.ensureReady();
        if (instance == null)
            instance = new CapacityBinder();
        return instance;
    }
    
}
