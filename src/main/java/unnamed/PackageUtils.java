/*
 * Installs an APK file through the system installer and checks whether a package is installed.
 * installApk first reads the unknown-sources setting: when it is off, it opens a settings screen
 * (or shows a toast if that cannot start) and does not install; otherwise it launches an
 * ACTION_VIEW intent on the file with the APK MIME type.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.taotao.mobilesafe.opti.powerctl.util.Utils;
import com.taotao.powersave.R;

import java.io.File;

public class PackageUtils {
    public static void installApk(Context context, String filepath) {
        // A missing setting defaults to 0, so it is treated as disallowed and the user is sent to
        // settings; no install follows, so the caller must call again once the setting is on.
        if (Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 0) {
            Intent mainSettings = new Intent();
            // API 14 and later go to security settings; older versions go to application settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mainSettings.setAction(android.provider.Settings.ACTION_SECURITY_SETTINGS);
            } else {
                mainSettings.setAction(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
            }
            try {
                context.startActivity(mainSettings);
            } catch (Exception e) {
                // Shown only when the settings activity could not be started.
                Toast.makeText(context, R.string.warn_install_unauth_app,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            try {
                // The file path becomes a file URI; launch failures are logged, not thrown.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.fromFile(new File(filepath)),
                        "application/vnd.android.package-archive");
                context.startActivity(i);
            } catch (Exception e) {
                Utils.logThrowable("SysUtil", "", e);
            }
        }
    }
    
    /**
     * 检查某个包是否已安装
     */
    public static boolean isPackageInstalled(Context context, String packName) {
        boolean installed = false;
        PackageManager mPackman = context.getPackageManager();
        // A null PackageManager or a NameNotFoundException both yield false.
        if (mPackman != null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = mPackman.getPackageInfo(packName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = null;
            }
            installed = (packageInfo != null);
        }
        return installed;
    }
}
