/*
 * Singleton that scores and applies sleep-time power savings using a ChargeEstimator, a
 * PowerSaveController and a ScreenTimeoutAdjuster. refreshStats decides whether to apply the
 * adjustments, enables power save and records the optimize time. It then passes the sum of
 * collectSleepScores to PowerStateManager as its high threshold before refreshing energy. The
 * static helpers keep a daily sleep count and total time in DefaultPrefs, cleared when
 * checkDayChanged sees a new weekday.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import java.util.ArrayList;
import java.util.Date;

/**
 * 类名称：SleepManager
 * 类描述：休眠管理
 */
public class SleepManager {
    private static final String tag = SleepManager.class.getSimpleName();
    private static SleepManager instance;
    private ChargeEstimator sceneTracker;
    private PowerSaveController chargeTracker;
    private ScreenTimeoutAdjuster sleepTracker;

    /**
     * Created on the first call without locking. The constructor builds the three trackers that
     * the instance methods use.
     */
    public static SleepManager getInstance() {
        if (instance == null)
            instance = new SleepManager();
        return instance;
    }

    /**
     * 方法描述：刷新状态>>进入省电模式
     */
    public void refreshStats(Activity activity) {
        boolean enterState = false;
        if (activity != null) {
            //如果当前模式dim或休眠时间小于标准值，则认为是省电状态
            PowerModeManager manager = new PowerModeManager();

            PowerMode mode = manager.buildCurrentMode(activity);
            // enterState is false when the current mode has a set brightness below 50 or a screen
            // timeout below 60, where brightness -1 counts as unset. Example: brightness 30 with
            // timeout 120 gives false; brightness -1 with timeout 300 gives true.
            enterState = !(mode != null && ((mode.brightness != -1 && mode.brightness < 50) ||
                    (mode.screenTimeout < 60)));

            ArrayList<AppScanner.AppEntry> apps = new AppScanner(BatteryDoctorApplication.getContext()).scan();
            if (apps != null) {
                for (AppScanner.AppEntry entry : apps) {
                    // Any scanned app entry marked selected also cancels entering the state.
                    if (entry.selected) {
                        enterState = false;
                        break;
                    }
                }
            }

        } else {
            // With no activity the adjustments are applied unconditionally.
            enterState = true;
        }

        //状态判断
        if (enterState){
            sceneTracker.applyAdjustment();
            sleepTracker.refresh();
        }

        // Power save is enabled whether or not the adjustments ran.
        chargeTracker.enablePowerSave();

        //刷新优化时间
        TimeRecords.recordOptimizeTime();

        //收集更新乘余值
        long freeEnergy = 0L;
        // This runs after recordOptimizeTime, so the getScore check inside collectSleepScores sees
        // the just-recorded time.
        ArrayList<Long> scores = collectSleepScores();
        for (Long score : scores) {
            freeEnergy += score.longValue();
        }

        PowerStateManager.setHighThreshold(freeEnergy);
        //刷新耗电状况
        PowerStateManager.refreshEnergy();
    }

    /**
     * 方法描述：收集睡眠分值
     *
     * @return ArrayList<Long>
     */
    public ArrayList<Long> collectSleepScores() {

        ArrayList<Long> list = new ArrayList<>();

        //最大的耗电量
        long maxEnergy = PowerStateManager.getMaxEnergy();
        // With maxEnergy 10000 the list holds 100, then the values of getReserve, getEstimate and
        // getDelay, then 50 if the charging switch is on (its default) or 0, and 150 only when the
        // score is below 70. The casts truncate, so maxEnergy 150 yields 1 here.
        long systemCost = (long) (maxEnergy * 0.01D);
        list.add(Long.valueOf(systemCost));

        long chargeCost = this.chargeTracker.getReserve();
        list.add(Long.valueOf(chargeCost));

        long sceneCost = this.sceneTracker.getEstimate();
        list.add(Long.valueOf(sceneCost));

        long sysCost = this.sleepTracker.getDelay();
        list.add(Long.valueOf(sysCost));

        //是否充电
        if (DefaultPrefs.getInstance().getBoolean("sp_key_charging_switch", true)) {
            long excessCost = (long) (maxEnergy * 0.005D);
            list.add(Long.valueOf(excessCost));
        } else {
            list.add(Long.valueOf(0L));
        }

        if (getInstance().getScore() < 70) {
            long lowCharge = (long) (0.015D * maxEnergy);
            list.add(Long.valueOf(lowCharge));
        }
        return list;
    }

    private SleepManager() {
        sceneTracker = new ChargeEstimator();
        chargeTracker = new PowerSaveController();
        sleepTracker = new ScreenTimeoutAdjuster();
    }

    public static Context getContext() {
        return BatteryDoctorApplication.getContext();
    }

    public int getScore() {
        // When no optimization is due the score is a fixed 100, which skips the low-charge term in
        // collectSleepScores.
        return TimeRecords.isOptimizeDue() ? this.sceneTracker.computeAdjustment() + this.sleepTracker.getScreenTimeoutOffset() + this.chargeTracker.getNiceValue() : 100;
    }

    /**
     * Add sleep time.
     *
     * @param sleepTime the sleep time
     */
    public static void addSleepTime(long sleepTime) {
        // Adds to the stored total without a day check. Totals are only cleared by getSleepTime,
        // getSleepCount or resetSleepCounters.
        sleepTime += DefaultPrefs.getInstance().getLong("sp_key_sleep_count_time", 0);
        DefaultPrefs.getInstance().put("sp_key_sleep_count_time", sleepTime);
    }

    /**
     * Gets sleep time.
     *
     * @return the sleep time
     */
    public static long getSleepTime() {
        if (checkDayChanged()) {
            resetSleepCounters();
        }

        return DefaultPrefs.getInstance().getLong("sp_key_sleep_count_time", 0);
    }

    /**
     * Gets sleep count.
     *
     * @return the sleep count
     */
    public static int getSleepCount() {

        if (checkDayChanged()) {
            resetSleepCounters();
        }

        return DefaultPrefs.getInstance().getInt("sp_key_sleep_count", 0);
    }

    /**
     * Increase sleep count.
     */
    public static void incrementSleepCount() {
        // Also skips the day check, so an increment on a new day adds to the previous day's count
        // until a getter resets it.
        int count = DefaultPrefs.getInstance().getInt("sp_key_sleep_count", 0);
        count++;
        DefaultPrefs.getInstance().put("sp_key_sleep_count", count);
    }

    /**
     * Reset sleep counters.
     */
    public static void resetSleepCounters() {
        DefaultPrefs.getInstance().put("sp_key_sleep_count_time", 0L);
        DefaultPrefs.getInstance().put("sp_key_sleep_count", 0);
    }

    /**
     * Check day changed.
     *
     * @return true if day changed
     */
    public static boolean checkDayChanged() {
        Date d = new Date();
        // shifted by one so that Sunday does not collide with the unset value 0
        int nowDay = d.getDay() + 1;
        int day = DefaultPrefs.getInstance().getInt("sp_key_sleep_set_time", 0);
        boolean dayChanged = true;
        // A stored 0 means never set. In that case, or on the same weekday, today is stored and
        // false is returned. A different stored weekday is replaced by today and reports true, so
        // only the first call on a new day returns true. Two calls exactly a week apart compare
        // equal and report no change.
        if (day != 0 && day != nowDay) {
            if (day != nowDay) {
                DefaultPrefs.getInstance().put("sp_key_sleep_set_time", nowDay);
            }
        } else {
            DefaultPrefs.getInstance().put("sp_key_sleep_set_time", nowDay);
            dayChanged = false;
        }
        return dayChanged;
    }
}
