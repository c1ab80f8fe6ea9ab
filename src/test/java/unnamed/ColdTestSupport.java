package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;

/** Test support for the cold-palace tests: installed apps and a fresh process state. */
public class ColdTestSupport {

    /** Installs a user app with a label, as the package manager would list it. */
    public static void install(String pkg, String label) {
        install(pkg, label, 0);
    }

    public static void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Drops the in-memory state a process restart drops (stored preferences stay). */
    public static void restartProcess() {
        set(AppCache.class, "instance", null);
        set(InstalledAppRegistry.class, "apps", new HashMap<String, AppUsageItem>());
        set(InstalledAppRegistry.class, "loaded", false);
        set(DefaultPrefs.class, "instance", null);
        set(IntelligentSleepController.class, "instance", null);
        set(ServiceRegistry.class, "sleepLoader", null);
    }

    static void set(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
