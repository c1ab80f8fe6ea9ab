/*
 * Reads and sets CPU frequencies and core online state through sysfs files under
 * /sys/devices/system/cpu, using a CpuReader for every file access. Most methods first reject a
 * null reader, read one cpu0 file or one file per core, parse the text into numbers or flags, and
 * wrap read or parse failures in CpuException. Methods whose signatures declare no checked
 * exception rethrow through sneakyThrow, so their callers can still receive a CpuException.
 * readCpuNames produces the core names that readFreqMap and readStateMap take as input.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CpuFreqController implements CpuFreqSource {

    /**
     * Reader for every sysfs access; when it is null, most methods fail with CpuException before
     * touching any file.
     */
    private CpuReader controller = null;

    public CpuFreqController(CpuReader controller) {
        this.controller = controller;

    }

    @Override
    public int getMaxFreq() {
        try {
            if (controller == null) {
                throw new CpuException("file controler null");
            }
            Integer freq = null;
            try {
                // Integer.valueOf throws NumberFormatException on text that is not a plain decimal
                // integer, and the catch below turns that into a CpuException carrying its
                // message.
                freq = Integer.valueOf(controller.readValue("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            } catch (Exception ex) {
                throw new CpuFreqSource.CpuException("no root get cpu max fail: " + ((ex == null) ? "" : ex.getMessage()));
            }
            if (freq == null) {
                throw new CpuFreqSource.CpuException("no root get cpu max fail: invalid data.");
            }
            return freq.intValue();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public int getMinFreq() {
        try {
            if (controller == null) {
                throw new CpuException("file controler null");
            }
            Integer freq = null;
            try {
                freq = Integer.valueOf(controller.readValue("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"));
            } catch (Exception ex) {
                throw new CpuFreqSource.CpuException("no root get cpu min fail: " + ((ex == null) ? "" : ex.getMessage()));
            }
            if (freq == null) {
                throw new CpuFreqSource.CpuException("no root get cpu min fail: invalid data.");
            }
            return freq.intValue();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public int getCurFreq() {
        try {
            if (controller == null) {
                throw new CpuFreqSource.CpuException("file controler null");
            }
            Integer freq = null;
            try {
                // Reads the scaling_max_freq ceiling, the same file setFreq writes, so this gives
                // the current upper limit rather than the instantaneous frequency that readFreqMap
                // reads from scaling_cur_freq.
                freq = Integer.valueOf(controller.readValue("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq"));
            } catch (Exception ex) {
                throw new CpuFreqSource.CpuException("no root get cpu scalingmax fail: " + ((ex == null) ? "" : ex.getMessage()));
            }
            if (freq == null) {
                throw new CpuFreqSource.CpuException("no root get cpu scalingmax fail: invalid data.");
            }
            return freq.intValue();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public List<String> readCpuNames() throws CpuException {
        if (this.controller == null) {
            throw new CpuException("file controler null");
        }
        File cpudir = new File("/sys/devices/system/cpu/");

        final List<String> names = new ArrayList<String>();

        if (cpudir.exists() && cpudir.canRead() && cpudir.isDirectory()) {
            // The filter is used only for its side effect, and the array that list returns is
            // discarded. Names of cpu plus one digit are collected, so cpu0 to cpu9 are kept while
            // cpufreq, cpuidle and cpu10 are skipped. Order follows the directory listing, which
            // File.list does not sort.
            cpudir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.matches("cpu\\d")) {

                        names.add(filename);
                        return true;
                    }
                    return false;
                }
            });
        } else {
            // A missing, unreadable or non-directory path is an error, while a readable directory
            // with no matching entries yields an empty list.
            throw new CpuException("no root get cpu cores fail");
        }
        return names;
    }

    @Override
    public List<Integer> readFreqs() {
        try {
            if (controller == null) {
                throw new CpuException("file controler null");
            }

            String tFreqs = controller.readValue("/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies");
            if (tFreqs == null || tFreqs.length() <= 0) {
                throw new CpuException("get invalid data");
            }
            // Splits on runs of whitespace, so "300000 600000 1200000" gives three tokens; leading
            // whitespace produces an empty first token, which then fails to parse.
            String[] tfres = tFreqs.split("\\s+");
            if (tfres.length <= 0) {
                throw new CpuException("get null data");
            }
            List<Integer> tfreqs = new ArrayList<Integer>();
            for (String fre : tfres) {
                try {
                    // A zero, negative or non-numeric token aborts the whole list. The
                    // CpuException thrown for a non-positive value is itself caught below and
                    // rewrapped as a parse failure.
                    Integer f = Integer.valueOf(fre);
                    if (f.intValue() > 0) {
                        tfreqs.add(f);
                    } else {
                        throw new CpuException("get invalid data");
                    }
                } catch (Exception ex) {
                    throw new CpuException("parse data fail : " + ((ex == null) ? "" : ex.getMessage()));
                }
            }
            if (tfreqs == null) {
                throw new CpuException("get null data");
            }
            return tfreqs;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void setFreq(int freq) throws CpuException {
        try {
            // The frequency is written as decimal text, e.g. 1200000 becomes "1200000". Any
            // failure, including a null reader, is reported as the same CpuException without the
            // cause.
            controller.writeValue("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq", String.format("%s", freq));
        } catch (Exception ex) {
            throw new CpuException("set scaling max freq fail");
        }
    }

    @Override
    public Map<String, Integer> readFreqMap(List<String> names) {
        try {
            if (controller == null) {
                throw new CpuException("file controler null");
            }
            Map<String, Integer> freqMap = new HashMap<String, Integer>();
            Map<String, String> requestMap = new HashMap<String, String>();

            // Maps each core name to its scaling_cur_freq path, e.g. cpu2 to
            // /sys/devices/system/cpu/cpu2/cpufreq/scaling_cur_freq. Duplicate names collapse into
            // one key.
            for (String cpu : names) {
                StringBuffer cpuName = new StringBuffer(String.format("/sys/devices/system/cpu/%s/cpufreq/", cpu));

                cpuName.append("scaling_cur_freq");
                requestMap.put(cpu, cpuName.toString());

            }

            try {
                Map<String, String> resMap = controller.readValues(requestMap);
                // The batch read must return exactly one value per given name. A null result or a
                // wrong count fails the whole call, as does any value Integer.valueOf cannot
                // parse. A names list with duplicates always fails here, because the request map
                // holds fewer entries than names.
                if (resMap != null && resMap.size() == names.size()) {
                    for (Map.Entry<String, String> dat : resMap.entrySet()) {
                        freqMap.put(dat.getKey(), Integer.valueOf(dat.getValue()));
                    }
                } else {
                    throw new CpuException("get cpu freq list fail");
                }
            } catch (Exception ex) {
                throw new CpuFreqSource.CpuException("no root get cpu cur fail: " + ((ex == null) ? "" : ex.getMessage()));
            }
            if (freqMap == null || freqMap.size() != names.size()) {
                throw new CpuFreqSource.CpuException("no root get cpu cur fail: invalid data.");
            }

            return freqMap;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public Map<String, Boolean> readStateMap(List<String> names) throws CpuException {
        if (controller == null) {
            throw new CpuException("file controler null");
        }
        Map<String, Boolean> stateMap = new HashMap<String, Boolean>();

        // Every given core starts as offline, and only cores named in the online file are switched
        // to true.
        for (String name : names) {
            stateMap.put(name, Boolean.valueOf(false));
        }
        String stateStr = controller.readValue("/sys/devices/system/cpu/online");
        if (stateStr == null || stateStr.length() <= 0) {
            throw new CpuException("get invalid data");
        }
        // The online file lists comma-separated indexes or ranges, e.g. "0-3,5" marks cpu0 to cpu3
        // and cpu5.
        String[] parts = stateStr.split(",");
        for (String part : parts) {
            // Only single-digit indexes and ranges are recognised, so "0-11" is ignored. A lone
            // index counts only when it is below names.size(); with four names, "5" is dropped.
            // Ranges are applied without that check and can add keys such as cpu7 that are not in
            // names.
            if (part.matches("\\d")) {
                Integer res = Integer.valueOf(part);
                if (res.intValue() >= 0 && res.intValue() < names.size()) {
                    stateMap.put("cpu" + part, Boolean.valueOf(true));
                }
            } else if (part.matches("\\d\\-\\d")) {
                String[] array = part.split("-");
                if (array.length == 2) {
                    Integer low = Integer.valueOf(array[0]);
                    Integer high = Integer.valueOf(array[1]);
                    for (int idx = low.intValue(); idx <= high.intValue(); idx++) {
                        stateMap.put("cpu" + String.valueOf(idx), Boolean.valueOf(true));
                    }
                }
            }
        }
        return stateMap;
    }

    // Rethrows a checked exception from a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged.
        // The RuntimeException return type only lets callers write throw sneakyThrow(t), which
        // tells the compiler the method ends there.
        throw (T) thrown;
    }

}
