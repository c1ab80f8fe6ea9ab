/*
 * Wraps ActivityManager and PackageManager queries. The running-services, installed-packages and
 * package-info calls share one static LOCK, so only one of them runs at a time across threads; the
 * running-tasks call takes no lock. getRunningProcesses chooses by SDK level: from Lollipop on it
 * builds process entries from running services, before that it returns getRunningAppProcesses
 * directly.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RunningInfoUtils {

    private final static String TAG = RunningInfoUtils.class.getSimpleName();

    private static final Object LOCK = new Object();

    public static final List<ActivityManager.RunningServiceInfo> getRunningServices(ActivityManager am, int maxNum) {
        synchronized (LOCK) {
            return am.getRunningServices(maxNum);
        }
    }

    public static final List<PackageInfo> getInstalledPackages(PackageManager pkgMgr, int flags) {
        synchronized (LOCK) {
            return pkgMgr.getInstalledPackages(flags);
        }
    }

    /**
     * NameNotFoundException from getPackageInfo passes to the caller, and the lock is released as
     * the exception leaves the block.
     */
    public static final PackageInfo getPackageInfoSafe(PackageManager pkgMgr, String pkgName, int flags) throws PackageManager.NameNotFoundException {
        synchronized (LOCK) {
            return pkgMgr.getPackageInfo(pkgName, flags);
        }
    }
    
    public static final List<ActivityManager.RunningTaskInfo> getRunningTasks(ActivityManager am, int maxNum) {
        return am.getRunningTasks(maxNum);
    }
    
    public static final List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(ActivityManager am) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getRunningProcessesFromServices(am);
        } else {
            return getRunningAppProcessesLegacy(am);
        }
    }
    
    private static final List<ActivityManager.RunningAppProcessInfo> getRunningProcessesFromServices(ActivityManager am) {
        Map<String, ActivityManager.RunningAppProcessInfo> processes
                = new HashMap<String, ActivityManager.RunningAppProcessInfo>();
        try {
            // Entries are keyed by package name, so a package with several services yields one
            // entry whose pid comes from the first service listed. Every entry is marked
            // IMPORTANCE_SERVICE.
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
            for (int i = 0; i < services.size(); i++) {
                ActivityManager.RunningServiceInfo info = services.get(i);
                if (!processes.containsKey(info.service.getPackageName())) {
                    ActivityManager.RunningAppProcessInfo process
                            = new ActivityManager.RunningAppProcessInfo();
                    process.pid = info.pid;
                    process.pkgList = new String[] { info.service.getPackageName() };
                    process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
                    process.processName = info.service.getPackageName();

                    processes.put(info.service.getPackageName(), process);
                }
            }
        } catch (Exception ex) {
            // A failure part way keeps the entries gathered so far.
            ex.printStackTrace();
        }
        // The list order follows HashMap iteration, not the order of the services.
        return new ArrayList<ActivityManager.RunningAppProcessInfo>(processes.values());
    }
    
    @SuppressWarnings("deprecation")
    private static final List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessesLegacy(ActivityManager am) {
        return am.getRunningAppProcesses();
    }
    
}
