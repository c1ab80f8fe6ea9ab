/*
 * Keeps the days that have charge records in charge_day_db, with one row per distinct dayMillis
 * value. addChargeDay checks for an existing row before inserting. Both public methods close and
 * drop the helper when finished, so an instance serves a single public call.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 充电日dao
 */
public class ChargeDayDao {
	private DatabaseHelper dbHelper;

	public ChargeDayDao(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * 增加一个充电日
	 */
	public boolean addChargeDay(DayStamp chargeDay) {
		// 检查是否存在相应充电日，不存在才加入
		boolean result = false;
		// A day already present returns false without inserting, the same result a failed insert
		// gives.
		if (!hasChargeDay(chargeDay)) {
			ContentValues values = new ContentValues();
			values.put("charge_day", chargeDay.getDayMillis());

			SQLiteDatabase db = dbHelper.getWritableDatabase();
			result = db.insert("charge_day_db", null, values) != -1 ? true : false;
			db.close();
		}

		closeHelper();

		return result;
	}

	/**
	 * 获取充电日
	 */
	public ArrayList<DayStamp> getChargeDays() {
		ArrayList<DayStamp> result = new ArrayList<DayStamp>();

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// 读取全部数据
		String sql = "select * from charge_day_db";
		// The query has no ORDER BY, so the list follows the table's row order.
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// 得到充电日天数
				int dayIndex = cursor.getColumnIndex("charge_day");
				long chargeDay = cursor.getLong(dayIndex);
				DayStamp dayStamp = new DayStamp();
				dayStamp.setDayMillis(chargeDay);
				result.add(dayStamp);
			}
			cursor.close();
		}
		db.close();

		closeHelper();

		return result;
	}

	/**
	 * 检查指定日期的充电日是否存在
	 * 
	 * @param day
	 *            指定的日期
	 * @return 存在则返回true，否则返回false
	 */
	private boolean hasChargeDay(DayStamp day) {
		boolean result = false;

		// Only the row count matters; any matching row marks the day as present.
		String sql = "select * from charge_day_db where charge_day = " + day.getDayMillis();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				result = true;
			}
			cursor.close();
		}

		db.close();

		return result;
	}

	private void closeHelper() {
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	}
}
