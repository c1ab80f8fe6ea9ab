/*
 * Stores and reads charge records in two SQLite tables. Each charge gets one row in
 * charge_detail_db, and any sync times go as a semicolon-joined list into a row of
 * charge_maintain_db. A ScanResult carries each record, with its fields reused as columns: mediaId
 * is the charge day, sizeBytes the begin time, modifiedTime the end time, createdTime the
 * full-charge time, state and retryCount the before and after percentages, and priority the charge
 * type. The sync-time row is keyed by the end time, and reading a day joins the two tables in
 * memory on that end time. addChargeDetail and getChargeDetails close and drop both helpers when
 * done, so callers make a new instance for each of these calls.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 充电详情dao
 */
public class ChargeDao {
	private DetailDbHelper detailHelper;
	private MaintainDbHelper maintainHelper;

	public ChargeDao(Context context) {
		detailHelper = new DetailDbHelper(context);
		maintainHelper = new MaintainDbHelper(context);
	}

	/**
	 * 增加一次充电记录详情
	 */
	public boolean addChargeDetail(ScanResult chargeDetail) {
		ContentValues values = new ContentValues();
		values.put("charge_day", chargeDetail.getMediaId());
		values.put("begin_time", chargeDetail.getSizeBytes());
		values.put("end_time", chargeDetail.getModifiedTime());
		values.put("complete_time", chargeDetail.getCreatedTime());

		values.put("before_charge", chargeDetail.getState());
		values.put("after_charge", chargeDetail.getRetryCount());
		values.put("charge_type", chargeDetail.getPriority());

		SQLiteDatabase db = detailHelper.getWritableDatabase();
		// insert returns -1 on failure, so result is true only when the detail row was written;
		// the sync-time insert below runs either way.
		boolean result = db.insert("charge_detail_db", null, values) != -1;
		db.close();

		// 同时加入维护时间信息
		addMaintainTimes(chargeDetail);

		// Must come after addMaintainTimes, which still needs maintainHelper; afterwards both
		// helper fields are null.
		closeHelpers();

		return result;
	}

	/**
	 * 加入维护同步时间信息
	 */
	private void addMaintainTimes(ScanResult chargeDetail) {
		ArrayList<Long> times = chargeDetail.getTimes();
		// A record with a null or empty time list gets no row in charge_maintain_db.
		if (times != null && times.size() > 0) {
			ContentValues values = new ContentValues();
			StringBuilder builder = new StringBuilder();
			for (long time : times) {
				builder.append(time);
				// Each time is followed by ';', e.g. times 500 and 900 give "500;900;"; readers
				// split on ';' and skip pieces that fail to parse.
				builder.append(";");
			}
			String timesText = builder.toString();
			// The key is the end time, not the charge day, because fillMaintainTimes matches rows
			// against getModifiedTime of each loaded record.
			values.put("charge_day", chargeDetail.getModifiedTime());
			values.put("maintain_time", timesText);

			SQLiteDatabase db = maintainHelper.getWritableDatabase();
			db.insert("charge_maintain_db", null, values);
			db.close();
		}
	}

	/**
	 * 获取充电详情
	 */
	public ArrayList<ScanResult> getChargeDetails(DayStamp day) {
		ArrayList<ScanResult> result = new ArrayList<ScanResult>();

		SQLiteDatabase db = detailHelper.getReadableDatabase();

		// 读取数据
		String sql = "select * from charge_detail_db where charge_day = " + day.getDayMillis();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			// Each column is read back into the same ScanResult field it was written from in
			// addChargeDetail.
			while (cursor.moveToNext()) {
				int cDayIndex = cursor.getColumnIndex("charge_day");
				int beginIndex = cursor.getColumnIndex("begin_time");
				int endIndex = cursor.getColumnIndex("end_time");
				int completeIndex = cursor.getColumnIndex("complete_time");
				int beforeChargeIndex = cursor.getColumnIndex("before_charge");
				int afterIndex = cursor.getColumnIndex("after_charge");
				int typeIndex = cursor.getColumnIndex("charge_type");

				// 读取数据
				long chargeDay = cursor.getLong(cDayIndex);
				long beginTime = cursor.getLong(beginIndex);
				long endTime = cursor.getLong(endIndex);
				long completeTime = cursor.getLong(completeIndex);
				int beforeCharge = cursor.getInt(beforeChargeIndex);
				int afterCharge = cursor.getInt(afterIndex);
				int chargeType = cursor.getInt(typeIndex);

				// 组装数据
				ScanResult chargeDetail = new ScanResult();

				chargeDetail.setMediaId(chargeDay);
				chargeDetail.setSizeBytes(beginTime);
				chargeDetail.setModifiedTime(endTime);
				chargeDetail.setCreatedTime(completeTime);

				chargeDetail.setState(beforeCharge);
				chargeDetail.setRetryCount(afterCharge);
				chargeDetail.setPriority(chargeType);

				result.add(chargeDetail);
			}
			cursor.close();
		}

		db.close();

		// 填充同步时间信息
		fillMaintainTimes(result);

		// Comes after fillMaintainTimes, which opens maintainHelper and so needs it still set.
		closeHelpers();

		return result;
	}

	/**
	 * 获取维护同步次数
	 */
	public int getMaintainCount() {
		// 维护次数
		int count = 0;

		SQLiteDatabase db = maintainHelper.getReadableDatabase();

		// 读取全部数据
		String sql = "select * from charge_maintain_db";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Long mTime = 0L;
				int timesIndex = cursor.getColumnIndex("maintain_time");
				if (timesIndex != -1) {
					String timesText = cursor.getString(timesIndex);
					// split drops trailing empty pieces, so "0;700;" yields "0" and "700". A row
					// is counted once, at its first non-zero time, so the result is the number of
					// rows holding at least one non-zero time, not the number of times.
					String[] timesSplit = timesText.split(";");

					// 逐个填充
					for (String t : timesSplit) {
						try {
							mTime = Long.valueOf(Long.parseLong(t));
							if (mTime != 0) {
								count++;
								break;
							}
						} catch (NumberFormatException e) {
							// 忽略这次读取
						}
					}
				}
			}
			cursor.close();
		}

		db.close();

		return count;
	}

	/**
	 * 加载每次充电的同步时间数据
	 */
	private void fillMaintainTimes(ArrayList<ScanResult> scanResults) {
		SQLiteDatabase db = maintainHelper.getReadableDatabase();

		// 读取数据
		String sql = "select * from charge_maintain_db";
		// Reads every sync-time row, not only the loaded day's. Each row goes to the first record
		// whose end time equals the row's key, and rows with no match are ignored.
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// 得到列字段
				int chargeDayIndex = cursor.getColumnIndex("charge_day");
				int maintainTimeIndex = cursor.getColumnIndex("maintain_time");

				// 解析同步时间
				long chargeDay = cursor.getLong(chargeDayIndex);
				String timesText = cursor.getString(maintainTimeIndex);
				String[] timesSplit = timesText.split(";");

				// 临时变量
				Long mTime;

				// 逐个填充
				ArrayList<Long> times = new ArrayList<Long>();
				for (String t : timesSplit) {
					try {
						mTime = Long.valueOf(Long.parseLong(t));
						// Zero and unparseable pieces are dropped, so a row of "0;" attaches an
						// empty list.
						if (mTime != 0) {
							times.add(mTime);
						}
					} catch (NumberFormatException e) {
						// 忽略这次读取
					}
				}

				// 找到对应充电时间，相应加入同步时间
				for (ScanResult info : scanResults) {
					if (info.getModifiedTime() == chargeDay) {
						info.addTimes(times);
						// Stops at the first match, so if two records share an end time only the
						// first gets the times.
						break;
					}
				}
			}
			cursor.close();
		}
		db.close();
	}

	/**
	 * Closes and nulls each helper; a later call finds the fields null and skips them.
	 */
	private void closeHelpers() {
		if (detailHelper != null) {
			detailHelper.close();
			detailHelper = null;
		}
		if (maintainHelper != null) {
			maintainHelper.close();
			maintainHelper = null;
		}
	}
}
