/*
 * Creates and upgrades the SQLite database of sleep records, which holds one table at schema
 * version 2 with an autoincrement id and one row per package.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SleepDatabaseHelper
        extends SQLiteOpenHelper
{
    public SleepDatabaseHelper(Context context)
    {
        super(context, "intelligent_sleep_bd.db", null, 2);
    }

    public void onCreate(SQLiteDatabase database)
    {
        database.beginTransaction();
        // UNIQUE(_package) ON CONFLICT REPLACE: inserting a package that already has a row deletes
        // that row first, so the package keeps a single row that gets a new _id.
        database.execSQL("create table " + "intelligent_sleep_bd" + "(" + "_id" + " integer primary key autoincrement, " + "_package" + " text not null ," + "_extra" + " int ," + "_user_force" + " int ," + "_time" + " long ," + "UNIQUE(" + "_package" + ") ON CONFLICT REPLACE" + ");");
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // Only version 1 needs work, because it lacked the _user_force column; existing rows get
        // NULL in the added column.
        if (oldVersion == 1) {
            database.execSQL("ALTER TABLE " + "intelligent_sleep_bd" + " ADD COLUMN " + "_user_force" + " int;");
        }
    }
}
