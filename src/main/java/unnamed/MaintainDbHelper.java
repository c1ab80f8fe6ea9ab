package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Maintain times of a charge session: keyed by the session's end time, the times as "t;t;".
 */
public class MaintainDbHelper extends SQLiteOpenHelper {

    public MaintainDbHelper(Context context) {
        super(context, "charge_maintain.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS charge_maintain_db (_id INTEGER PRIMARY KEY AUTOINCREMENT, charge_day INTEGER, maintain_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
