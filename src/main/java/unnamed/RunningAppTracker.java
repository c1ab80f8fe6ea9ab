/*
 * Collects the running packages that InstalledAppRegistry knows about and turns their count into
 * an estimate of what could be freed. The constructor loads the registry before scanning
 * processes, so the lookups can see installed apps, then captures maximum energy for scaling.
 */
package unnamed;

import android.app.ActivityManager;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import java.util.ArrayList;
import java.util.List;

public class RunningAppTracker {

	private List<String> runningPackages;
	private long startTime;

	public RunningAppTracker() {
		this.runningPackages = new ArrayList<String>();
		InstalledAppRegistry.loadInstalledApps(BatteryDoctorApplication.getContext(), false);
		collectRunningPackages();
		this.startTime = PowerStateManager.getMaxEnergy();
	}

	public List<String> getRunningPackages() {
		return runningPackages;
	}

	private void collectRunningPackages() {
		ActivityManager activityMgr = (ActivityManager) BatteryDoctorApplication
				.getContext().getSystemService("activity");
		List<ActivityManager.RunningAppProcessInfo> list = RunningInfoUtils.getRunningProcesses(activityMgr);
		for (int i = 0; i < list.size(); i++) {
			// Only the first package of each process is used. Processes whose package the registry
			// doesn't know are skipped, and a package running in several processes is added once
			// per process.
			String runningPackageName = (list.get(i)).pkgList[0];

			AppUsageItem appUsageInfo = InstalledAppRegistry
					.getApp(runningPackageName);
			if (appUsageInfo != null) {
				runningPackages.add(appUsageInfo.getPackageName());
			}
		}
	}

	public boolean hasRunningApps() {
		return getReleasableEstimate() > 0L;
	}

	/**
	 * Zero when no clean is due, so hasRunningApps is then false even when packages are listed.
	 */
	public long getReleasableEstimate() {
		long estimatedMemory = 0L;
		if ((runningPackages != null) && (TimeRecords.isCleanProcessDue())) {
			estimatedMemory = estimateFor(runningPackages.size());
		}
		return estimatedMemory;
	}

	/**
	 * One percent of maximum energy per package, capped at ten percent: 4 packages with a maximum
	 * of 5000 give 200, and 12 packages give the cap of 500.
	 */
	private long estimateFor(int runningPackagesNum) {
		double ratio = 0.01D * runningPackagesNum;
		if (ratio > 0.1D) {
			ratio = 0.1D;
		}
		return (long) (ratio * startTime);
	}
}
