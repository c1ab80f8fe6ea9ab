/*
 * Reads SIM and chipset details that stock Android does not expose publicly. The chipset check
 * scans /proc/cpuinfo and then reads a system property. The SIM methods look up the hidden class
 * android.provider.Telephony$SIMInfo by reflection and read its public fields for slot 0 or 1,
 * turning failures into 0, null or a log entry instead of throwing. sendDefaultSimBroadcast builds
 * on getSimId to name the chosen SIM in a broadcast.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;

import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SimUtils {

    // Checks /proc/cpuinfo for a known MediaTek chip and reads its dual-SIM flag.
    public static boolean isMediaTek(Context c) {
        boolean ret = false;
        String MTK6575 = "mt6575";
        String MTK6573 = "mt6573";
        String MTK6577 = "mt6577";
        String MTK6589 = "mt6589";
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = br.readLine()) != null) {
                String lowerLine = line.toLowerCase();
                // Any line containing hardware is tried; for "Hardware : MT6577" the lowercased
                // split gives " mt6577", which trims to mt6577 and matches.
                if (lowerLine.contains("hardware")) {
                    String[] s = lowerLine.split(":");
                    if (s != null && s.length >= 2) {
                        String hardware;
                        if (MTK6575.equals((hardware = s[1].toLowerCase().trim()))
                                || MTK6573.equals(hardware)
                                || MTK6577.equals(hardware)
                                || MTK6589.equals(hardware))
                        {
                            ret = true;
                            String sr = SystemProperties.get("ro.mediatek.gemini_support");
                            // The final answer comes from this property alone: only a value of
                            // true, in any letter case, gives true, so an unset or empty property
                            // yields false even on a matching chip.
                            ret = Boolean.parseBoolean(sr);
                            // Stops at the first matching line; if no line matches or reading
                            // fails, the method returns false.
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
        }
        finally {
            if (br != null) {
                try {
                    br.close();
                }
                catch (IOException e) {
                }
            }
        }
        return ret;
    }

    /**
     * Returns 0 when the class, method or mSimId field is missing, when the call throws, or when
     * the slot has no SIM; errors are logged.
     */
    public static long getSimId(Context context, int slot) {
        long simId = 0;
        try {
            Class<?> clazz = Class.forName("android.provider.Telephony$SIMInfo");
            Method getter = clazz.getMethod("getSIMInfoBySlot", Context.class, int.class);
            getter.setAccessible(true);
            // The method is static, so the target object is null.
            Object o = getter.invoke(null, context, slot);
            Field id = clazz.getField("mSimId");
            id.setAccessible(true);
            // The field lookup comes first, so a missing mSimId fails even for an empty slot.
            if (o != null) {
                simId = id.getLong(o);
            }
        }
        catch (Exception e) {
            Utils.logThrowable("SupportPowerUtils", "", e);
        }
        return simId;
    }

    public static void sendDefaultSimBroadcast(Context context, int slot) {
        try {
            // A slot with no SIM still sends the broadcast, with simid 0.
            long simId = getSimId(context, slot);
            Intent intent = new Intent("android.intent.action.DATA_DEFAULT_SIM");
            intent.putExtra("simid", simId);
            context.sendBroadcast(intent);
        }
        catch (SecurityException e) {
            Utils.logThrowable("SupportPowerUtils", "", e);
        }
        catch (IllegalArgumentException e2) {
            Utils.logThrowable("SupportPowerUtils", "", e2);
        }
    }

    /**
     * Same reflective lookup as getSimId, but returns the raw SIMInfo object, with null on any
     * failure and nothing logged.
     */
    private static Object getSimInfoBySlot(Context context, int slot) {
        Object result = null;
        try {
            Class<?> clazz = Class.forName("android.provider.Telephony$SIMInfo");
            Method getter = clazz.getMethod("getSIMInfoBySlot", Context.class, int.class);
            getter.setAccessible(true);
            result = getter.invoke(null, context, slot);
        }
        catch (Exception e) {
        }
        return result;
    }

    public static List<SimInfo> getSimInfos(Context context) {
        List<SimInfo> sims = null;
        try {
            // Loaded before the list is created, so a missing class returns null rather than an
            // empty list.
            Class<?> clazz = Class.forName("android.provider.Telephony$SIMInfo");
            sims = new ArrayList<>();
            // Only slots 0 and 1 are probed and empty slots are skipped, so the list holds zero to
            // two entries.
            for (int i = 0; i < 2; i++) {
                Object o = getSimInfoBySlot(context, i);
                if (o != null) {
                    SimInfo simInfo = new SimInfo();
                    Field name = clazz.getField("mDisplayName");
                    name.setAccessible(true);
                    // A null display name throws here, and like any field error it makes the whole
                    // result null.
                    simInfo.displayName = name.get(o).toString();

                    Field number = clazz.getField("mNumber");
                    number.setAccessible(true);
                    Object numberValue = number.get(o);
                    // The number may be null and is kept as null.
                    simInfo.number = numberValue != null ? numberValue.toString() : null;

                    Field slot = clazz.getField("mSlot");
                    slot.setAccessible(true);
                    simInfo.slot = slot.getInt(o);

                    sims.add(simInfo);
                }
            }
        }
        catch (Exception e) {
            sims = null;
        }
        return sims;
    }

    /**
     * Plain holder for the three values copied from a SIMInfo object.
     */
    public static class SimInfo {

        public String displayName;

        public String number;

        public int slot;
    }
}
