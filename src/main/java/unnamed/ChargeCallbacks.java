/*
 * Declares the three listeners through which background loads hand charge days or charge records
 * back to their caller.
 */
package unnamed;

import java.util.ArrayList;

/**
 * 充电回调
 */
public class ChargeCallbacks {
	public interface ChargeDaysCallback {
		void onLoaded(ArrayList<DayStamp> chargeDays);
	}

	public interface DayDetailsCallback {
		void onLoaded(DayStamp day, ArrayList<ScanResult> details);
	}

	public interface DetailsCallback {
		void onLoaded(ArrayList<ScanResult> details);
	}
}
