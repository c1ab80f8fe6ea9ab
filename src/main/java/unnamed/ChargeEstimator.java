/*
 * Estimates and applies a screen brightness change for power saving. The constructor takes a
 * snapshot of the brightness level from the battery monitor, and computeAdjustment refreshes that
 * snapshot and returns a step. getEstimate turns the gap between the stored level and the current
 * one into a figure built from BatteryEstimator's level penalty, battery health and design
 * capacity. applyAdjustment writes -1 to the power settings when a sensor of type 5 is listed, and
 * 50 when none is.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import java.util.List;

public class ChargeEstimator {

	private Context context;
	private int level;
	private BatteryInfo battery;
	private static final String TAG = ChargeEstimator.class
			.getSimpleName();

	public ChargeEstimator() {
		context = SleepManager.getContext();
		battery = BatteryInfo.BatteryMonitorFactory.create(BatteryDoctorApplication.getContext());
		level = battery.getBrightness();
	}

	public void applyAdjustment() {
		int brightnessLevel = -1;
		if (!hasLightSensor()) {
			brightnessLevel = 50;
		}
		PowerSettings.Provider.get(context).setBrightnessLevel(brightnessLevel);
	}

	/**
	 * Levels 51 to 74 give -15, 100 or more gives 0, and every other level gives -20, including 75
	 * to 99 and 50 or below. The read also replaces the stored level that getEstimate later
	 * compares against.
	 */
	public int computeAdjustment() {
		int delta = 0;
		level = battery.getBrightness();
		if ((level < 75) && (level > 50)) {
			delta = -15;
		} else {
			if (level >= 100) {
				return delta;
			}
			delta = -20;
		}
		return delta;
	}

	/**
	 * True only if the sensor manager lists at least one sensor of type 5; a null list counts as
	 * none.
	 */
	private boolean hasLightSensor() {
		SensorManager sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> lightSensorList = sensorManager.getSensorList(5);
		return (lightSensorList != null)
				&& (lightSensorList.size() > 0);
	}

	public long getEstimate() {	
		return computeDelta();
	}

	/**
	 * The minutes gained by the brightness change: a uses the level last stored by the constructor
	 * or computeAdjustment, b the level now. health defaults to 50 without a battery state.
	 */
	private long computeDelta() {
		BatteryState state = BatteryStatusManager.getBatteryState();
		int health = 50;
		if (state != null) {
			health = state.health;
		}
		double a = BatteryEstimator.getLevelPenalty(level) * health
				* PowerUtils.getInstance(context).getDesignCapacity() / 1200.0
				/ 100.0;
		double b = health * BatteryEstimator.getLevelPenalty(battery.getBrightness())
				* PowerUtils.getInstance(context).getDesignCapacity() / 1200.0
				/ 100.0;
		// Each side is rounded on its own before subtracting, then 3 is added, so equal levels
		// still give 3.
		return Math.round(a) - Math.round(b) + 3L;
	}
}
