/*
 * Returns the current process name from /proc/self/cmdline, or null when the file is empty or
 * cannot be read.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class ProcessUtil {

    public static String getProcessName() {
        String processName = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/self/cmdline")));
            String line = reader.readLine();
            if (line != null) {
                // trim() removes the trailing NUL bytes of cmdline, since it drops characters up
                // to U+0020.
                processName = line.trim();
            }
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
            return processName;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }


}
