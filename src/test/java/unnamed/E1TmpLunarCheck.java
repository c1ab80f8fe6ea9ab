package unnamed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class E1TmpLunarCheck {
    @Test
    public void gen() throws Exception {
        java.lang.reflect.Field f = LunarCalendar.class.getDeclaredField("LUNAR_INFO"); f.setAccessible(true);
        int[] info = (int[]) f.get(null);
        android.icu.util.ChineseCalendar cc = new android.icu.util.ChineseCalendar(android.icu.util.TimeZone.getTimeZone("Asia/Shanghai"));
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        Calendar g = new GregorianCalendar(1900, 0, 31);
        int[] gen = new int[150];
        int yearIdx = -1; int curM = -1; boolean curLeap = false; int count = 0;
        while (true) {
            cc.setTimeInMillis(g.getTimeInMillis() + 12*3600000L);
            int m = cc.get(android.icu.util.ChineseCalendar.MONTH) + 1;
            boolean leap = cc.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1;
            int d = cc.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
            if (d == 1) {
                if (yearIdx >= 0 && curM > 0) {
                    if (count == 30) { if (curLeap) gen[yearIdx] |= 0x10000; else gen[yearIdx] |= (0x10000 >> curM); }
                    if (curLeap) gen[yearIdx] |= curM;
                }
                if (m == 1 && !leap) { yearIdx++; if (yearIdx >= 150) break; }
                curM = m; curLeap = leap; count = 0;
            }
            count++;
            g.add(Calendar.DAY_OF_MONTH, 1);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 150; i++) if (gen[i] != info[i]) sb.append(1900 + i).append(": have ").append(Integer.toHexString(info[i])).append(" icu ").append(Integer.toHexString(gen[i])).append("\n");
        System.out.println("DIFF\n" + sb);
    }
}
