/*
 * Stores in DefaultPrefs when process cleaning and optimizing last ran, and reports each task as
 * due once more than ten minutes have passed.
 */
package unnamed;

public class TimeRecords {
    public static boolean isCleanProcessDue() {
        long last = DefaultPrefs.getInstance().getLong("sp_key_last_cleanprocess_time", 0L);
        long now = System.currentTimeMillis();
        // With no stored time the default 0 makes the difference huge, so a task never recorded is
        // due; a clock set back before the stored time makes it negative, so not due.
        long diff = now - last;
        // 10 * 60 * 1000 ms is ten minutes, and a gap of exactly ten minutes is not yet due.
        if (diff > 10 * 60 * 1000)
            return true;
        return false;
    }

    public static void recordCleanProcessTime() {
        long now = System.currentTimeMillis();
        DefaultPrefs.getInstance().putLong("sp_key_last_cleanprocess_time", now);
    }

    public static boolean isOptimizeDue() {
        long last = DefaultPrefs.getInstance().getLong("sp_key_last_optimzie_time", 0L);
        long now = System.currentTimeMillis();
        long diff = now - last;
        if (diff > 10 * 60 * 1000)
            return true;
        return false;
    }

    public static void recordOptimizeTime() {
        long now = System.currentTimeMillis();
        DefaultPrefs.getInstance().putLong("sp_key_last_optimzie_time", now);
    }
}
