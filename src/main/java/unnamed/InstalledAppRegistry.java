/*
 * Holds a static map from package name to AppUsageItem for installed apps, plus a list of change
 * listeners. loadInstalledApps fills the map from the package manager. After
 * registerPackageReceiver, package add, replace, and remove broadcasts keep the map current and
 * notify the listeners. After each broadcast, the APK of any matching download task is deleted on
 * a background thread. The map and listeners are shared static state with no locking.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstalledAppRegistry {
    public static final String TAG;
    private static PackageChangeReceiver receiver;
    /**
     * Set only by loadInstalledApps, once its scan finishes.
     */
    private static boolean loaded;
    private static List<AppChangeListener> listeners;
    private static Map<String, AppUsageItem> apps;
    
    static {
        InstalledAppRegistry.loaded = false;
        InstalledAppRegistry.listeners = new ArrayList<AppChangeListener>();
        TAG = InstalledAppRegistry.class.getSimpleName();
        InstalledAppRegistry.apps = new HashMap<String, AppUsageItem>();
    }
    
    public static void registerPackageReceiver(Context context) {
        InstalledAppRegistry.receiver = new PackageChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        intentFilter.addDataScheme("package");
        context.registerReceiver(InstalledAppRegistry.receiver, intentFilter);
    }
    
    public static boolean isLoaded() {
        return InstalledAppRegistry.loaded;
    }
    
    public static AppUsageItem getApp(String s) {
        return InstalledAppRegistry.apps.get(s);
    }
    
    public static boolean containsApp(String s) {
        return InstalledAppRegistry.apps.containsKey(s);
    }
    
    /**
     * Returns the live map, so changes made by callers change the registry.
     */
    public static Map<String, AppUsageItem> getApps() {
        return InstalledAppRegistry.apps;
    }
    
    /**
     * The item's uid field holds the package version code, as set by createAppInfo and the
     * receiver; unknown packages give 0.
     */
    public static int getAppVersionCode(final String s) {
        int uid = 0;
        if (InstalledAppRegistry.apps.containsKey(s)) {
            uid = InstalledAppRegistry.apps.get(s).getUid();
        }
        return uid;
    }
    
    public static void addListener(final AppChangeListener appChangeListener) {
        if (!InstalledAppRegistry.listeners.contains(appChangeListener)) {
            InstalledAppRegistry.listeners.add(appChangeListener);
        }
    }
    
    public static void removeListener(final AppChangeListener appChangeListener) {
        if (InstalledAppRegistry.listeners.contains(appChangeListener)) {
            InstalledAppRegistry.listeners.remove(appChangeListener);
        }
    }
    
    public static void setApps(final Map<String, AppUsageItem> apps) {
        InstalledAppRegistry.apps = apps;
    }
    
    /**
     * Skips packages whose label equals their package name, this app itself, and packages already
     * in the map. System apps (flag bit 0x1) are added only when b is true. Repeated calls only
     * add new packages and never remove any.
     */
    public static void loadInstalledApps(final Context context, final boolean b) {
        System.currentTimeMillis();
        final PackageManager packageManager = context.getPackageManager();
        final List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < installedPackages.size(); ++i) {
            final PackageInfo packageInfo = installedPackages.get(i);
            final String string = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            if (!packageInfo.packageName.equals(string)) {
                if (!packageInfo.packageName.equals(context.getPackageName())) {
                    if (!InstalledAppRegistry.apps.containsKey(packageInfo.packageName)) {
                        if (b || (packageInfo.applicationInfo.flags & 0x1) == 0x0) {
                            final AppUsageItem appInfo = createAppInfo(packageInfo, string);
                            InstalledAppRegistry.apps.put(packageInfo.packageName, appInfo);
                        }
                    }
                }
            }
        }
        InstalledAppRegistry.loaded = true;
    }
    
    private static AppUsageItem createAppInfo(PackageInfo packageInfo, String label) {
        final AppUsageItem item = new AppUsageItem();
        item.setAppLabel(label);
        item.setPackageName(packageInfo.packageName);
        // The version code is stored in the uid field; getAppVersionCode reads it back.
        item.setUid(packageInfo.versionCode);
        if ((packageInfo.applicationInfo.flags & 0x1) != 0x0) {
            item.setAppType(AppUsageItem.AppType.SYSTEM_APP);
        }
        else {
            item.setAppType(AppUsageItem.AppType.USER_APP);
        }
        return item;
    }
    
    private static void notifyPackageChanged(final String s) {
        for (final AppChangeListener appChangeListener : InstalledAppRegistry.listeners) {
            appChangeListener.onPackageChanged(s);
        }
    }
    
    /**
     * Listeners are called in the order they were registered; the item can be null if the removed
     * package was not in the map.
     */
    private static void notifyAppRemoved(final AppUsageItem appUsageItem) {
        for (final AppChangeListener appChangeListener : InstalledAppRegistry.listeners) {
            appChangeListener.onAppRemoved(appUsageItem);
        }
    }
    
    /**
     * Runs off the calling thread, and treats the matching download task's etag value as the path
     * of the file to delete.
     */
    public static void deleteApkFile(final String s) {
        new Thread() {
            public void run() {
                final DownloadTask task = DownloadTaskManager.getTask(s);
                if (task != null) {
                    final File file = new File(task.getEtag());
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }.start();
    }
    
    public static List<AppUsageItem> getUserApps() {
        final ArrayList<AppUsageItem> list = new ArrayList<AppUsageItem>();
        for (final AppUsageItem appUsageItem : InstalledAppRegistry.apps.values()) {
            if (appUsageItem.getAppType() == AppUsageItem.AppType.USER_APP) {
                list.add(appUsageItem);
            }
        }
        return list;
    }
    
    public interface AppChangeListener
    {
        void onAppRemoved(final AppUsageItem p0);
        
        void onPackageChanged(final String p0);
    }
    
    static class PackageChangeReceiver extends BroadcastReceiver
    {
        private PackageChangeReceiver() {
        }

        /**
         * The data URI has the form package:<name>, so the scheme-specific part is the package
         * name.
         */
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final String schemeSpecificPart = intent.getData().getSchemeSpecificPart();
            try {
                if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
                    // Removing and notifying happen together; the listeners receive whatever
                    // remove returned, which may be null.
                    InstalledAppRegistry.notifyAppRemoved(InstalledAppRegistry.apps.remove(schemeSpecificPart));
                }
                else if (action.equals("android.intent.action.PACKAGE_ADDED") || action.equals("android.intent.action.PACKAGE_REPLACED")) {
                    final PackageManager packageManager = context.getPackageManager();
                    final PackageInfo packageInfo = packageManager.getPackageInfo(schemeSpecificPart, PackageManager.GET_ACTIVITIES);
                    // A known package only has its version code refreshed; a new one is added
                    // unless its label equals its package name.
                    if (InstalledAppRegistry.apps.containsKey(schemeSpecificPart)) {
                        InstalledAppRegistry.apps.get(schemeSpecificPart).setUid(packageInfo.versionCode);
                    }
                    else {
                        final String string = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                        if (!packageInfo.packageName.equals(string)) {
                            InstalledAppRegistry.apps.put(packageInfo.packageName, InstalledAppRegistry.createAppInfo(packageInfo, string));
                        }
                    }
                    InstalledAppRegistry.notifyPackageChanged(schemeSpecificPart);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // Runs for every action, even after an exception above.
            InstalledAppRegistry.deleteApkFile(schemeSpecificPart);
        }
    }
}
