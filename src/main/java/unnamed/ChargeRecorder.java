/*
 * Watches battery broadcasts to find each charging session. For each session it records the start
 * and end time and level, the time it first reached 100%, and the first charging speed per plug
 * type. When a session ends with a gain of more than 2 points, a ChargeTask on a new thread saves
 * a charge day through ChargeDayDao and a detail record through ChargeDao. Sync times added
 * through addChargeTime are held in a shared list, and those inside the session are attached to
 * the record. register must be called on the singleton before any session is seen.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.base.ui.screendisplay.ChargeScreen;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 本次充电记录器，报告最近一次充电记录情况
 */
public class ChargeRecorder {
	// 记录完成的任务
	public static class ChargeTask implements Runnable {
		private long startTime;// 开始充电时间
		private long endTime;// 结束充电时间
		private long fullChargeTime;// 充满电时间
		private int beforeCharge;// 充前电量
		private int afterCharge;// 充后电量
		private int chargeType;// 充电类型
		private ArrayList<Long> chargeTimes;// 充电时间内同步的时间

		/**
		 * true only while run executes, so the receiver starts no second task while a save is in
		 * progress.
		 */
		private boolean running = false;

		public ChargeTask(long startTime, long endTime, long fullChargeTime, int beforeCharge, int afterCharge, int chargeType, ArrayList<Long> chargeTimes) {
			super();

			this.startTime = startTime;
			this.endTime = endTime;
			this.fullChargeTime = fullChargeTime;
			this.beforeCharge = beforeCharge;
			this.afterCharge = afterCharge;
			this.chargeType = chargeType;
			this.chargeTimes = chargeTimes;
		}

		public boolean isRunning() {
			return running;
		}

		@Override
		public void run() {
			running = true;

			// 存储对应的充电记录
			Context context = BatteryDoctorApplication.getContext();
			if (context != null) {
				DayStamp cDay = new DayStamp();
				// Both the day row and the detail's day key come from the end time of the charge.
				cDay.setDayMillis(endTime);

				// 充电日
				ChargeDayDao dayDao = new ChargeDayDao(context);
				// The day row goes in first; addChargeDay ignores a day already stored, so
				// repeated charges on one day add only detail rows.
				dayDao.addChargeDay(cDay);

				// 增加对应充电记录
				ScanResult detail = new ScanResult();
				detail.setMediaId(cDay.getDayMillis());
				detail.setSizeBytes(startTime);
				detail.setModifiedTime(endTime);
				detail.setCreatedTime(fullChargeTime);
				detail.setState(beforeCharge);
				detail.setRetryCount(afterCharge);
				detail.setPriority(chargeType);
				detail.addTimes(chargeTimes);

				// 详情
				ChargeDao chargeDao = new ChargeDao(context);
				// Each DAO is a fresh instance because both close their helpers after one call.
				chargeDao.addChargeDetail(detail);
			}

			running = false;
		}
	}

	enum ChargeState {
		NOT_CHARGE, CHARGING
	}

	/**
	 * volatile lets the double-checked locking in getInstance see a fully built instance.
	 */
	private static volatile ChargeRecorder instance;

	private ChargeReceiver receiver;
	private ChargeState state;

	private long startTime;// 开始充电时间
	private long endTime;// 结束充电时间
	private int startLevel;// 开始充电电量
	private int endLevel;// 结束充电电量
	private long fullChargeTime;// 充满电时间
	private ChargeTask recordTask;

	/**
	 * Shared between the receiver and callers of addChargeTime, and touched only inside the
	 * synchronized methods below.
	 */
	private ArrayList<Long> chargeTimes = new ArrayList<Long>();// 充电时间内同步到的时间

	public static ChargeRecorder getInstance() {
		if (instance != null) {
			return instance;
		}
		synchronized (ChargeRecorder.class) {
			if (instance != null) {
				return instance;
			}
			instance = new ChargeRecorder();
			return instance;
		}
	}

	/**
	 * 注册电量变化广播
	 */
	public void register() {
		// 初始化一次电池状态
		state = ChargeState.NOT_CHARGE;

		// 注册充电广播
		receiver = new ChargeReceiver();
		Context context = BatteryDoctorApplication.getContext();
		if (context != null) {
			// ACTION_BATTERY_CHANGED is sticky, so the current battery state arrives at once;
			// state was reset first, so a charge already under way is treated as a new start.
			context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
	}

	/**
	 * 添加充电时间
	 */
	public synchronized void addChargeTime(long time) {
		chargeTimes.add(time);
	}

	public synchronized ArrayList<Long> getChargeTimes() {
		ArrayList<Long> result = new ArrayList<Long>();
		// Returns a copy, so the caller can iterate while other threads add times.
		result.addAll(chargeTimes);
		return result;
	}

	public synchronized void clearChargeTimes() {
		chargeTimes.clear();
	}

	// 接收充电电量
	class ChargeReceiver extends BroadcastReceiver {
		/**
		 * lastLevel and lastTime are set only when a session starts, so speed is measured from the
		 * start of the session.
		 */
		private int lastPlugged = 0;
		private int lastLevel = 0;
		private long lastTime = 0;

		@Override
		public void onReceive(Context context, Intent intent) {
			int plugged = intent.getIntExtra("plugged", 0);
			int level = intent.getIntExtra("level", 0);
			int scale = intent.getIntExtra("scale", 100);
			int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);

			// 计算充电百分比
			int levelPercent = (level * 100) / scale;

			// A FULL status continues a session only while plugged in and already charging; FULL
			// alone never starts one.
			if (status == BatteryManager.BATTERY_STATUS_CHARGING
					|| (status == BatteryManager.BATTERY_STATUS_FULL && plugged != 0 && state == ChargeState.CHARGING)) {
				if (state == ChargeState.NOT_CHARGE) {

					// 新开始充电
					state = ChargeState.CHARGING;
					startTime = Calendar.getInstance().getTimeInMillis();
					startLevel = levelPercent;
					fullChargeTime = 0;

					lastPlugged = plugged;
					lastLevel = levelPercent;
					lastTime = Calendar.getInstance().getTimeInMillis();

					// 充电屏: on plugging in (not for a charge already underway at register)
					if (!isInitialStickyBroadcast() && DefaultPrefs.getInstance().getBoolean("sp_key_charging_switch", true)) {
						// FLAG_ACTIVITY_NEW_TASK is needed because the context here is not an
						// activity.
						context.startActivity(new Intent(context, ChargeScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				}

				// 计算充满电时间
				if (levelPercent == 100 && fullChargeTime == 0) {
					// Keeps only the first moment 100% is seen; the value stays 0 if the battery
					// never reaches 100 during the session.
					fullChargeTime = Calendar.getInstance().getTimeInMillis();
				}

				// 计算充电速度
				int percentIncrement = levelPercent - lastLevel;
				if (percentIncrement >= 1) {
					long timeIncrement = Calendar.getInstance().getTimeInMillis() - lastTime;
					// E.g. a start at 40% and 43% six minutes later give 360000 ms / 3 = 120000 ms
					// per percent.
					long chargingSpeed = timeIncrement / percentIncrement; // 毫秒
					String key = null;
					switch (plugged) {
					case BatteryManager.BATTERY_PLUGGED_AC:
						key = "KEY_AC_CHARGE_SPEED";
						break;
					case BatteryManager.BATTERY_PLUGGED_USB:
						key = "KEY_USB_CHARGE_SPEED";
						break;
					case BatteryManager.BATTERY_PLUGGED_WIRELESS:
						key = "KEY_WIRELESS_CHARGE_SPEED";
						break;
					}
					// Plug types other than AC, USB and wireless give no key, and nothing is
					// stored for them.
					if (key != null) {
						// 只记录第一次的充电速度
						if (DefaultPrefs2.getLongPref(BatteryDoctorApplication.getContext(), key, 0) == 0) {
							DefaultPrefs2.putLongPref(BatteryDoctorApplication.getContext(), key, chargingSpeed);
						}
					}
				}
			} else {
				if (state == ChargeState.CHARGING) {
					// 结束充电
					state = ChargeState.NOT_CHARGE;
					endTime = Calendar.getInstance().getTimeInMillis();
					endLevel = levelPercent;

					// 本次充电中的时间
					ArrayList<Long> times = new ArrayList<Long>();

					// 只有开充电同步，才记录同步时间
					if (DefaultPrefs.getInstance().getBoolean("sp_key_charging_switch", true)) {
						// 找到对应的时间段内的同步时间
						ArrayList<Long> chargeTimes = getChargeTimes();
						for (long time : chargeTimes) {
							// The bounds are inclusive; times outside this session are discarded
							// when the list is cleared below.
							if (time >= startTime && time <= endTime) {
								times.add(time);
							}
						}

						// 清空原有充电时间，保存了本次充电时间参数
						clearChargeTimes();
					}

					// 计算充电持续时间
					long duration = endTime - startTime;
					// Only a positive duration with a gain above 2 points is saved, e.g. 40→43 is
					// recorded and 40→42 is not.
					int chargePercent = endLevel - startLevel;

					// 只记录电量增加超过2%的记录
					if (duration > 0 && chargePercent > 2) {
						// 充电类型判断
						int chargeType = calcChargeType();

						// 任务检查
						if (recordTask == null || !recordTask.isRunning()) {
							// If the previous save is still running, this session is dropped, not
							// queued.
							recordTask = null;
							long fullTime = fullChargeTime;
							// A session that never reached 100% uses its end time as the
							// full-charge time.
							if (fullChargeTime == 0) {
								fullTime = endTime;
							}
							recordTask = new ChargeTask(startTime, endTime, fullTime, startLevel, endLevel, chargeType, times);
							Thread worker = new Thread(recordTask);
							worker.start();
						}
					}
				}
			}
		}

		/**
		 * 计算充电类型：1 充过头，2 从0%开始充电，3 完美充电
		 */
		private int calcChargeType() {
			int chargeType;
			// 充电类型判断
			if (fullChargeTime == 0 || endTime - fullChargeTime < 1200000L) {
				// A start at 0% gives 2; every other start gives 3.
				if (startLevel == 0) {
					// 充电从0%开始
					chargeType = 2;
				} else if (startLevel > 1 && endLevel <= 100) {
					// 充电从1-100%，且没有充过头
					chargeType = 3;
				} else {
					// 默认完美充电
					chargeType = 3;
				}
			} else {
				// 超过正常充满电时间20min，算充过头
				chargeType = 1;
			}

			return chargeType;
		}
	}
}
