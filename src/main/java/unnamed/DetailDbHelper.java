package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Charge sessions: day, begin, end and full times (ms), levels before and after (%), and the
 * charge type (1 over-charge, 2 from zero, 3 perfect).
 */
public class DetailDbHelper extends SQLiteOpenHelper {

    public DetailDbHelper(Context context) {
        super(context, "charge_detail.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS charge_detail_db (_id INTEGER PRIMARY KEY AUTOINCREMENT, charge_day INTEGER, begin_time INTEGER, end_time INTEGER, complete_time INTEGER, before_charge INTEGER, after_charge INTEGER, charge_type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
