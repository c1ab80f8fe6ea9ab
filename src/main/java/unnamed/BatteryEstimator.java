/*
 * Estimates remaining battery minutes. getRemainingMinutes first asks an ICapacity service for a
 * recent cached average. If that fails, it reads the "discharging" log in the app's files
 * directory. As a last resort it uses the fixed mBatteryTimes curve through lookupTime. A new log
 * average is sent back to the service, and a log at least a week old with 100 or more entries is
 * rewritten as one merged line. getAdjustedRemaining and estimateWithFlags subtract per-feature
 * minute costs from that base, add PowerStateManager.getCounterValue() and clamp at zero; the
 * static cachedValue and cachedTime are the state CapacityBinder serves.
 */
package unnamed;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import android.os.RemoteException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;

public abstract class BatteryEstimator {
    /**
     * lookupTime reads entries 1-9 directly for levels 1-9. Entries 10-19 are the points for
     * levels 10, 20, ..., 100, and entry 19 is also the value for any level of 100 or more.
     */
    private static final long[] mBatteryTimes = {
        0, 12, 18, 27, 37, 44, 51, 59,
        70, 98, 119, 291, 466, 676, 821,
        1054, 1217, 1406, 1608, 1835
    };
    /**
     * Shared with CapacityBinder: cachedValue holds what setCapacity received and cachedTime what
     * setThreshold received. -1 marks each as unset, which getCapacity reports as a miss.
     */
    public static volatile long cachedValue = -1;
    public static volatile long cachedTime = -1;
    /**
     * Used twice: as the level passed to lookupTime, and as the multiplier on the logged or cached
     * average. The default 100 looks up table entry 19.
     */
    public int designCapacity;
    public int usageLevel;
    public int minLevel;
    public boolean acOnline;
    public boolean usbOnline;
    public boolean keepAwake;
    public boolean wifiOn, bluetoothOn, screenOn, gpsOn;
    public int brightness;
    public boolean muted;
    public boolean hapticFeedbackOn;
    /**
     * Table times and feature costs are scaled by mScale/1200, so 1200 leaves them unchanged and
     * 2400 doubles them.
     */
    public int mScale;

    public BatteryEstimator() {
        designCapacity = 100;
        usageLevel = 0;
        minLevel = 30;
        acOnline = false;
        usbOnline = false;
        wifiOn = bluetoothOn = screenOn = gpsOn = false;
        brightness = 0;
        keepAwake = false;
        muted = false;

        mScale = 1200;
    }

    public void setScale(int scale) {
        // Values outside 901-3999 are ignored and the previous scale stays.
        if (scale > 900 && scale < 4000) {
            mScale = scale;
        }
    }

    /**
     * Returns 0 for level 0 or below, and the last table entry for 100 or above.
     */
    private long lookupTime(int level) {
        if (level > 0) {
            long time = mBatteryTimes[19];
            if (level < 10) {
                time = mBatteryTimes[level];
            } else if (level < 100) {
                // interpolate between the table entries around this level
                int bottom = level / 10 + 9;
                int top = level / 10 + 10;
                level %= 10;
                // Example: level 25 takes bottom index 11 (291) and top index 12 (466) and keeps
                // the remainder 5. With integer division that gives 291 + 5*175/10 = 291 + 87 =
                // 378.
                time = mBatteryTimes[bottom] + level * (mBatteryTimes[top] - mBatteryTimes[bottom])
                        / 10;
            }

            // With mScale 1800, the 378 above becomes 378*1800/1200 = 567.
            return time * mScale / 1200;
        } else
            return 0;
    }

    /**
     * Before the application is ready, the service is fetched by name through RemoteServiceLocator
     * and wrapped with asInterface, giving null on RemoteException. Once ready, the in-process
     * CapacityBinder singleton is cast directly.
     */
    public static ICapacity getCapacityService() {
        ICapacity s = null;

        if (!BatteryDoctorApplication.isReady()) {
            try {
                s = ICapacity.Stub.asInterface(RemoteServiceLocator.getChannel().getService(
                        "com.taotao.mobilesafe.opti.powerctl.util.ICapacityImpl"));
            } catch (RemoteException e) {
                return s;
            }
        } else {
            s = (ICapacity) CapacityBinder.getBinder();
        }

        return s;
    }

    public long getRemainingMinutes() {
        long logTime = 0;
        long remainingMinutes = 0;
        int total = 0, log = 0, merged = 0;
        long stats = 0;
        long age;
        Date now = new Date();

        ICapacity cs = getCapacityService();
        if (cs != null) {
            try {
                age = cs.getCapacity();
                // A positive cached value skips everything below. CapacityBinder answers -1 once
                // the cache is unset or a day old, so the log is read instead; a RemoteException
                // is ignored the same way.
                if ( 0L < age) {
                    // Division by 60000 turns milliseconds into minutes: a cached 30000 with
                    // designCapacity 100 gives 30000*100/60000 = 50.
                    return age * designCapacity / (60 * 1000L);
                }
            } catch (RemoteException e) {
            }
        }

        FileInputStream f = null;
        BufferedReader br = null;
        File file = null;
        boolean dirty = false;

        try {
            File files = BatteryDoctorApplication.getContext().getFilesDir();
            if (files == null) {
                // No files directory, or no log file yet, means the table estimate for
                // designCapacity.
                return lookupTime(designCapacity);
            }
            file = new File(files, "discharging");
            if (!file.isFile()) {
                return lookupTime(designCapacity);
            }
            f = new FileInputStream(file);
            
            br = new BufferedReader(new InputStreamReader(f));
            // An empty file makes the first readLine return null, Long.valueOf then throws, and
            // the outer catch falls back to the table.
            String line;

            // first line: time the log was started; then one value per line, or "value *count" for merged entries
            logTime = Long.valueOf(br.readLine());

            while ((line = br.readLine()) != null) {
                String[] arr = line.split(" ");
                long v = Long.valueOf(arr[0]);
                // log counts every entry line, merged counts the "*" lines and total sums their
                // counts, so the sample count is log - merged + total. Three plain lines plus "500
                // *10" give 4 - 1 + 10 = 13 samples, with stats gaining 500*10.
                ++log;
                if (line.contains("*")) {
                    // A "*" line, like the one compaction writes, sets dirty, which lets the log
                    // skip the age-and-size check below.
                    dirty = true;
                    int n = Integer.valueOf(line.split("\\*")[1]);
                    total += n;
                    stats += v * n;

                    ++merged;
                } else {
                    stats += v;
                }
            }

            // A current time before the log's start time discards the log and returns the table
            // value.
            if (now.getTime() < logTime) {
                try {
                    br.close();
                    br = null;
                    file.delete();
                } catch (Exception e) {
                }

                return lookupTime(designCapacity);
            }
            // Without a "*" line, the log must be at least three days old (259200000 ms) and hold
            // at least 100 entries before its average is used.
            if (!dirty && (259200000L > now.getTime() - logTime || log < 100)) {
                return lookupTime(designCapacity);
            }

            long avg = stats / (log - merged + total);
            // An average of 12 hours or more discards the log and uses the table.
            if (avg >= 12 * 60 * 60 * 1000L) {
                try {
                    br.close();
                    br = null;
                    file.delete();
                } catch (Exception e) {
                }
                remainingMinutes = lookupTime(designCapacity);
            } else {
                remainingMinutes = avg * designCapacity / (60 * 1000L);

                try {
                    // Publishing the average with the current time lets later calls return it from
                    // the cache for up to a day without rereading the file.
                    if (cs != null) {
                        cs.setThreshold(now.getTime());
                        cs.setCapacity(stats / (log - merged + total));
                    }
                } catch (RemoteException e) {
                }
            }
        } catch (Exception ex) {
            // Any parse or I/O error, such as a line that is not a number, lands here.
            remainingMinutes = lookupTime(designCapacity);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    remainingMinutes = lookupTime(designCapacity);
                }
            }
        }

        // once the log is a week old, compact it into a single merged entry
        synchronized (BatteryEstimator.class) {
            // Runs after the estimate is decided, holding the class lock so compactions run one at
            // a time. The new file holds the current time and one "average *count" line, so the
            // next read counts as dirty.
            if (log >= 100 && 604800000L <= now.getTime() - logTime) {
                BufferedWriter bw = null;

                try {
                    File files = BatteryDoctorApplication.getContext().getFilesDir();
                    if (files == null) {
                        return remainingMinutes;
                    }
                    file = new File(files, "discharging");
                    // The file is deleted and recreated first, so opening in append mode still
                    // starts from an empty file.
                    file.delete();
                    file.createNewFile();

                    bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));

                    bw.write(now.getTime() + "\n");

                    bw.write(stats / (log - merged + total) + " *" + (log - merged + total)
                            + "\n");

                } catch (Exception ex) {
                } finally {
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }

        return remainingMinutes;
    }

    /**
     * getAdjustedRemaining scales this load like the feature costs, rounds it and subtracts it.
     */
    protected abstract long getUsageLoad();

    /**
     * Subtracts per-feature minute costs scaled by designCapacity/100 and mScale/1200; keepAwake
     * adds 315 back. With designCapacity 100, mScale 1200 and only Wi-Fi on, 135 is subtracted.
     * The result is clamped at 0.
     */
    public long getAdjustedRemaining() {
        long res = getRemainingMinutes()
                - ((acOnline ? 1 : 0) * 150L
                + (usbOnline ? 1 : 0) * 165L
                + (wifiOn ? 1 : 0) * 135L
                + (bluetoothOn ? 1 : 0) * 40L
                + (gpsOn ? 1 : 0) * 0L
                - (keepAwake ? 1 : 0) * 315L) * designCapacity * mScale / 1200 / 100
                - Math.round(getUsageLoad() * designCapacity * mScale / 1200.0 / 100.0);

        // The counter is added after every subtraction and before the clamp, so it can lift a
        // negative result back above zero.
        res += PowerStateManager.getCounterValue();

        if (res <= 0) {
            res = 0;
        }
        return res;
    }

    /**
     * The base still comes from getRemainingMinutes, which uses the designCapacity field, while
     * the feature costs scale by level_10p. The boolean parameters shadow the fields of the same
     * names.
     */
    public long estimateWithFlags(int level_10p, boolean acOnline, boolean usbOnline,
            boolean wifiOn, boolean bluetoothOn, boolean screenOn, boolean gpsOn,
            int brightness, boolean keepAwake, int usageLevel, int minLevel, boolean muted) {
        long remaining = this.getRemainingMinutes();
        long gpsOffset = (gpsOn ? 1 : 0) * 0L;
        final long levelPenalty = getLevelPenalty(brightness);
        long minutesOffset = (acOnline ? 1 : 0) * 150L + (usbOnline ? 1 : 0) * 165L
                + (wifiOn ? 1 : 0) * 135L + (bluetoothOn ? 1 : 0) * 40L + gpsOffset;
        // level_10p stands in for designCapacity, and brightness adds getLevelPenalty. Example:
        // level_10p 50, Wi-Fi on, brightness 60 gives (135+250)*50/100 = 192 subtracted.
        long res = remaining - (minutesOffset + levelPenalty
                - (keepAwake ? 1 : 0) * 315L) * level_10p * mScale / 1200 / 100;

        res += PowerStateManager.getCounterValue();

        if (res <= 0) {
            res = 0;
        }
        return res;
    }

    public long estimateFromStatus(PowerMode state, int level_10p, boolean keepAwake, boolean wifiOn) {
        // Argument order decides each cost: state.wifiOn lands in the 150-minute slot,
        // state.dataOn in the 165 slot, the wifiOn argument in the 135 slot and state.bluetoothOn
        // in the 40 slot.
        return estimateWithFlags(level_10p, state.wifiOn, state.dataOn, wifiOn,
                state.bluetoothOn, state.syncOn, false, state.brightness,
                keepAwake, 0, state.screenTimeout, false);
    }

    /**
     * Bands the level: 0-25 costs 0, 26-50 costs 190, 51-75 costs 250 and above 75 costs 310. -1
     * gets 100, while any other negative falls into the first band.
     */
    public static long getLevelPenalty(int level) {
        long levelPenalty = 100;
        if (level == -1) {
            levelPenalty = 100;
        } else if (level <= 25) {
            levelPenalty = 0;
        } else if (level <= 50) {
            levelPenalty = 190;
        } else if (level <= 75) {
            levelPenalty = 250;
        } else {
            levelPenalty = 310;
        }

        return levelPenalty;
    }
}
