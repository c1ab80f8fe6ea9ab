/*
 * Keeps two added-time amounts, one for process cleaning and one for optimizing, in memory and
 * mirrored in DefaultPrefs, and reports their sum. Stored amounts are reloaded only while their
 * TimeRecords ten-minute window has not expired, and clearExpiredTimes zeroes both copies once it
 * has.
 */
package unnamed;

import android.util.Log;

public class ProcessTimeTracker {
    private static ProcessTimeTracker instance;
    private long cleanProcessAddTime;
    private long optimizeAddTime;

    private ProcessTimeTracker() {
    }

    public static ProcessTimeTracker getInstance() {
        if (instance != null)
            return instance;
        instance = new ProcessTimeTracker();
        return instance;
    }

    /**
     * Until this runs, both amounts are 0. An expired amount is not reloaded and keeps its current
     * in-memory value.
     */
    public void loadTimes() {
        if (!TimeRecords.isCleanProcessDue()) {
            cleanProcessAddTime = DefaultPrefs.getInstance().getLong("sp_key_clean_process_add_time", 0L);
        }
        if (!TimeRecords.isOptimizeDue()) {
            optimizeAddTime = DefaultPrefs.getInstance().getLong("sp_key_optimize_add_time", 0L);
        }
    }

    public long getTotalTime() {
        return sumTimes();
    }

    public void addCleanTime(long time) {
        // Accumulates: the stored value becomes the in-memory total plus time, e.g. adding 300
        // then 200 gives 500, whereas setOptimizeTime replaces its value.
        DefaultPrefs.getInstance().putLong("sp_key_clean_process_add_time", cleanProcessAddTime + time);
        cleanProcessAddTime += time;
    }

    public void setOptimizeTime(long time) {
        DefaultPrefs.getInstance().putLong("sp_key_optimize_add_time", time);
        // Logs the previous value, because the field is updated only after this line.
        Log.e("TimeTracker", "mOptimzieLengthenTime = " + optimizeAddTime);
        optimizeAddTime = time;
    }

    public void clearExpiredTimes() {
        if (TimeRecords.isCleanProcessDue()) {
            cleanProcessAddTime = 0;
            DefaultPrefs.getInstance().putLong("sp_key_clean_process_add_time", 0L);
        }
        if (TimeRecords.isOptimizeDue()) {
            optimizeAddTime = 0;
            DefaultPrefs.getInstance().putLong("sp_key_optimize_add_time", 0L);
        }
    }

    private long sumTimes() {
        return cleanProcessAddTime + optimizeAddTime;
    }
}
