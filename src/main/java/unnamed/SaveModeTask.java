/*
 * Rebuilds the four stored power-save mode entries in the background. doInBackground reads the
 * selected mode and the low-battery and night preferences. It then saves smart, long, sleep and
 * custom entries through AppScanner, with the selected flag on the matching entry. The mode
 * definitions come from the PowerModeManager created in the constructor. onPostExecute records in
 * preferences that the rebuild ran, then notifies the callback.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.base.ui.powermode.PowerSaveModeActivity;
import com.taotao.powersave.R;

import java.lang.ref.WeakReference;

/**
 * 配置省电模式
 */
public class SaveModeTask extends AsyncTask<Void, Void, Void> {

  private PowerModeManager configStore;
  /** 弱引用持有,可能被垃圾回收掉 */
  private WeakReference<Activity> activityRef;
  private FinishCallback callback;

  /**
   * The activity is held weakly, but the PowerModeManager built here is held strongly, as is the
   * callback, for the task's whole life.
   */
  public SaveModeTask(Activity activity, FinishCallback callback) {
    this.activityRef = new WeakReference<Activity>(activity);
    this.configStore = new PowerModeManager();
    this.callback = callback;
  }

  @Override
  protected Void doInBackground(Void... params) {
    PowerSaveModeActivity.SaveMode mode = currentMode();

    // 省电模式
    boolean isSmartMode = false;
    boolean isLongMode = false;
    boolean isSleepMode = false;
    boolean isCustomMode = false;
    switch (mode) {
      case SLEEP:
        isSleepMode = true;
        break;
      case LIMITE:
        isLongMode = true;
        break;
      case SMART:
        isSmartMode = true;
        break;
      case DIY:
        isCustomMode = true;
        break;
      case NONE:
        break;
    }

    // 低电模式设置
    int lowVersion = DefaultPrefs.getInstance().getInt("sp_key_low_mode", -1);
    // A stored value of 1 turns on the low-battery option for the smart entry, and 2 turns it on
    // for the long entry. Any other value, including the default -1, leaves both off.
    boolean lowContinue;
    boolean lowChange;
    if (lowVersion == 1) {
      lowContinue = true;
      lowChange = false;
    } else if (lowVersion == 2) {
      lowContinue = false;
      lowChange = true;
    } else {
      lowContinue = false;
      lowChange = false;
    }

    // 夜间模式设置
    int nightVersion = DefaultPrefs.getInstance().getInt("sp_key_night_mode_value", -1);
    boolean nightContinue;
    boolean nightChange;
    if (nightVersion == 1) {
      nightContinue = true;
      nightChange = false;
    } else if (nightVersion == 2) {
      nightContinue = false;
      nightChange = true;
    } else {
      nightContinue = false;
      nightChange = false;
    }

    // 判断
    if (null != activityRef) {
      // If the activity has been collected, the task saves nothing and returns.
      Activity activity = activityRef.get();
      if (null == activity) {
        return null;
      }
      // When no flag was set, including for NONE, the custom entry is marked selected as the
      // fallback.
      boolean allModeClose = !isSmartMode && !isLongMode && !isCustomMode & !isSleepMode;
      if (allModeClose) {
        // 默认显示自定义
        isCustomMode = true;
      }
      // The smart entry receives the continue flags and the long entry the change flags; the sleep
      // and custom entries take neither.
      applySmartMode(isSmartMode, activity, lowContinue, nightContinue);
      applyLongMode(isLongMode, activity, lowChange, nightChange);
      applySleepMode(isSleepMode, activity);
      applyCustomMode(isCustomMode, activity);
    }
    return null;
  }

  private static PowerSaveModeActivity.SaveMode currentMode() {
    // A missing preference means NONE; otherwise SaveMode.fromValue maps the stored string.
    PowerSaveModeActivity.SaveMode mode = PowerSaveModeActivity.SaveMode.NONE;
    String uiClickMode = DefaultPrefs2.getStringPref(BatteryDoctorApplication.getContext(), "SAVE_MODE_KEY");
    if (uiClickMode != null) {
      mode = PowerSaveModeActivity.SaveMode.fromValue(uiClickMode);
    }
    return mode;
  }

  private void applySmartMode(boolean isSmartMode, Activity activity, boolean lContinue, boolean nContinue) {
    // The smart entry takes the device's current settings from buildCurrentMode and borrows only
    // the name and key from the stored balance mode.
    PowerMode newSmartMode = getBalanceConfig();
    PowerMode current = configStore.buildCurrentMode(activity);
    current.name = newSmartMode.name;
    current.key = newSmartMode.key;
    newSmartMode = current;
    AppScanner.AppEntry appEntry = new AppScanner.AppEntry();
    appEntry.mode = newSmartMode;
    appEntry.title = activity.getString(R.string.power_save_mode_smart);
    appEntry.description = activity.getString(R.string.mode_smart_save_desc);
    appEntry.kind = "1";
    appEntry.selected = isSmartMode;
    appEntry.lowMode = lContinue;
    appEntry.nightMode = nContinue;
    new AppScanner(activity).save(appEntry);
  }

  private void applyLongMode(boolean isLongMode, Activity activity, boolean lChange, boolean nChange) {
    PowerMode longMode = getLongConfig();
    AppScanner.AppEntry appEntry = new AppScanner.AppEntry();
    appEntry.mode = longMode;
    appEntry.title = activity.getString(R.string.power_save_mode_long);
    appEntry.description = activity.getString(R.string.long_mode_desc);
    appEntry.kind = "1";
    appEntry.selected = isLongMode;
    appEntry.lowMode = lChange;
    appEntry.nightMode = nChange;
    new AppScanner(activity).save(appEntry);
  }

  private void applySleepMode(boolean isSleepMode, Activity activity) {
    // 更新睡眠模式
    PowerMode sleepMode = getSleepConfig();
    AppScanner.AppEntry appEntry = new AppScanner.AppEntry();
    appEntry.mode = sleepMode;
    appEntry.title = activity.getString(R.string.power_save_mode_sleep);
    appEntry.description = activity.getString(R.string.sleep_mode_desc);
    appEntry.kind = "1";
    appEntry.selected = isSleepMode;
    new AppScanner(activity).save(appEntry);

  }

  private void applyCustomMode(boolean isCustomMode, Activity activity) {
    // 更新自定义模式
    PowerMode customMode = getCustomConfig();
    // 取不到则基于智能模式生成默认值
    if (customMode == null) {
      // getSmartConfig reads the current settings through the application context, which are then
      // saved under the custom name and key.
      customMode = getSmartConfig();
      customMode.name = "custom";
      customMode.key = "mode.custom";
    }
    AppScanner.AppEntry appEntry = new AppScanner.AppEntry();
    appEntry.mode = customMode;
    appEntry.title = activity.getString(R.string.power_save_mode_custom);
    appEntry.description = activity.getString(R.string.my_mode_desc);
    // The custom entry is kind "2", while the three preset entries above use "1".
    appEntry.kind = "2";
    appEntry.selected = isCustomMode;
    new AppScanner(activity).save(appEntry);
  }

  /**
   * 智能模式
   */
  public PowerMode getSmartConfig() {
    // Unlike the other getters, this builds from live settings instead of loading a stored mode.
    return configStore.buildCurrentMode(BatteryDoctorApplication.getContext());
  }

  /**
   * 睡眠模式
   */
  public PowerMode getSleepConfig() {
    return configStore.loadMode("mode.sleep");
  }

  /**
   * 自定义模式
   */
  public PowerMode getCustomConfig() {
    return configStore.loadMode("mode.custom");
  }

  /**
   * 长待机模式
   */
  public PowerMode getLongConfig() {
    return configStore.loadMode("mode.limit");
  }

  /**
   * 均衡模式
   */
  public PowerMode getBalanceConfig() {
    return findConfig("mode.balance");
  }

  private PowerMode findConfig(String name) {
    PowerMode mode = configStore.loadMode(name);
    return mode;
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    // The flag is written every time this runs, whatever the callback check below decides.
    DefaultPrefs2.putBooleanPref(BatteryDoctorApplication.getContext(), "KEY_SAVE_MODE_TRANSLATE_DAT", true);
    // 任务被取消时不回调
    if (!isCancelled() && null != callback) {
      callback.onFinished();
    }
  }

  public interface FinishCallback {
    void onFinished();
  }

}
