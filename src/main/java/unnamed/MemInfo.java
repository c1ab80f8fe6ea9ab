/*
 * Returns total RAM in megabytes by parsing the number between ':' and "kB" in the MemTotal line
 * of /proc/meminfo.
 */
package unnamed;

import android.text.TextUtils;

public class MemInfo {
    public static int getTotalMemoryMb() {
        long ram = 0L;
        try {
            String memoryString = FileUtils2
                    .readFirstLineWithPrefixFromFile("/proc/meminfo", "MemTotal:");
            String memorykb;
            if (!TextUtils.isEmpty(memoryString)) {
                int from = memoryString.indexOf(':');
                int to = memoryString.indexOf("kB");
                memorykb = memoryString.substring(from + 1, to).trim();
                ram = Long.parseLong(memorykb);
            }
        } catch (Throwable t) {
        }
        // Integer division truncates, so 3906124 kB gives 3814. A missing line or a parse error
        // leaves ram at 0.
        return (int) (ram / 1024);
    }
}
