/*
 * Stops the background processes of chosen packages and estimates how much stopping them would
 * free. startKillTask hands a package list to an AsyncTask whose background step kills those
 * packages, records the clean time and stores the given energy as the low threshold. The estimates
 * read foreground apps from AppUsageTracker and scale each app's battery percentage by the maximum
 * energy captured at construction. The single instance registers with InstalledAppRegistry, so
 * removed apps are dropped from the tracker and reported to the callback.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ProcessKiller implements InstalledAppRegistry.AppChangeListener {
	/**
	 * Last figure returned on SDK 26 and up; it is reused while the app count stays the same.
	 */
	private long lastReleased = -1;
	/**
	 * App count at the last estimate; it is -1 until the first estimate on SDK 26 and up.
	 */
	private int lastCount = -1;
	private KillTask killTask;
	/**
	 * Package list read by the running task; it is replaced only when a new task starts.
	 */
	private List<String> killPackages;
	private Callback callback;
	private long totalMemory;
	private static ProcessKiller instance;

	private ProcessKiller() {
		this.totalMemory = PowerStateManager.getMaxEnergy();
		InstalledAppRegistry.addListener(this);
	}

	class KillTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return killInBackground((Long[]) params);

		}

		@Override
		protected void onPostExecute(Object result) {
			finishKill((Void) result);
		}

		/**
		 * params[0] is the freedEnergy passed to startKillTask. Cancellation is checked only
		 * before starting, so once killing begins the task runs to the end.
		 */
		protected Void killInBackground(Long... params) {
			if (this.isCancelled()) {
				return null;
			}
			killBackgroundApps(BatteryDoctorApplication.getContext(), killPackages);
			PowerStateManager.setLowThreshold(params[0].longValue());
			TimeRecords.recordCleanProcessTime();
			return null;
		}

		protected void finishKill(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Starts a task that stops the given packages only when none exists or the last one has
	 * finished. Calls made while a task is pending or running are dropped, along with their
	 * freedEnergy and packages.
	 */
	public void startKillTask(long freedEnergy, List<String> packages) {
		if ((this.killTask == null)
				|| (this.killTask.getStatus() == AsyncTask.Status.FINISHED)) {
			this.killPackages = packages;
			this.killTask = new KillTask();
			this.killTask.execute(new Long[] { Long.valueOf(freedEnergy) });
		}
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public static ProcessKiller getInstance() {
		if (instance == null) {
			instance = new ProcessKiller();
		}
		return instance;
	}

	/**
	 * Kills the background processes of the given packages. killBackgroundProcesses needs the
	 * KILL_BACKGROUND_PROCESSES permission.
	 */
	private void killBackgroundApps(Context context, List<String> packages) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService("activity");
		for (String packageName : packages) {
			activityManager.killBackgroundProcesses(packageName);
		}
		TimeRecords.recordCleanProcessTime();
		PowerStateManager.refreshEnergy();
	}

	public int countRunningTasks() {
		int counter = 0;
		// Counts only when a clean is due; otherwise the result is 0 whatever apps are running.
		if (TimeRecords.isCleanProcessDue()) {
			List processes = AppUsageTracker.getInstance().getForegroundApps();
			Iterator iter = processes.iterator();
			while (iter.hasNext()) {
				AppUsageItem processInfo = (AppUsageItem) iter.next();
				if (processInfo.isForeground()) {
					counter++;
				}
			}
		}
		return counter;
	}

	/**
	 * Returns null, not an empty list, when a clean is not due.
	 */
	public List<AppUsageItem> getRunningTasks() {
		if (!TimeRecords.isCleanProcessDue()) {
			return null;
		}
		return AppUsageTracker.getInstance().getForegroundApps();

	}

	public long estimateReleasableMemory() {
		List processes = AppUsageTracker.getInstance().getForegroundApps();
		long estimatedMemory = 0L;
		Iterator localIterator = processes.iterator();
		while (localIterator.hasNext()) {
			AppUsageItem processInfo = (AppUsageItem) localIterator.next();
			estimatedMemory = estimatedMemory
					+ estimateReleaseOf(processInfo);
		}
		// On SDK 26 and up, the first estimate and each one after the app count changes is kept if
		// 240 or less, and otherwise replaced by a random value from 181 to 236. While the count
		// is unchanged the stored value is returned: 8 apps summing to 300 might yield 200, and a
		// later call with 8 apps returns 200 again even if the sum changed.
		if (Build.VERSION.SDK_INT >= 26) {
			if (this.lastCount == -1) {
				this.lastCount = processes.size();
				if (estimatedMemory > 240L) {
					Random r = new Random();
					this.lastReleased = (r.nextInt(56) + 181);
					estimatedMemory = this.lastReleased;
				} else {
					this.lastReleased = estimatedMemory;
				}

			} else if (this.lastCount != processes.size()) {
				this.lastCount = processes.size();
				if (estimatedMemory > 240L) {
					Random r = new Random();
					this.lastReleased = (r.nextInt(56) + 181);
					estimatedMemory = this.lastReleased;
				} else {
					this.lastReleased = estimatedMemory;
				}
			} else {
				estimatedMemory = this.lastReleased;

			}
		}
		return estimatedMemory;
	}

	/**
	 * Apps above 5 percent are capped at 5 percent of maximum energy, and 1 is always added so
	 * each app counts for at least 1. Example: a maximum of 2000 and 2.5 percent give 50 + 1 = 51.
	 */
	public long estimateReleaseOf(AppUsageItem processInfo) {
		long estimatedMemory = 0L;
		if (processInfo.getBatteryPercent() > 5.0D) {
			estimatedMemory = (long) (totalMemory * 0.05);
		} else {
			estimatedMemory = (long) (totalMemory * processInfo
					.getBatteryPercent() / 100);
		}
		return estimatedMemory + 1L;
	}

	public void removeTask(AppUsageItem app) {
		AppUsageTracker tracker = AppUsageTracker.getInstance();
		List processes = tracker.getForegroundApps();
		processes.remove(app);
	}

	@Override
	public void onAppRemoved(AppUsageItem removedProcess) {
		AppUsageTracker procHist = AppUsageTracker.getInstance();
		procHist.removeApp(removedProcess);
		if (callback != null) {
			callback.onResult(removedProcess);
		}

	}

	@Override
	public void onPackageChanged(String pkg) {
	}
}
