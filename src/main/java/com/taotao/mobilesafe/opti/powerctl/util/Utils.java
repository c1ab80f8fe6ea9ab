/*
 * Static helpers for a power-management app. They read the battery's design capacity from sysfs,
 * falling back to a hidden framework class through reflection. They probe system properties by
 * running getprop and reading its first output line, check the usage-stats and accessibility
 * grants, and build settings intents that come back null when nothing can handle them. They create
 * launcher shortcuts with the legacy install broadcast below API 26 and with ShortcutManager pin
 * requests from API 26 on, and also offer day, hashing and bitmap utilities. Several helpers
 * chain: getBatteryCapacity calls getDesignCapacityFromSysfs, which calls readPropertyValue;
 * isMiui and hasMiuiVersionProperty call getSystemProperty, which calls readLineAt;
 * createGameShortcut scales through scaleToLauncherIcon. The only shared state is three static
 * fields (two Boolean caches for the property checks and a reflected Method reused by
 * hasUsageStatsPermission), and every pin request names MyReceiver as its callback.
 */
package com.taotao.mobilesafe.opti.powerctl.util;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.automatic.ui.ColdPalaceShortCutActivity;
import com.taotao.mobilesafe.opti.powerctl.base.ui.opti.OptimizeOnLauncherActivity;
import com.taotao.mobilesafe.opti.powerctl.ui.activity.SplashActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.OptimizerDataProvider;
import unnamed.ShortcutInfo2;
import unnamed.DefaultPrefs2;
import unnamed.FileUtils2;
import unnamed.CollectionUtil;
import unnamed.StubReporter;

/**
 * Every member is static, so the two Boolean caches and checkOpMethod are shared by all callers in
 * the process and keep their values once set.
 */
public class Utils {

    /**
     * Null means isMiui has not run yet; after the first call it holds the answer, and nothing in
     * this class clears it again, so later system changes are not seen.
     */
    public static Boolean miuiCache = null;
    /**
     * Written only on the path of hasMiuiVersionProperty that queries ro.miui.ui.version.code;
     * null until that path runs once.
     */
    private static Boolean miuiCheckCache = null;

    /**
     * Splits with integer division and remainder, with no zero padding: 125 gives {"2", "5"} and
     * 65 gives {"1", "5"}. A negative input keeps Java's truncating signs, so -65 gives {"-1",
     * "-5"}. The context argument is not read.
     */
    public static CharSequence[] splitMinutesSeconds(Context context, long seconds) {
        CharSequence[] result = new CharSequence[2];
        int minutes = (int) (seconds / 60);
        int secs = (int) (seconds % 60);
        result[0] = String.valueOf(minutes);
        result[1] = String.valueOf(secs);
        return result;
    }


    /**
     * Any exception from creating or showing the toast is printed and dropped. This includes the
     * RuntimeException Toast raises on a thread without a Looper, so callers never see a failure.
     */
    public static void showToast(Context context, int resId, int duration) {
        try {
            Toast.makeText(context, resId, duration).show();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * 逐行读取，遇到空行或读完时停止，跳过以#开头的注释行
     *
     * @param r Reader
     * @return 读到的行，没有内容或出错时返回null
     */
    public static List<String> readLinesSkipComments(Reader r) {
        // Stops at the first empty line, so later lines are never read. For the lines "a", "#x",
        // "b", "", "c" the result is [a, b]. Input holding only comment lines gives null rather
        // than an empty list, so callers must null-check in both the empty and the error case.
        List<String> lines = new ArrayList<>();
        BufferedReader br = null;
        try {
            // Closing this BufferedReader in the finally block also closes the Reader passed in,
            // so the caller's reader cannot be used after this call.
            br = new BufferedReader(r, 1024);
            String line;
            while (true) {
                line = br.readLine();
                if (TextUtils.isEmpty(line)) {
                    break;
                }
                // Only a '#' in the very first column marks a comment; a line like " #x" with
                // leading whitespace is kept.
                if (!line.startsWith("#")) {
                    lines.add(line);
                }
            }
        } catch (Exception e) {
            // Lines gathered before the failure are discarded; the finally block still runs and
            // closes the reader before null is returned.
            return null;
        } finally {
            try {
                br.close();
            } catch (Exception ignored) {
            }
        }

        return lines.size() > 0 ? lines : null;
    }

    public static void logMessage(String tag, String msg) {
    }

    public static void logMessageWithLevel(String tag, String msg, int level) {
    }


    public static void logFormatMessage(String tag, String fmt, Object... args) {
    }

    public static void logThrowable(String tag, String msg, Throwable tr) {
    }

    /**
     * 拼接得到文件的绝对路径名称,不负责参数合法性的检查
     *
     * @param directory 文件所在的父文件夹路径
     * @param filename  文件名称
     * @return 文件的绝对路径
     */
    public static String joinPath(String directory, String filename) {
        // Adds exactly one separator when the directory lacks a trailing slash: "/data" or
        // "/data/" joined with "a.txt" both give "/data/a.txt". A filename that starts with '/' is
        // appended as is, giving a double slash.
        StringBuffer buffer = new StringBuffer(directory);
        if (!directory.endsWith("/")) {
            buffer.append('/');
        }
        buffer.append(filename);

        return buffer.toString();
    }

    /**
     * Returns true when the path is already a directory or mkdirs creates it and any missing
     * parents. Returns false when the path exists as a regular file, or when creation fails.
     */
    public static boolean ensureDirectory(File folder) {
        if (folder.isDirectory()) {
            return true;
        } else if (!folder.exists()) {
            return folder.mkdirs();
        }
        return false;
    }

    /**
     * StatusBarManager is not public API, so the service object is fetched by its string name and
     * the method is found by reflection. From API 17 the method is collapsePanels and earlier it
     * is collapse. Any lookup or invocation failure is printed and ignored, so the call never
     * throws.
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            Class<?> c = Class.forName("android.app.StatusBarManager");
            Method method = null;
            if (Build.VERSION.SDK_INT >= 17) {
                method = c.getMethod("collapsePanels");
            } else {
                method = c.getMethod("collapse");
            }
            method.invoke(statusBarManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Change of base, ln(target) / ln(base): logBase(8, 2) is about 3.0, subject to floating-point
     * rounding. A target of 0 gives -Infinity, a negative target gives NaN, and a base of 1
     * divides by zero.
     */
    public static double logBase(double target, double base) {
        return Math.log(target) / Math.log(base);
    }

    /**
     * The sysfs value wins whenever it is non-zero and is returned even if small. Only the
     * PowerProfile fallback is subject to the 1000 cut-off below. For example, sysfs 0 with
     * PowerProfile 3000.0 gives 3000, while sysfs 0 with PowerProfile 1000.0 gives 0.
     */
    public static int getBatteryCapacity() {
        double batteryCapacity = getDesignCapacityFromSysfs();

        if (batteryCapacity != 0) { // valid battery capacity,直接返回
            return (int) batteryCapacity;
        }
        try {
            // PowerProfile is an internal framework class, so it is built by reflection with the
            // application context. If the class, constructor or method is missing, the exception
            // is printed and batteryCapacity stays 0.
            Object mPowerProfile_ = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(BatteryDoctorApplication.getInstance());

            // Method.invoke returns the primitive double result boxed, so it is unboxed through a
            // Double cast.
            batteryCapacity = (Double) Class.forName("com.android.internal.os.PowerProfile").getMethod("getBatteryCapacity")
                    .invoke(mPowerProfile_);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Values of 1000 or less, including the 0 left by a failed reflection, are reported as 0,
        // so callers get 0 for "unknown".
        if (batteryCapacity <= 1000) {
            batteryCapacity = 0;
        }

        return (int) batteryCapacity;
    }

    /**
     * 读取设计容量
     *
     * @return 如果有可用的设计容量值（sysfs文件存在且读取和转换成功），返回容量值，否则返回0
     */
    public static int getDesignCapacityFromSysfs() {
        // The uevent file holds one KEY=VALUE line per property, which readPropertyValue scans by
        // prefix.
        File capFile = new File("/sys/class/power_supply/battery/uevent");
        int cap = 0;
        if (capFile.exists()) {
            // The prefix includes '=' so only the exact key matches, not a longer key that merely
            // begins with the same text.
            String capStr = readPropertyValue(capFile, "POWER_SUPPLY_CHARGE_FULL_DESIGN=");
            if (!"".equals(capStr)) {
                try {
                    // A non-numeric value throws NumberFormatException, which is caught, leaving
                    // cap at 0.
                    cap = Integer.valueOf(capStr);
                    // Values above 100000 are scaled down by 1000: 4000000 becomes 4000, while
                    // 100000 itself is kept unchanged.
                    if (cap > 100000) { // 数值过大时除以1000
                        cap = cap / 1000;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return cap;
    }

    /**
     * 从文件中读取出指定属性值
     *
     * @param file     需要读取属性值的文件
     * @param property 属性，如果没有属性需要加上"="
     * @return 属性="后面的字符
     */
    public static String readPropertyValue(File file, String property) {

        // Returns "" in three cases: a null argument, no matching line, or a read error. Callers
        // therefore cannot tell a missing file from a missing key.
        if (file == null || property == null) {
            return "";
        }
        BufferedReader reader = null;
        String ret = "";
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // The first line that starts with the prefix and has text after '=' wins. A line
                // like "KEY=" splits to one element, so the search goes on to later lines.
                if (line.startsWith(property)) {
                    String[] para = line.split("=");
                    if (para.length > 1) {
                        // split("=") keeps only the text between the first and second '=': for the
                        // line "A=B=C" with prefix "A=" the result is "B".
                        ret = para[1];
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * 判断远程开关是否开启
     * 远程服务不可用时视为开启，调用异常时视为关闭
     *
     * @return true如果远程开关打开，或者远程服务不可用
     */
    public static boolean isRemoteEnabled() {
        try {
            return (OptimizerDataProvider.getFetcher() == null
                    || OptimizerDataProvider.getFetcher().isSwitchEnabled());
        } catch (RemoteException e) {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasUsageStatsPermission(Context context) {
        boolean granted = false;
        try {
            final String appOps = Context.APP_OPS_SERVICE;
            Object aom = context.getSystemService(appOps);
            // The constant is read from the runtime class of the service object; it is static, so
            // getInt takes null as its receiver.
            int op = aom.getClass().getDeclaredField("OP_GET_USAGE_STATS").getInt(null);
            // The reflected Method is stored in the static checkOpMethod field, so the lookup is
            // done only on the first call and reused afterwards.
            if (checkOpMethod == null)
                checkOpMethod = aom.getClass().getDeclaredMethod("checkOp", int.class, int.class, String.class);
            Integer mode = (Integer) checkOpMethod.invoke(aom, op, android.os.Process.myUid(), context.getPackageName());
            if (mode == AppOpsManager.MODE_ALLOWED) {
                granted = true;
            } else if (mode == AppOpsManager.MODE_DEFAULT) {  // 默认模式时按权限判断
                granted = context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;
            } else {
                granted = false;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            granted = false;
        }

        return granted;
    }

    public static boolean isMiui() {
        // The first call runs getprop up to three times; later calls return the cached Boolean
        // without spawning processes.
        if (miuiCache != null) {// 已缓存则直接返回
            return miuiCache;
        }

        // Both parts must hold: the build's incremental string contains lowercase "miui", or
        // hasMiuiVersionProperty finds a property, AND ro.miui.ui.version.name is exactly "V5". A
        // device reporting "V6" therefore caches false.
        miuiCache = (Build.VERSION.INCREMENTAL.contains("miui") || Utils.hasMiuiVersionProperty()) &&
                getSystemProperty("ro.miui.ui.version.name").equals("V5");
        return miuiCache;
    }

    /**
     * 获取Android系统级属性
     *
     * @param name 属性名称
     * @return 对应的属性值
     */
    public static String getSystemProperty(String name) {
        // Returns null for an empty or null name and when exec throws. Otherwise it returns the
        // first line getprop prints, or "" when there is no output, so an unset property comes
        // back as an empty string.
        String ret = null;
        if (!TextUtils.isEmpty(name)) {
            try {
                // exec(String) splits the command on whitespace, so the name is passed to getprop
                // as its own argument or arguments, not through a shell.
                Process proc = Runtime.getRuntime().exec("getprop " + name);
                // readLineAt stops after the first line and closes the stream before destroy ends
                // the child process.
                ret = readLineAt(proc.getInputStream(), 1);
                proc.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 检查相应的属性值是否有值，以此判断是不是miui系统
     *
     * @return 如果有值返回true，反之返回false
     */
    public static boolean hasMiuiVersionProperty() {

        // Each uncached call may start two getprop processes. The name property is checked first,
        // and the code property only when the name is empty.
        if (miuiCheckCache != null) {
            return miuiCheckCache;
        }

        if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))) {
            // This early return leaves miuiCheckCache unset, so a device with the name property is
            // queried again on the next call.
            return true;
        }
        miuiCheckCache = !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.code"));

        return miuiCheckCache;
    }

    /**
     * 从输入流中读取指定行的字符串
     *
     * @param is       输入流
     * @param lineIndx 行数
     * @return 返回指定行的字符串
     */
    public static String readLineAt(InputStream is, int lineIndx) {
        // lineIndx is 1-based and counted down per line read. For the lines "a", "b", "c", "d" and
        // lineIndx 3, row goes 3→2→1→0 and "c" is returned. A stream with fewer lines, a null
        // stream or an index below 1 gives "".
        String lineStr = "";
        if (is != null && lineIndx >= 1) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(is));
                int row = lineIndx;
                String line = null;

                while (true) {
                    line = reader.readLine();

                    if (line == null) {
                        break;
                    }
                    row--;
                    if (row == 0) {
                        lineStr = line;
                        break;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Closing the reader also closes the InputStream the caller passed in.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return lineStr;
    }

    public static Intent getUsageAccessSettingsIntent(Context context) {
        // Returns null when CollectionUtil.isCollectionEmpty reports no match. Callers must
        // null-check before starting the activity, or they risk ActivityNotFoundException on
        // builds lacking this screen.
        final String settingActionName = "android.settings.USAGE_ACCESS_SETTINGS";
        Intent usageStatsSettingsIntent = new Intent(settingActionName);
        // MATCH_DEFAULT_ONLY limits the query to activities that accept the DEFAULT category,
        // which is what startActivity needs to resolve an implicit intent.
        if (CollectionUtil.isCollectionEmpty(context.getPackageManager().queryIntentActivities(usageStatsSettingsIntent,
                PackageManager.MATCH_DEFAULT_ONLY))) {
            usageStatsSettingsIntent = null;
        }
        return usageStatsSettingsIntent;
    }

    public static Intent getAppDetailsSettingsIntent(Context context) {
        final String settingActionName = "android.settings.APPLICATION_DETAILS_SETTINGS";
        final String dataSchemePakageName = "package";
        Intent appDetailsSettingsIntent = new Intent(settingActionName);
        // The data URI has the form "package:<this app's package name>", which points the details
        // screen at this app.
        appDetailsSettingsIntent.setData(Uri.parse(dataSchemePakageName + ":" + context.getPackageName()));
        if (CollectionUtil.isCollectionEmpty(context.getPackageManager().queryIntentActivities(appDetailsSettingsIntent,
                PackageManager.MATCH_DEFAULT_ONLY))) {
            appDetailsSettingsIntent = null;
        }
        return appDetailsSettingsIntent;
    }

    /**
     * Compares year, month and day of month in the default time zone. A timestamp of 0 is always
     * treated as not today. A time at 23:59 yesterday checked at 00:01 gives false, although only
     * two minutes apart.
     */
    public static boolean isSameDay(long time) {
        if (time != 0) {
            Calendar nowCalendar = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(time));
            int nowYear = nowCalendar.get(Calendar.YEAR);
            int year = calendar.get(Calendar.YEAR);
            if (nowYear == year) {
                int nowMonth = nowCalendar.get(Calendar.MONTH);
                int month = calendar.get(Calendar.MONTH);
                if (nowMonth == month) {
                    int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    if (nowDay == day) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean chmodWithSu(String filepath) {
        // Returns false only when starting su, writing or waiting throws. The shell's exit status
        // is never read, so a refused su or a failed chmod still returns true.
        boolean result = true;
        final String chomd = "chmod 777 ";
        DataOutputStream outputStream = null;
        Process p = null;
        try {
            // 路径加单引号，防止被shell解释
            String command = chomd + "'" + String.valueOf(filepath).replace("'", "'\\''") + "'";
            p = Runtime.getRuntime().exec("su");
            outputStream = new DataOutputStream(p.getOutputStream());
            // The command and a trailing exit go to the su shell's stdin; without the exit line
            // the shell would keep waiting for input and waitFor would block.
            outputStream.writeBytes(command + "\n");
            outputStream.writeBytes("exit\n");
            outputStream.flush();
            // Waits for the su shell to end so the chmod has finished before the method returns.
            p.waitFor();
        } catch (Exception ex) {
            result = false;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                p.destroy();
            } catch (Exception ex2) {
            }
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static boolean isAccessibilityServiceEnabled(Context context) {
        // Matched against AccessibilityServiceInfo.getId, which has the form package/class, here
        // written with the shortened ".class" form; the comparison is an exact string match.
        String accessibilityServiceComp = "com.taotao.mobilesafe.opti.powerctl/.automatic.AutomaticService";
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Only enabled services whose feedback type includes FEEDBACK_GENERIC are listed, so a
        // service registered with other feedback types would not be found.
        List<AccessibilityServiceInfo> serviceInfoList =
                am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);
        for (AccessibilityServiceInfo serviceInfo : serviceInfoList) {
            if (serviceInfo.getId().equals(accessibilityServiceComp))
                return true;
        }
        return false;
    }

    /**
     * 在桌面创建快捷图标
     *
     * @param context 上下文
     */
    public static void createLauncherShortcut(Context context) {
        // One-shot: once the flag is stored, later calls return at once. The flag is written right
        // after the request is sent, whether or not the launcher or the user accepts it, so a
        // declined shortcut is never requested again.
        boolean hasCreate = DefaultPrefs2.getBooleanPref(context, "sp_key_create_short_on_launcher", false);
        if (hasCreate) {
            return;
        }
        // From API 26 the INSTALL_SHORTCUT broadcast is ignored for apps targeting that level, so
        // the pin request through ShortcutManager is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createPinnedShortcut(context);
        } else {
            Intent addIntent = new Intent("android.intent.action.MAIN");
            addIntent.setClass(context, OptimizeOnLauncherActivity.class);
            addIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NO_HISTORY keeps the launched activity out of the back stack once the user leaves
            // it.
            addIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.one_key_optimize));
            // The "duplicate" extra set to false asks launchers that honour it not to add a second
            // identical icon.
            installIntent.putExtra("duplicate", false);
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, addIntent);
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context,
                            R.drawable.optimize_clear_icon));
            context.sendBroadcast(installIntent);
        }
        DefaultPrefs2.putBooleanPref(context, "sp_key_create_short_on_launcher", true);
        // Reported through the application instance rather than the passed context, after the flag
        // has been stored.
        StubReporter.reportEvent(BatteryDoctorApplication.getInstance(), "function5.0", "desktop_create");
    }

    public static void createPinnedShortcut(Context context) {
        // SHORTCUT_SERVICE exists only from API 25, so this is reached only from the API 26
        // branches of the callers.
        ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
        // When the launcher does not support pin requests, nothing happens and no error is raised,
        // yet createLauncherShortcut still stores its flag.
        if (shortcutManager.isRequestPinShortcutSupported()) {
            Intent addIntent = new Intent(context, OptimizeOnLauncherActivity.class);
            addIntent.setAction(Intent.ACTION_VIEW);

            // The fixed id "clear" means a repeated request targets the same shortcut rather than
            // adding a new one.
            ShortcutInfo pinShortcutInfo =
                    new ShortcutInfo.Builder(context, "clear")
                            .setIcon(Icon.createWithResource(context, R.drawable.optimize_clear_icon))
                            .setShortLabel(context.getString(R.string.one_key_optimize))
                            .setIntent(addIntent)
                            .build();
            // Request code 0 and an explicit intent to MyReceiver are shared by all three pin
            // helpers, so FLAG_UPDATE_CURRENT makes them reuse one PendingIntent whose broadcast
            // triggers the confirmation toast.
            PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, MyReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            shortcutManager.requestPinShortcut(pinShortcutInfo, shortcutCallbackIntent.getIntentSender());
        }
    }

    public static void createColdPalaceShortcut(Context context) {
        // On devices where hasMiuiVersionProperty finds a property, no shortcut is created and the
        // flag is not stored, so the check repeats on every call.
        if (hasMiuiVersionProperty()) {
            return;
        }

        boolean hasCreate = DefaultPrefs2.getBooleanPref(context, "sp_key_cold_palace_shortcut", false);
        if (hasCreate) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createColdPalacePinnedShortcut(context);
        } else {
            Intent addIntent = new Intent("android.intent.action.MAIN");
            addIntent.setClass(context, ColdPalaceShortCutActivity.class);
            addIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.auto_stop_card_title));
            installIntent.putExtra("duplicate", false);
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, addIntent);
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context,
                            R.drawable.short_cut_cold_palace));
            context.sendBroadcast(installIntent);
            // The legacy broadcast gives no callback, so the prompt toast is shown at once here,
            // whereas the pinned path shows it from MyReceiver.
            Toast.makeText(context, R.string.short_cut_create_prompt, Toast.LENGTH_SHORT).show();
        }
        StubReporter.reportEvent(context, "freeze", "desktop_create");
        DefaultPrefs2.putBooleanPref(context, "sp_key_cold_palace_shortcut", true);
    }

    public static void createColdPalacePinnedShortcut(Context context) {
        ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
        if (shortcutManager.isRequestPinShortcutSupported()) {
            Intent addIntent = new Intent(context, ColdPalaceShortCutActivity.class);
            addIntent.setAction(Intent.ACTION_VIEW);

            // A fixed id, distinct from the one-key optimize shortcut's "clear", so the two pinned
            // shortcuts can coexist.
            ShortcutInfo pinShortcutInfo =
                    new ShortcutInfo.Builder(context, "cold_place")
                            .setIcon(Icon.createWithResource(context, R.drawable.short_cut_cold_palace))
                            .setShortLabel(context.getString(R.string.auto_stop_card_title))
                            .setIntent(addIntent)
                            .build();
            PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, MyReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            shortcutManager.requestPinShortcut(pinShortcutInfo, shortcutCallbackIntent.getIntentSender());
        }
    }

    public static void createGameShortcut(Context context, ShortcutInfo2 shortcutInfo, Bitmap bitmap) {
        // Scaling comes first so both branches hand the launcher an icon of at least the system
        // icon size.
        Bitmap gameIconBitmap = scaleToLauncherIcon(bitmap);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createGamePinnedShortcut(context, shortcutInfo, gameIconBitmap);
        } else {
            Intent addIntent = new Intent("android.intent.action.MAIN");
            // The legacy path uses the application instance rather than the given context, for
            // both the target class and the broadcast.
            addIntent.setClass(BatteryDoctorApplication.getInstance(), SplashActivity.class);
            addIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // SplashActivity receives the game's address in the "game_url" extra together with the
            // custom action "jump_to_game_action".
            addIntent.putExtra("game_url", shortcutInfo.getIntentAction());
            addIntent.setAction("jump_to_game_action");

            Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutInfo.getTitle());
            installIntent.putExtra("duplicate", false);
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, addIntent);
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, gameIconBitmap);
            BatteryDoctorApplication.getInstance().sendBroadcast(installIntent);

            // On this path both the input bitmap and the scaled copy are recycled after the
            // broadcast, so the caller must not draw the bitmap it passed in afterwards. On the
            // API 26 path neither is recycled.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // The isRecycled check matters because createScaledBitmap can return the very same
            // object as its input when no resizing is needed, which would already be recycled by
            // the step above.
            if (gameIconBitmap != null && !gameIconBitmap.isRecycled()) {
                gameIconBitmap.recycle();
            }
        }
    }

    public static void createGamePinnedShortcut(Context context, ShortcutInfo2 shortcutInfo, Bitmap bitmap) {
        ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
        if (shortcutManager.isRequestPinShortcutSupported()) {
            Intent addIntent = new Intent(context, SplashActivity.class);
            addIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            addIntent.putExtra("game_url", shortcutInfo.getIntentAction());
            addIntent.setAction("jump_to_game_action");

            // Each game's shortcut id comes from ShortcutInfo2.getShortcutId, so different games
            // pin separate shortcuts while a repeat for the same id targets the existing one.
            ShortcutInfo pinShortcutInfo =
                    new ShortcutInfo.Builder(context, shortcutInfo.getShortcutId())
                            .setIcon(Icon.createWithBitmap(bitmap))
                            .setShortLabel(shortcutInfo.getTitle())
                            .setIntent(addIntent)
                            .build();
            PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, MyReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            shortcutManager.requestPinShortcut(pinShortcutInfo, shortcutCallbackIntent.getIntentSender());
        }
    }

    /**
     * 获取从状态栏下方到屏幕下边界的高度
     *
     * @param resources Resources
     * @return 返回高度
     */
    public static int getContentHeight(Resources resources) {
        // Subtracts the framework's status_bar_height dimension when that resource exists: 1920 px
        // tall with a 72 px status bar gives 1848. When the identifier lookup returns 0 the full
        // display height is returned.
        int height = resources.getDisplayMetrics().heightPixels;
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            height -= resources.getDimensionPixelSize(resId);
        }
        return height;
    }

    /**
     * Four rows of 101 drawable ids each, indexed 0 to 100 to match the number in each drawable
     * name. The row order is style3, style1, style2, style4, so a row index does not equal the
     * style number in the names.
     */
    public static final int[][] iconStyles = {
            {
                    R.drawable.notify_icon_style3_0, R.drawable.notify_icon_style3_1,
                    R.drawable.notify_icon_style3_2, R.drawable.notify_icon_style3_3,
                    R.drawable.notify_icon_style3_4, R.drawable.notify_icon_style3_5,
                    R.drawable.notify_icon_style3_6, R.drawable.notify_icon_style3_7,
                    R.drawable.notify_icon_style3_8, R.drawable.notify_icon_style3_9,
                    R.drawable.notify_icon_style3_10, R.drawable.notify_icon_style3_11,
                    R.drawable.notify_icon_style3_12, R.drawable.notify_icon_style3_13,
                    R.drawable.notify_icon_style3_14, R.drawable.notify_icon_style3_15,
                    R.drawable.notify_icon_style3_16, R.drawable.notify_icon_style3_17,
                    R.drawable.notify_icon_style3_18, R.drawable.notify_icon_style3_19,
                    R.drawable.notify_icon_style3_20, R.drawable.notify_icon_style3_21,
                    R.drawable.notify_icon_style3_22, R.drawable.notify_icon_style3_23,
                    R.drawable.notify_icon_style3_24, R.drawable.notify_icon_style3_25,
                    R.drawable.notify_icon_style3_26,

                    R.drawable.notify_icon_style3_27, R.drawable.notify_icon_style3_28,
                    R.drawable.notify_icon_style3_29, R.drawable.notify_icon_style3_30,
                    R.drawable.notify_icon_style3_31, R.drawable.notify_icon_style3_32,
                    R.drawable.notify_icon_style3_33, R.drawable.notify_icon_style3_34,
                    R.drawable.notify_icon_style3_35, R.drawable.notify_icon_style3_36,
                    R.drawable.notify_icon_style3_37, R.drawable.notify_icon_style3_38,
                    R.drawable.notify_icon_style3_39, R.drawable.notify_icon_style3_40,
                    R.drawable.notify_icon_style3_41, R.drawable.notify_icon_style3_42,
                    R.drawable.notify_icon_style3_43, R.drawable.notify_icon_style3_44,
                    R.drawable.notify_icon_style3_45, R.drawable.notify_icon_style3_46,
                    R.drawable.notify_icon_style3_47, R.drawable.notify_icon_style3_48,
                    R.drawable.notify_icon_style3_49, R.drawable.notify_icon_style3_50,
                    R.drawable.notify_icon_style3_51, R.drawable.notify_icon_style3_52,
                    R.drawable.notify_icon_style3_53,

                    R.drawable.notify_icon_style3_54, R.drawable.notify_icon_style3_55,
                    R.drawable.notify_icon_style3_56, R.drawable.notify_icon_style3_57,
                    R.drawable.notify_icon_style3_58, R.drawable.notify_icon_style3_59,
                    R.drawable.notify_icon_style3_60, R.drawable.notify_icon_style3_61,
                    R.drawable.notify_icon_style3_62, R.drawable.notify_icon_style3_63,
                    R.drawable.notify_icon_style3_64, R.drawable.notify_icon_style3_65,
                    R.drawable.notify_icon_style3_66, R.drawable.notify_icon_style3_67,
                    R.drawable.notify_icon_style3_68, R.drawable.notify_icon_style3_69,
                    R.drawable.notify_icon_style3_70, R.drawable.notify_icon_style3_71,
                    R.drawable.notify_icon_style3_72, R.drawable.notify_icon_style3_73,
                    R.drawable.notify_icon_style3_74, R.drawable.notify_icon_style3_75,
                    R.drawable.notify_icon_style3_76, R.drawable.notify_icon_style3_77,
                    R.drawable.notify_icon_style3_78, R.drawable.notify_icon_style3_79,
                    R.drawable.notify_icon_style3_80,

                    R.drawable.notify_icon_style3_81, R.drawable.notify_icon_style3_82,
                    R.drawable.notify_icon_style3_83, R.drawable.notify_icon_style3_84,
                    R.drawable.notify_icon_style3_85, R.drawable.notify_icon_style3_86,
                    R.drawable.notify_icon_style3_87, R.drawable.notify_icon_style3_88,
                    R.drawable.notify_icon_style3_89, R.drawable.notify_icon_style3_90,
                    R.drawable.notify_icon_style3_91, R.drawable.notify_icon_style3_92,
                    R.drawable.notify_icon_style3_93, R.drawable.notify_icon_style3_94,
                    R.drawable.notify_icon_style3_95, R.drawable.notify_icon_style3_96,
                    R.drawable.notify_icon_style3_97, R.drawable.notify_icon_style3_98,
                    R.drawable.notify_icon_style3_99, R.drawable.notify_icon_style3_100,
            },
            {
                    R.drawable.notify_icon_style1_0, R.drawable.notify_icon_style1_1,
                    R.drawable.notify_icon_style1_2, R.drawable.notify_icon_style1_3,
                    R.drawable.notify_icon_style1_4, R.drawable.notify_icon_style1_5,
                    R.drawable.notify_icon_style1_6, R.drawable.notify_icon_style1_7,
                    R.drawable.notify_icon_style1_8, R.drawable.notify_icon_style1_9,
                    R.drawable.notify_icon_style1_10, R.drawable.notify_icon_style1_11,
                    R.drawable.notify_icon_style1_12, R.drawable.notify_icon_style1_13,
                    R.drawable.notify_icon_style1_14, R.drawable.notify_icon_style1_15,
                    R.drawable.notify_icon_style1_16, R.drawable.notify_icon_style1_17,
                    R.drawable.notify_icon_style1_18, R.drawable.notify_icon_style1_19,
                    R.drawable.notify_icon_style1_20, R.drawable.notify_icon_style1_21,
                    R.drawable.notify_icon_style1_22, R.drawable.notify_icon_style1_23,
                    R.drawable.notify_icon_style1_24, R.drawable.notify_icon_style1_25,
                    R.drawable.notify_icon_style1_26,

                    R.drawable.notify_icon_style1_27, R.drawable.notify_icon_style1_28,
                    R.drawable.notify_icon_style1_29, R.drawable.notify_icon_style1_30,
                    R.drawable.notify_icon_style1_31, R.drawable.notify_icon_style1_32,
                    R.drawable.notify_icon_style1_33, R.drawable.notify_icon_style1_34,
                    R.drawable.notify_icon_style1_35, R.drawable.notify_icon_style1_36,
                    R.drawable.notify_icon_style1_37, R.drawable.notify_icon_style1_38,
                    R.drawable.notify_icon_style1_39, R.drawable.notify_icon_style1_40,
                    R.drawable.notify_icon_style1_41, R.drawable.notify_icon_style1_42,
                    R.drawable.notify_icon_style1_43, R.drawable.notify_icon_style1_44,
                    R.drawable.notify_icon_style1_45, R.drawable.notify_icon_style1_46,
                    R.drawable.notify_icon_style1_47, R.drawable.notify_icon_style1_48,
                    R.drawable.notify_icon_style1_49, R.drawable.notify_icon_style1_50,
                    R.drawable.notify_icon_style1_51, R.drawable.notify_icon_style1_52,
                    R.drawable.notify_icon_style1_53,
                    R.drawable.notify_icon_style1_54, R.drawable.notify_icon_style1_55,
                    R.drawable.notify_icon_style1_56, R.drawable.notify_icon_style1_57,
                    R.drawable.notify_icon_style1_58, R.drawable.notify_icon_style1_59,
                    R.drawable.notify_icon_style1_60,
                    R.drawable.notify_icon_style1_61, R.drawable.notify_icon_style1_62,
                    R.drawable.notify_icon_style1_63, R.drawable.notify_icon_style1_64,
                    R.drawable.notify_icon_style1_65, R.drawable.notify_icon_style1_66,
                    R.drawable.notify_icon_style1_67,
                    R.drawable.notify_icon_style1_68, R.drawable.notify_icon_style1_69,
                    R.drawable.notify_icon_style1_70, R.drawable.notify_icon_style1_71,
                    R.drawable.notify_icon_style1_72, R.drawable.notify_icon_style1_73,
                    R.drawable.notify_icon_style1_74,
                    R.drawable.notify_icon_style1_75, R.drawable.notify_icon_style1_76,
                    R.drawable.notify_icon_style1_77, R.drawable.notify_icon_style1_78,
                    R.drawable.notify_icon_style1_79, R.drawable.notify_icon_style1_80,
                    R.drawable.notify_icon_style1_81,
                    R.drawable.notify_icon_style1_82, R.drawable.notify_icon_style1_83,
                    R.drawable.notify_icon_style1_84, R.drawable.notify_icon_style1_85,
                    R.drawable.notify_icon_style1_86, R.drawable.notify_icon_style1_87,
                    R.drawable.notify_icon_style1_88,
                    R.drawable.notify_icon_style1_89, R.drawable.notify_icon_style1_90,
                    R.drawable.notify_icon_style1_91, R.drawable.notify_icon_style1_92,
                    R.drawable.notify_icon_style1_93, R.drawable.notify_icon_style1_94,
                    R.drawable.notify_icon_style1_95, R.drawable.notify_icon_style1_96,
                    R.drawable.notify_icon_style1_97, R.drawable.notify_icon_style1_98,
                    R.drawable.notify_icon_style1_99, R.drawable.notify_icon_style1_100,
            },
            {
                    R.drawable.notify_icon_style2_0, R.drawable.notify_icon_style2_1,
                    R.drawable.notify_icon_style2_2, R.drawable.notify_icon_style2_3,
                    R.drawable.notify_icon_style2_4, R.drawable.notify_icon_style2_5,
                    R.drawable.notify_icon_style2_6, R.drawable.notify_icon_style2_7,
                    R.drawable.notify_icon_style2_8, R.drawable.notify_icon_style2_9,
                    R.drawable.notify_icon_style2_10, R.drawable.notify_icon_style2_11,
                    R.drawable.notify_icon_style2_12, R.drawable.notify_icon_style2_13,
                    R.drawable.notify_icon_style2_14, R.drawable.notify_icon_style2_15,
                    R.drawable.notify_icon_style2_16, R.drawable.notify_icon_style2_17,
                    R.drawable.notify_icon_style2_18, R.drawable.notify_icon_style2_19,
                    R.drawable.notify_icon_style2_20, R.drawable.notify_icon_style2_21,
                    R.drawable.notify_icon_style2_22, R.drawable.notify_icon_style2_23,
                    R.drawable.notify_icon_style2_24, R.drawable.notify_icon_style2_25,
                    R.drawable.notify_icon_style2_26,

                    R.drawable.notify_icon_style2_27, R.drawable.notify_icon_style2_28,
                    R.drawable.notify_icon_style2_29, R.drawable.notify_icon_style2_30,
                    R.drawable.notify_icon_style2_31, R.drawable.notify_icon_style2_32,
                    R.drawable.notify_icon_style2_33, R.drawable.notify_icon_style2_34,
                    R.drawable.notify_icon_style2_35, R.drawable.notify_icon_style2_36,
                    R.drawable.notify_icon_style2_37, R.drawable.notify_icon_style2_38,
                    R.drawable.notify_icon_style2_39, R.drawable.notify_icon_style2_40,
                    R.drawable.notify_icon_style2_41, R.drawable.notify_icon_style2_42,
                    R.drawable.notify_icon_style2_43, R.drawable.notify_icon_style2_44,
                    R.drawable.notify_icon_style2_45, R.drawable.notify_icon_style2_46,
                    R.drawable.notify_icon_style2_47, R.drawable.notify_icon_style2_48,
                    R.drawable.notify_icon_style2_49, R.drawable.notify_icon_style2_50,
                    R.drawable.notify_icon_style2_51, R.drawable.notify_icon_style2_52,
                    R.drawable.notify_icon_style2_53,

                    R.drawable.notify_icon_style2_54, R.drawable.notify_icon_style2_55,
                    R.drawable.notify_icon_style2_56, R.drawable.notify_icon_style2_57,
                    R.drawable.notify_icon_style2_58, R.drawable.notify_icon_style2_59,
                    R.drawable.notify_icon_style2_60, R.drawable.notify_icon_style2_61,
                    R.drawable.notify_icon_style2_62, R.drawable.notify_icon_style2_63,
                    R.drawable.notify_icon_style2_64, R.drawable.notify_icon_style2_65,
                    R.drawable.notify_icon_style2_66, R.drawable.notify_icon_style2_67,
                    R.drawable.notify_icon_style2_68, R.drawable.notify_icon_style2_69,
                    R.drawable.notify_icon_style2_70, R.drawable.notify_icon_style2_71,
                    R.drawable.notify_icon_style2_72, R.drawable.notify_icon_style2_73,
                    R.drawable.notify_icon_style2_74, R.drawable.notify_icon_style2_75,
                    R.drawable.notify_icon_style2_76, R.drawable.notify_icon_style2_77,
                    R.drawable.notify_icon_style2_78, R.drawable.notify_icon_style2_79,
                    R.drawable.notify_icon_style2_80,

                    R.drawable.notify_icon_style2_81, R.drawable.notify_icon_style2_82,
                    R.drawable.notify_icon_style2_83, R.drawable.notify_icon_style2_84,
                    R.drawable.notify_icon_style2_85, R.drawable.notify_icon_style2_86,
                    R.drawable.notify_icon_style2_87, R.drawable.notify_icon_style2_88,
                    R.drawable.notify_icon_style2_89, R.drawable.notify_icon_style2_90,
                    R.drawable.notify_icon_style2_91, R.drawable.notify_icon_style2_92,
                    R.drawable.notify_icon_style2_93, R.drawable.notify_icon_style2_94,
                    R.drawable.notify_icon_style2_95, R.drawable.notify_icon_style2_96,
                    R.drawable.notify_icon_style2_97, R.drawable.notify_icon_style2_98,
                    R.drawable.notify_icon_style2_99, R.drawable.notify_icon_style2_100,
            },
            {
                    R.drawable.notify_icon_style4_0, R.drawable.notify_icon_style4_1,
                    R.drawable.notify_icon_style4_2, R.drawable.notify_icon_style4_3,
                    R.drawable.notify_icon_style4_4, R.drawable.notify_icon_style4_5,
                    R.drawable.notify_icon_style4_6, R.drawable.notify_icon_style4_7,
                    R.drawable.notify_icon_style4_8, R.drawable.notify_icon_style4_9,
                    R.drawable.notify_icon_style4_10, R.drawable.notify_icon_style4_11,
                    R.drawable.notify_icon_style4_12, R.drawable.notify_icon_style4_13,
                    R.drawable.notify_icon_style4_14, R.drawable.notify_icon_style4_15,
                    R.drawable.notify_icon_style4_16, R.drawable.notify_icon_style4_17,
                    R.drawable.notify_icon_style4_18, R.drawable.notify_icon_style4_19,
                    R.drawable.notify_icon_style4_20, R.drawable.notify_icon_style4_21,
                    R.drawable.notify_icon_style4_22, R.drawable.notify_icon_style4_23,
                    R.drawable.notify_icon_style4_24, R.drawable.notify_icon_style4_25,
                    R.drawable.notify_icon_style4_26,

                    R.drawable.notify_icon_style4_27, R.drawable.notify_icon_style4_28,
                    R.drawable.notify_icon_style4_29, R.drawable.notify_icon_style4_30,
                    R.drawable.notify_icon_style4_31, R.drawable.notify_icon_style4_32,
                    R.drawable.notify_icon_style4_33, R.drawable.notify_icon_style4_34,
                    R.drawable.notify_icon_style4_35, R.drawable.notify_icon_style4_36,
                    R.drawable.notify_icon_style4_37, R.drawable.notify_icon_style4_38,
                    R.drawable.notify_icon_style4_39, R.drawable.notify_icon_style4_40,
                    R.drawable.notify_icon_style4_41, R.drawable.notify_icon_style4_42,
                    R.drawable.notify_icon_style4_43, R.drawable.notify_icon_style4_44,
                    R.drawable.notify_icon_style4_45, R.drawable.notify_icon_style4_46,
                    R.drawable.notify_icon_style4_47, R.drawable.notify_icon_style4_48,
                    R.drawable.notify_icon_style4_49, R.drawable.notify_icon_style4_50,
                    R.drawable.notify_icon_style4_51, R.drawable.notify_icon_style4_52,
                    R.drawable.notify_icon_style4_53,

                    R.drawable.notify_icon_style4_54, R.drawable.notify_icon_style4_55,
                    R.drawable.notify_icon_style4_56, R.drawable.notify_icon_style4_57,
                    R.drawable.notify_icon_style4_58, R.drawable.notify_icon_style4_59,
                    R.drawable.notify_icon_style4_60, R.drawable.notify_icon_style4_61,
                    R.drawable.notify_icon_style4_62, R.drawable.notify_icon_style4_63,
                    R.drawable.notify_icon_style4_64, R.drawable.notify_icon_style4_65,
                    R.drawable.notify_icon_style4_66, R.drawable.notify_icon_style4_67,
                    R.drawable.notify_icon_style4_68, R.drawable.notify_icon_style4_69,
                    R.drawable.notify_icon_style4_70, R.drawable.notify_icon_style4_71,
                    R.drawable.notify_icon_style4_72, R.drawable.notify_icon_style4_73,
                    R.drawable.notify_icon_style4_74, R.drawable.notify_icon_style4_75,
                    R.drawable.notify_icon_style4_76, R.drawable.notify_icon_style4_77,
                    R.drawable.notify_icon_style4_78, R.drawable.notify_icon_style4_79,
                    R.drawable.notify_icon_style4_80,

                    R.drawable.notify_icon_style4_81, R.drawable.notify_icon_style4_82,
                    R.drawable.notify_icon_style4_83, R.drawable.notify_icon_style4_84,
                    R.drawable.notify_icon_style4_85, R.drawable.notify_icon_style4_86,
                    R.drawable.notify_icon_style4_87, R.drawable.notify_icon_style4_88,
                    R.drawable.notify_icon_style4_89, R.drawable.notify_icon_style4_90,
                    R.drawable.notify_icon_style4_91, R.drawable.notify_icon_style4_92,
                    R.drawable.notify_icon_style4_93, R.drawable.notify_icon_style4_94,
                    R.drawable.notify_icon_style4_95, R.drawable.notify_icon_style4_96,
                    R.drawable.notify_icon_style4_97, R.drawable.notify_icon_style4_98,
                    R.drawable.notify_icon_style4_99, R.drawable.notify_icon_style4_100,
            }
    };


    /**
     * @return md5 of IMEI and androidID and serialNumber
     */
    public static String getDeviceUniqueId(Context context) {
        // Any exception, such as the SecurityException getDeviceId throws without phone-state
        // permission, makes the method return "" rather than a partial hash.
        try {
            String imei = "";
            String androidId = "";
            String serialNumber = "";
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                if (telephonyManager.getDeviceId() != null) {
                    imei = telephonyManager.getDeviceId();
                }
            }
            // Read through Settings.System with the key "android_id"; a missing value comes back
            // null.
            androidId = android.provider.Settings.System.getString(context.getContentResolver(), "android_id");
            serialNumber = getSerialNumber();
            // String concatenation turns null parts into the text "null", so a missing serial
            // number still gives a stable 32-character hash. The same hash is also written to the
            // log under the tag "M2".
            Log.i("M2", md5(imei + androidId + serialNumber));
            return md5(imei + androidId + serialNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * SystemProperties is hidden, so its static get(String) is found by reflection. The receiver
     * passed to invoke is ignored for a static method. Returns null when reflection fails.
     */
    private static String getSerialNumber() {
        String serialnum = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialnum = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serialnum;
    }

    /**
     * Produces 32 lowercase hex characters; bytes below 0x10 get a leading '0', so 0x0a becomes
     * "0a" rather than "a". The input is encoded with the platform default charset, and a null
     * argument throws, since only NoSuchAlgorithmException is caught.
     */
    public static String md5(String string) {
        String ret = "";
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(string.getBytes());
            byte[] digest = messagedigest.digest();
            StringBuffer md5 = new StringBuffer(64);
            for (byte aDigest : digest) {
                int i = aDigest & 0xFF;
                if (i < 0x10) {
                    md5.append("0");
                }
                md5.append(Integer.toHexString(i));
            }
            ret = md5.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 通过url获取图片
     * 失败时返回null
     */
    public static Bitmap downloadBitmap(String urlString) {
        // Returns null on any IOException, on a status other than 200, or when BitmapFactory
        // cannot decode the body. The bitmap is fully decoded before the finally block closes the
        // stream and disconnects.
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            // Only the connect phase is limited to 10000 ms; no read timeout is set, so a stalled
            // transfer can block the calling thread.
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            // The stream is opened before the status is read; for error statuses getInputStream
            // throws IOException, which lands in the catch and yields null.
            inputStream = connection.getInputStream();
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                return bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils2.closeQuietly(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * 缩放成合适大小的桌面图标
     */
    public static Bitmap scaleToLauncherIcon(Bitmap bitmap) {
        // The target edge is the larger of the framework app_icon_size dimension, truncated from
        // float pixels, and the launcher's large icon size. The output is always square, so a
        // 200×100 bitmap with a 144 px target becomes 144×144 and its aspect ratio is lost.
        int dimension = (int) BatteryDoctorApplication.getInstance().getResources().getDimension(android.R.dimen.app_icon_size);
        int systemLauncherIconSize = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            systemLauncherIconSize = getLauncherIconSize();
        }
        if (systemLauncherIconSize > dimension) {
            dimension = systemLauncherIconSize;
        }
        // Filtering is off, so the resize uses nearest-neighbour sampling.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, dimension, dimension, false);
        return scaledBitmap;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static int getLauncherIconSize() {
        ActivityManager activityManager = (ActivityManager) BatteryDoctorApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Available from API 11, which is why scaleToLauncherIcon checks HONEYCOMB before calling
        // this.
        return activityManager.getLauncherLargeIconSize();
    }

    /**
     * 获取从传入时间到现在经过的天数（按一年中的日序计算）
     *
     * @param from 时间单位毫秒
     * @return 间隔天数
     */
    public static int daysSince(long from) {
        // Delegates to daysBetween with the current time as the later end, so the same day-of-year
        // rules apply.
        long timeInMillis = System.currentTimeMillis();
        return daysBetween(from, timeInMillis);
    }

    /**
     * Only day-of-year values are compared, in the default time zone, so the result lies between 0
     * and 365 and intervals of a year or more wrap. When the earlier day's index is larger, the
     * length of that earlier day's year is added. In a non-leap year, Dec 31 (yearDay 364) to Jan
     * 2 (yearDay 1) gives 1 + 365 - 364 = 2.
     */
    public static int daysBetween(long left, long right) {
        Time time = new Time();
        time.set(right);
        int yearDay2 = time.yearDay;
        time.set(left);
        int yearDay1 = time.yearDay;
        if (yearDay1 > yearDay2) {
            // time still holds left at this point, so getActualMaximum uses the earlier day's
            // year, adding 366 instead of 365 when it is a leap year.
            yearDay2 += time.getActualMaximum(Time.YEAR_DAY) + 1;
        }
        return yearDay2 - yearDay1;
    }

    public static long getTodayStartMillis() {
        // Clearing hour, minute, second and millisecond gives local midnight of the current day in
        // the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns "emulator" only when ro.boot.hardware equals one specific hardware name, ignoring
     * case; every other value, and a failed lookup that leaves hardware null, gives "phone".
     */
    public static String getDeviceType() {
        String from = "phone";
        String hardware = null;
        try {
            // SystemProperties is called directly rather than by reflection, so the build needs
            // the hidden framework API on its compile path; any runtime failure is caught and
            // leaves hardware null.
            hardware = SystemProperties.get("ro.boot.hardware");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ("ludashi".equalsIgnoreCase(hardware)) {
            from = "emulator";
        }
        return from;
    }

    /**
     * Set on the first successful lookup in hasUsageStatsPermission and reused afterwards; it
     * holds checkOp of the app-ops service's runtime class.
     */
    private static Method checkOpMethod;

    /**
     * Target of the PendingIntent that all three pin helpers pass to requestPinShortcut. It must
     * be a public static nested class so the system can instantiate it, and it has to be declared
     * in the manifest for the explicit broadcast to reach it.
     */
    public static class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the same creation prompt that the legacy cold palace path shows directly,
            // whichever shortcut triggered the callback.
            Toast.makeText(context, R.string.short_cut_create_prompt, Toast.LENGTH_SHORT).show();
        }
    }


}
