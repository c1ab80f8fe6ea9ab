/*
 * Reports and sets the optimizer sleep switch through the fetcher from OptimizerDataProvider. It
 * also derives two values: a nice value of -25 while that switch is off and 0 otherwise, and a
 * reserve of 3 percent of the maximum energy captured at construction.
 */
package unnamed;

import android.os.RemoteException;

public class PowerSaveController {
	private long startTime;
	private static final double RESERVE_RATIO = 0.03;

	public PowerSaveController() {
		startTime = PowerStateManager.getMaxEnergy();
	}

	public int getNiceValue() {
		if (this.isSleepSwitchOff()) {
			return -25;
		}
		return 0;
	}

	public void enablePowerSave() {
		try {
			OptimizerDataFetcher fetcher = OptimizerDataProvider
					.getFetcher();
			if (fetcher != null) {
				fetcher.setSwitch(true);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when the fetcher's switch is off. A missing fetcher or a RemoteException reads as
	 * false.
	 */
	public boolean isSleepSwitchOff() {
		try {
			OptimizerDataFetcher fetcher = OptimizerDataProvider
					.getFetcher();
			if ((fetcher != null) && (!fetcher.isSwitchEnabled())) {
				return true;
			}
			return false;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public long getReserve() {
		// For a maximum energy of 1000 the reserve is 30; the cast truncates any fraction.
		return (long) (RESERVE_RATIO * startTime);
	}
}
