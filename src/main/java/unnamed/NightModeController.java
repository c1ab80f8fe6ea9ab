/*
 * Switches the device between its current power mode and stored night or low-battery modes.
 * checkNightMode enters night mode inside the configured time window once the screen-off timing
 * set by markScreenOn has run ten minutes. It snapshots the current mode to "mode.auto" and
 * applies the first scanned entry flagged nightMode on a new thread, and after the end time it
 * applies the snapshot again. onBatteryLevel applies the first lowMode entry when the level falls
 * to the threshold. Each flag blocks the other: night mode is not checked while lowModeActive is
 * set, and low mode is not checked while nightModeActive is set.
 */
package unnamed;

import android.content.Context;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class NightModeController {
    private long lastCheckTime;
    private LowPowerTask lowPowerTask;
    private NightModeTask nightModeTask;
    private boolean lowModeActive;
    private boolean nightModeActive;
    /**
     * markScreenOn sets this and records screenOffTime; isRunning clears it and sets screenOffTime
     * to -1.
     */
    private boolean screenOff;
    private long screenOffTime;
    /**
     * True only between entering night mode here and restoring it, so disableNightMode runs only
     * after this controller entered night mode.
     */
    private boolean nightModeSwitched;

    public NightModeController(Context context) {
        this.lastCheckTime = 0L;
        this.lowModeActive = false;
        this.nightModeActive = false;
        this.nightModeSwitched = false;
        this.screenOff = false;
        this.screenOffTime = 0L;
        resetState();
    }

    public void isRunning() {
        this.screenOff = false;
        this.screenOffTime = -1L;
    }

    public void markScreenOn() {
        this.screenOff = true;
        this.screenOffTime = System.currentTimeMillis();
    }

    private boolean isScreenOffLongEnough() {
        boolean longEnough = false;
        if (this.screenOff) {
            this.lastCheckTime = System.currentTimeMillis();
            // 600000 ms is ten minutes since markScreenOn.
            if (this.lastCheckTime - this.screenOffTime >= 600000L) {
                longEnough = true;
            }
        }
        return longEnough;
    }

    public void checkNightMode() {
        // With the saver switch off this only clears nightModeActive, and an already applied night
        // mode is not restored here.
        if (!BatteryServiceProxy.isBatterySaverOn()) {
            this.nightModeActive = false;
        } else if (!this.lowModeActive) {
            // The window defaults to 23:00 to 07:00.
            int fromHour = DefaultPrefs.getInstance().getInt("sp_key_night_mode_time_hour_from", 23);
            int fromMinute = DefaultPrefs.getInstance().getInt("sp_key_night_mode_time_min_from", 0);
            int toHour = DefaultPrefs.getInstance().getInt("sp_key_night_mode_time_hour_to", 7);
            int toMinute = DefaultPrefs.getInstance().getInt("sp_key_night_mode_time_min_to", 0);
            DefaultPrefs.getInstance().getInt("sp_key_night_mode_value", 2);
            Date nowDate = new Date(System.currentTimeMillis());
            Calendar now = Calendar.getInstance();
            now.setTime(nowDate);
            // Calendar fields 6, 11 and 12 are DAY_OF_YEAR, HOUR_OF_DAY and MINUTE.
            int day = now.get(6);
            int hour = now.get(11);
            int minute = now.get(12);
            // new Date() starts from today, so start and end fall on today's date until the
            // day-of-year adjustment below. A from-hour of 3 to 20 leaves both on today.
            Date startDate = new Date();
            startDate.setHours(fromHour);
            startDate.setMinutes(fromMinute);
            startDate.setSeconds(0);
            Calendar start = Calendar.getInstance();
            start.setTime(startDate);
            Date endDate = new Date();
            endDate.setHours(toHour);
            endDate.setMinutes(toMinute);
            endDate.setSeconds(0);
            Calendar end = Calendar.getInstance();
            end.setTime(endDate);
            // a period starting just after midnight lies within one day, one starting late in the evening spans midnight
            if ((fromHour < 3) && (fromHour >= 0)) {
                // For a window of 01:00 to 05:00, at 03:00 both ends stay on today; at 10:00 both
                // move to tomorrow.
                if ((hour <= toHour) && (hour >= 0)) {
                    start.set(6, day);
                    end.set(6, day);
                } else {
                    start.set(6, day + 1);
                    end.set(6, day + 1);
                }
            } else if (fromHour >= 21) {
                // With the default 23:00 to 07:00 at 02:30, hour 2 is at most 7, so the window
                // runs from yesterday 23:00 to today 07:00 and contains now. At 22:00 the window
                // runs from today 23:00 to tomorrow 07:00, and now falls before it.
                if ((hour <= toHour) && (hour >= 0)) {
                    start.set(6, day - 1);
                    end.set(6, day);
                } else {
                    start.set(6, day);
                    end.set(6, day + 1);
                }
            }
            if ((now.after(start)) && (now.before(end))) {
                // Entering needs night mode not yet active and the screen-off timing at ten
                // minutes or more. A second NightModeTask is not started while one still runs.
                if ((!this.nightModeActive) && (isScreenOffLongEnough())) {
                    this.nightModeActive = true;
                    this.nightModeSwitched = true;
                    enableNightMode();
                    if ((this.nightModeTask == null) || (!this.nightModeTask.isRunning())) {
                        this.nightModeTask = new NightModeTask();
                        new Thread(this.nightModeTask).start();
                    }
                }
            } else if (((hour == toHour && minute >= toMinute) || hour > toHour) && this.nightModeSwitched) {
                this.nightModeActive = false;
                this.nightModeSwitched = false;
                disableNightMode();
            }
        }
    }

    private void resetState() {
        this.nightModeActive = false;
    }

    public void onBatteryLevel(int level) {
        if (!DefaultPrefs.getInstance().getBoolean("sp_key_low_mode_switch", false)) {
            this.lowModeActive = false;
        } else if (!this.nightModeActive) {
            // The threshold defaults to 10. Level 8 starts LowPowerTask once and sets the flag,
            // and later low readings do nothing. A reading above 10 clears the flag, so the next
            // drop triggers again.
            if (level <= DefaultPrefs.getInstance().getInt("sp_key_low_mode_warning_value", 10)) {
                if (!this.lowModeActive) {
                    if ((this.lowPowerTask == null) || (!this.lowPowerTask.isRunning())) {
                        this.lowPowerTask = new LowPowerTask();
                        new Thread(this.lowPowerTask).start();
                    }
                    this.lowModeActive = true;
                }
            } else {
                this.lowModeActive = false;
            }
        }
    }

    /**
     * Only clears the flag, so the applied low-power mode stays in effect.
     */
    public void disableLowMode() {
        this.lowModeActive = false;
    }

    /**
     * Clears nightModeActive but not nightModeSwitched, so a later check inside the window can
     * enter night mode again.
     */
    public void refresh() {
        resetState();
    }

    private void enableNightMode() {
        // The current settings are saved under "mode.auto" before NightModeTask applies the night
        // entry, so disableNightMode can put them back. The day of year is recorded as well.
        PowerMode currentMode = new PowerModeManager().buildCurrentMode(BatteryDoctorApplication.getContext());
        new PowerModeManager().saveModeSetting("mode.auto", currentMode.serialize());
        Date nowDate = new Date(System.currentTimeMillis());
        Calendar now = Calendar.getInstance();
        now.setTime(nowDate);
        int day = now.get(6);
        DefaultPrefs.getInstance().put("sp_key_night_mode_settingtime", day);
    }

    private void disableNightMode() {
        PowerMode savedMode = new PowerModeManager().loadMode("mode.auto");
        if (savedMode != null) {
            new PowerModeManager().applyMode(savedMode);
            // Saving null clears the snapshot after it is applied, so a second disable finds
            // nothing to restore.
            new PowerModeManager().saveModeSetting("mode.auto", null);
        }
    }

    /**
     * Applies the mode of the first scanned entry flagged nightMode. running spans both the scan
     * and the apply.
     */
    class NightModeTask
            implements Runnable {
        private boolean running;

        private NightModeTask() {
        }

        public boolean isRunning() {
            return this.running;
        }

        @Override
        public void run() {
            this.running = true;
            ArrayList<AppScanner.AppEntry> entries = new AppScanner(BatteryDoctorApplication.getContext()).scan();
            if ((entries != null) && (entries.size() > 0)) {
                Iterator<AppScanner.AppEntry> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    AppScanner.AppEntry entry = iterator.next();
                    if (!entry.nightMode) {
                        continue;
                    }
                    new PowerModeManager().applyMode(entry.mode);
                    break;
                }
            }
            this.running = false;
        }
    }

    /**
     * Applies the mode of the first scanned entry flagged lowMode.
     */
    class LowPowerTask
            implements Runnable {
        private boolean running;

        private LowPowerTask() {
        }

        public boolean isRunning() {
            return this.running;
        }

        @Override
        public void run() {
            this.running = true;
            ArrayList<AppScanner.AppEntry> entries = new AppScanner(BatteryDoctorApplication.getContext()).scan();
            if ((entries != null) && (entries.size() > 0)) {
                Iterator<AppScanner.AppEntry> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    AppScanner.AppEntry entry = iterator.next();
                    if (!entry.lowMode) {
                        continue;
                    }
                    new PowerModeManager().applyMode(entry.mode);
                    break;
                }
            }
            this.running = false;
        }
    }
}
