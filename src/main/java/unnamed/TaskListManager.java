/*
 * Singleton that lists apps from AppUsageTracker for display and keeps the tracker in step with
 * uninstalls. It registers with InstalledAppRegistry on creation; when an app is removed, it drops
 * the app from the tracker and then passes it to the callback, if one is set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class TaskListManager implements InstalledAppRegistry.AppChangeListener {

	private static TaskListManager instance;
	private Callback callback;

	public static TaskListManager getInstance() {
		if (instance == null) {
			instance = new TaskListManager();
		}
		return instance;
	}

	private TaskListManager() {
		InstalledAppRegistry.addListener(this);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onAppRemoved(AppUsageItem removedProcess) {
		AppUsageTracker procHist = AppUsageTracker.getInstance();
		procHist.removeApp(removedProcess);
		if (this.callback != null) {
			this.callback.onResult(removedProcess);
		}

	}

	@Override
	public void onPackageChanged(String packageName) {
	}

	/**
	 * An empty list from the tracker is swapped for a new ArrayList before it is returned.
	 */
	public List<AppUsageItem> getRecentTasks() {
		List processes = AppUsageTracker.getInstance().getUserApps();
		if (processes.isEmpty()) {
			processes = new ArrayList();
		}
		return processes;
	}

	/**
	 * Fills five slots with user apps first, then system apps. Example: 3 user and 10 system apps
	 * give the 3 user apps plus the first 2 system apps, and 7 user apps give the first 5 user
	 * apps. With 5 or more user apps, the result is a subList view of the list the tracker
	 * returned, not a new list.
	 */
	public List<AppUsageItem> getTopTasks() {
		int count = 5;
		List result = new ArrayList();
		List userProcesses = AppUsageTracker.getInstance().getUserApps();
		List systemProcesses = AppUsageTracker.getInstance().getSystemApps();
		int userSize = userProcesses.size();
		int systemSize;
		if (userSize >= count) {
			result = userProcesses.subList(0, count);
		} else {
			systemSize = systemProcesses.size();
			int numSysProcNeeded = count - userSize;
			result = new ArrayList();
			if (systemSize >= numSysProcNeeded) {
				result.addAll(userProcesses);
				result.addAll(systemProcesses.subList(0, numSysProcNeeded));
			} else {
				result.addAll(userProcesses);
				result.addAll(systemProcesses);
			}
		}
		return result;
	}
}
