/*
 * Builds and caches a text signature of the device CPU from /proc/cpuinfo and the
 * /sys/devices/system/cpu directory. getCpuSignature is the entry point: it takes the core count
 * from countProcessorLines and getCpuDirCount, and on non-x86 devices it adds the implementer,
 * part, variant, revision and architecture values, with hex prefixes stripped by normalizeHex. The
 * result is stored in cpuInfoCache, so only the first successful call reads the system files. Any
 * failure while parsing falls back to the bare core count, so callers always get at least a
 * number.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CpuInfo {
    private static int cachedCount = 0;

    /**
     * Memoized result of getCpuSignature; once it holds a non-empty string, that value is returned
     * for the life of the process.
     */
    private static String cpuInfoCache;

    private static String cpuInfoPath = "/proc/cpuinfo";

    static String maxFreqPath = "/cpufreq/cpuinfo_max_freq";
    static String minFreqPath = "/cpufreq/cpuinfo_min_freq";
    static String curFreqPath = "/cpufreq/scaling_cur_freq";

    /**
     * Counts entries named like cpu0..cpu9 through CpuDirFilter. listFiles returns null when the
     * directory can't be read, and the resulting NullPointerException is swallowed, so the method
     * then reports 1.
     */
    public static int getCpuDirCount() {
        int r = 1;
        try {
            File cpuDir = new File("/sys/devices/system/cpu/");
            File[] files = cpuDir.listFiles(new CpuDirFilter());
            r = files.length;
        } catch (Exception e) {
        }
        return r;
    }

    /**
     * Counts lines in /proc/cpuinfo that contain "processor" and end in a digit, such as
     * "processor : 3". MULTILINE makes ^ and $ match at each line, not only at the ends of the
     * text. Unreadable or empty text gives 0.
     */
    private static int countProcessorLines() {
        int count = 0;
        String cpuInfo = FileUtils2.readFileText(cpuInfoPath);
        if (!TextUtils.isEmpty(cpuInfo)) {
            Matcher matcher = Pattern.compile("^.*processor.*\\d$", Pattern.MULTILINE).matcher(cpuInfo);
            while (matcher.find()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Trims, lowercases and drops a leading "0x", so " 0x41" becomes "41". Null or empty input is
     * returned unchanged.
     */
    private static String normalizeHex(String value) {
        String result = value;
        if (TextUtils.isEmpty(result)) {
            return result;
        }
        result = result.trim().toLowerCase();
        String prefix = "0x";
        if (result.startsWith(prefix)) {
            return result.substring(2);
        }
        return result;
    }

    /**
     * Reads the first output line of getprop for the primary ABI and returns true when it contains
     * "x86" or "x32". An IOException from starting the process leaves the result false.
     */
    public static boolean isX86Device() {
        boolean result = false;
        try {
            Process process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
            InputStream inputStream = process.getInputStream();
            String cpu_abi = FileUtils2.readFirstLine(inputStream);
            process.destroy();
            if (!TextUtils.isEmpty(cpu_abi)) {
                if (cpu_abi.contains("x86") || cpu_abi.contains("x32")) {
                    result = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getCpuSignature() {
        if (!TextUtils.isEmpty(cpuInfoCache)) {
            return cpuInfoCache;
        }
        int countFromCpuInfo = countProcessorLines();
        int countFromCpuDir = getCpuDirCount();
        // The larger of the two counts is used, because either source can undercount, and
        // getCpuDirCount never reports less than 1.
        int cpuCount = Math.max(countFromCpuInfo, countFromCpuDir);

        // On x86 the signature is only the core count, for example "4".
        if (isX86Device()) {
            cpuInfoCache = cpuCount + "";
            return cpuInfoCache;
        }

        try {
            List<List<String>> valueLists = Arrays.asList(
                    FileUtils2.readLinesWithPrefix(cpuInfoPath, "CPU implementer"),
                    FileUtils2.readLinesWithPrefix(cpuInfoPath, "CPU architecture"),
                    FileUtils2.readLinesWithPrefix(cpuInfoPath, "CPU variant"),
                    FileUtils2.readLinesWithPrefix(cpuInfoPath, "CPU part"),
                    FileUtils2.readLinesWithPrefix(cpuInfoPath, "CPU revision"));

            // Turns each list of raw lines into a list of values, one per line. A line without a
            // ':' value still adds "", so every list keeps one entry per matching line and entries
            // at the same index stay aligned across the five lists.
            ArrayList<List<String>> cpuPropertyValueList = new ArrayList<List<String>>();
            for (List<String> list : valueLists) {
                List<String> currentList = new ArrayList<String>();
                for (String line : list) {
                    if (!TextUtils.isEmpty(line)) {
                        String[] parts = line.split(":");
                        if (parts.length > 1) {
                            currentList.add(normalizeHex(parts[1]));
                            continue;
                        }
                    }
                    currentList.add("");
                }
                cpuPropertyValueList.add(currentList);
            }

            // The flag stays true only when all five lists have the same length, so the same index
            // can then be read from each of them.
            boolean isBigLittle = true;
            for (int i = 1; i < cpuPropertyValueList.size(); i++) {
                if (cpuPropertyValueList.get(i).size() != cpuPropertyValueList.get(i - 1).size()) {
                    isBigLittle = false;
                    break;
                }
            }

            List<String> implementerList = cpuPropertyValueList.get(0);
            List<String> archList = cpuPropertyValueList.get(1);
            List<String> variantList = cpuPropertyValueList.get(2);
            List<String> partList = cpuPropertyValueList.get(3);
            List<String> revisionList = cpuPropertyValueList.get(4);

            // With unequal lists or a single implementer line, only the first entry of each list
            // is used. An empty list makes get(0) throw, and that is handled by the Throwable
            // fallback.
            if (!isBigLittle || implementerList.size() == 1) {
                String implementer = implementerList.get(0);
                String arch = archList.get(0);
                String part;
                String variant;
                String revision;

                // Handles one line that lists two values joined by '&'. The whole value already
                // went through normalizeHex, so only the second piece still needs its prefix
                // removed. For example, "0xa1 & 0xb2" was stored as "a1 & 0xb2" and splits into
                // part0 "a1" and part1 "b2". When variant or revision has no '&', its single value
                // is used for both halves.
                if (partList.get(0).contains("&")) {
                    String[] parts = partList.get(0).split("&");
                    String part0 = parts[0].trim();
                    String part1 = normalizeHex(parts[1]);

                    String[] variantArray = variantList.get(0).split("&");
                    String variant0;
                    String variant1;
                    if (variantArray.length > 1) {
                        variant0 = variantArray[0].trim();
                        variant1 = normalizeHex(variantArray[1]);
                    } else {
                        variant1 = variantArray[0].trim();
                        variant0 = variant1;
                    }

                    String[] revisionArray = revisionList.get(0).split("&");
                    String revision0;
                    String revision1;
                    if (revisionArray.length > 1) {
                        revision0 = revisionArray[0].trim();
                        revision1 = normalizeHex(revisionArray[1]);
                    } else {
                        revision1 = revisionArray[0].trim();
                        revision0 = revision1;
                    }

                    // The greater part string is written first, with its variant and revision kept
                    // in the same position. For "a1" and "b2" the else branch runs and the result
                    // reads "8.41.b2&a1.…" for 8 cores and implementer 41.
                    if (part0.compareTo(part1) > 0) {
                        cpuInfoCache = String.format("%d.%s.%s&%s.%s&%s.%s&%s.%s", cpuCount, implementer, part0, part1, variant0, variant1, revision0, revision1, arch);
                    } else {
                        cpuInfoCache = String.format("%d.%s.%s&%s.%s&%s.%s&%s.%s", cpuCount, implementer, part1, part0, variant1, variant0, revision1, revision0, arch);
                    }
                } else {
                    part = partList.get(0).trim();
                    variant = variantList.get(0).trim();
                    revision = revisionList.get(0).trim();
                    cpuInfoCache = String.format("%d.%s.%s.%s.%s.%s", cpuCount, implementer, part, variant, revision, arch);
                }
            } else {
                // One CPU description built from a single index of the five lists. equals compares
                // all five fields, and hashCode hashes their concatenation, so objects that are
                // equal always hash the same, which the HashSet below relies on.
                class CpuSignature {
                    String architecture;
                    String implementer;
                    String part;
                    String variant;
                    String revision;

                    @Override
                    public boolean equals(Object o) {
                        boolean result = false;
                        CpuSignature other = (CpuSignature) o;
                        if (TextUtils.equals(implementer, other.implementer)
                                && TextUtils.equals(architecture, other.architecture)
                                && TextUtils.equals(variant, other.variant)
                                && TextUtils.equals(part, other.part)
                                && TextUtils.equals(revision, other.revision)) {
                            result = true;
                        }
                        return result;
                    }

                    @Override
                    public int hashCode() {
                        return (implementer + architecture + variant + part + revision).hashCode();
                    }
                }

                List<CpuSignature> signatures = new ArrayList<CpuSignature>();
                for (int i = 0; i < partList.size(); i++) {
                    CpuSignature fullCpuInfo = new CpuSignature();
                    fullCpuInfo.architecture = archList.get(i);
                    fullCpuInfo.implementer = implementerList.get(i);
                    fullCpuInfo.part = partList.get(i);
                    fullCpuInfo.variant = variantList.get(i);
                    fullCpuInfo.revision = revisionList.get(i);
                    signatures.add(fullCpuInfo);
                }

                // Cores with identical values collapse into one entry. Eight cores with two
                // distinct part values leave two signatures.
                HashSet<CpuSignature> signatureSet = new HashSet<CpuSignature>(signatures);
                List<CpuSignature> signatureList = new ArrayList<CpuSignature>(signatureSet);
                // Sorts by part string in descending order, which makes the joined order
                // deterministic even though HashSet iteration order is not.
                Collections.sort(signatureList, new Comparator() {
                    @Override
                    public int compare(Object o, Object o2) {
                        CpuSignature p1 = (CpuSignature) o;
                        CpuSignature p2 = (CpuSignature) o2;
                        return comparePart(p1, p2);
                    }

                    public int comparePart(CpuSignature obj1, CpuSignature obj2) {
                        return obj2.part.compareTo(obj1.part);
                    }
                });

                String variant = "";
                String part = "";
                String revision = "";
                // Joins variant, part and revision with '&' in sorted order, for example part
                // "b2&a1". Architecture and implementer come from the first signature only. If
                // there were no lines at all, signatureList is empty and get(0) throws into the
                // fallback.
                for (int i = 0; i < signatureList.size(); i++) {
                    if (i == 0) {
                        variant = signatureList.get(i).variant;
                        part = signatureList.get(i).part;
                        revision = signatureList.get(i).revision;
                    } else {
                        variant += "&" + signatureList.get(i).variant;
                        part += "&" + signatureList.get(i).part;
                        revision += "&" + signatureList.get(i).revision;
                    }
                }
                String arch = signatureList.get(0).architecture;
                String implementer = signatureList.get(0).implementer;
                cpuInfoCache = String.format("%d.%s.%s.%s.%s.%s", cpuCount, implementer, part, variant, revision, arch);
            }
        } catch (Throwable t) {
            // Any parsing error, including an index out of range on empty lists, leaves just the
            // core count as the signature.
            cpuInfoCache = cpuCount + "";
        }

        return cpuInfoCache;
    }

    /**
     * Accepts only names made of "cpu" and exactly one digit, so sibling entries such as "cpufreq"
     * or "cpuidle" are not counted.
     */
    static class CpuDirFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            return Pattern.matches("cpu[0-9]", file.getName());
        }
    }
}
