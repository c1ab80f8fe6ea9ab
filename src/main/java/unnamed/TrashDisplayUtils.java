package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.powersave.R;

import java.util.Arrays;
import java.util.List;

/**
 * Texts and icons for the trash-clean screens.
 */
public class TrashDisplayUtils {

    /** Names shown in turn while the scan runs. */
    public static List<String> loadScanItems(Context context) {
        return Arrays.asList(context.getResources().getStringArray(R.array.clear_sdk_scan_items));
    }

    public static String formatSize(long size) {
        return FileSizeUtils.formatSize(size, false);
    }

    public static String formatSelectedSize(long size) {
        return BatteryDoctorApplication.getContext().getString(R.string.clear_sdk_selected_size, formatSize(size));
    }

    public static String formatSuggestSize(long size) {
        return BatteryDoctorApplication.getContext().getString(R.string.clear_sdk_suggest_size, formatSize(size));
    }

    /** The icon inside an APK file, or null when it has none or cannot be read. */
    public static Drawable loadApkIcon(Context context, int iconId, String path) {
        if (iconId == 0 || path == null) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, 0);
            ApplicationInfo ai = archive.applicationInfo;
            ai.sourceDir = path;
            ai.publicSourceDir = path;
            return ai.loadIcon(pm);
        } catch (Exception e) {
            return null;
        }
    }

    public static Drawable getAppIcon(String packageName, PackageManager pm) {
        try {
            return pm.getApplicationIcon(packageName);
        } catch (Exception e) {
            return pm.getDefaultActivityIcon();
        }
    }

    public static String getAppLabel(String packageName, PackageManager pm) {
        try {
            return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)));
        } catch (Exception e) {
            return packageName;
        }
    }
}
