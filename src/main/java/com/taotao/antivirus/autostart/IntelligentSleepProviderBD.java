/*
 * Stores per-package sleep records in the SQLite table intelligent_sleep_bd and exposes that table
 * through a content provider, plus static helpers that reach the same table back through the
 * content resolver. The helpers build ContentValues with the columns _package, _extra, _user_force
 * and _time. The provider methods open the database lazily on their first call and serve only
 * callers running under this process's own UID. recordSleepTimes drives the usual write path: it
 * looks a package up with queryByPackage, then either updates that package's _time or inserts a
 * new row.
 */
package com.taotao.antivirus.autostart;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Binder;

import java.util.ArrayList;
import java.util.List;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import unnamed.AppSleepEntry;
import unnamed.SleepDatabaseHelper;

public class IntelligentSleepProviderBD extends ContentProvider {
    /**
     * Maps the table path to 100 and a path with a trailing number to 101. Every operation handles
     * both codes the same way, and the number in a 101 path is never added to the selection, so it
     * does not narrow the rows touched.
     */
    private static UriMatcher uriMatcher;
    public static final Uri CONTENT_URI = Uri.parse("content://com.taotao.antivirus.intelligent_sleep_power_bd/intelligent_sleep_bd");

    private SQLiteDatabase readableDb;
    private SQLiteDatabase writableDb;
    /**
     * volatile so that a thread which sees true also sees the database fields that were set inside
     * the synchronized block.
     */
    private volatile boolean initialized = false;
    private SQLiteOpenHelper dbHelper;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.taotao.antivirus.intelligent_sleep_power_bd", "intelligent_sleep_bd", 100);
        uriMatcher.addURI("com.taotao.antivirus.intelligent_sleep_power_bd", "intelligent_sleep_bd/#", 101);
    }

    public IntelligentSleepProviderBD() {
    }

    @Override
    public boolean onCreate() {
        // Only the helper is created here; opening the database waits until the first query,
        // insert, update or delete.
        dbHelper = new SleepDatabaseHelper(getContext());
        return true;
    }

    /**
     * Opens both handles once. initialized is set even after a failure, so a failed open is never
     * retried: both fields stay null and every operation then returns null or 0 for the life of
     * the provider.
     */
    private void ensureDatabase() {
        if (!initialized) {
            synchronized (this) {
                try {
                    readableDb = dbHelper.getReadableDatabase();
                    writableDb = dbHelper.getWritableDatabase();
                } catch (Exception e) {
                    readableDb = null;
                    writableDb = null;
                }
                initialized = true;
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        // Unknown URIs still get a MIME type rather than null.
        switch (uriMatcher.match(uri)) {
            case 100:
                return "vnd.android.cursor.dir/vnd.intelligentsleep.results";
            case 101:
                return "vnd.android.cursor.item/vnd.intelligentsleep.result";
            default:
                return "vnd.android.cursor.item/vnd.else";
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        ensureDatabase();
        if (readableDb == null) {
            return null;
        }
        switch (uriMatcher.match(uri)) {
            case 100:
            case 101:
                // Requests from any other UID get null, so only code running under this app's own
                // UID reads rows here.
                if (Binder.getCallingUid() != android.os.Process.myUid()) {
                    return null;
                }
                // The caller's projection, selection and sort order go straight to SQLite, with no
                // grouping or having clause.
                return readableDb.query("intelligent_sleep_bd", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                return null;
        }

    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ensureDatabase();
        if (writableDb == null) {
            return null;
        }
        switch (uriMatcher.match(uri)) {
            case 100:
            case 101:
                if (Binder.getCallingUid() != android.os.Process.myUid()) {
                    return null;
                }

                // CONFLICT_REPLACE removes any row that clashes on a unique constraint and then
                // inserts the new one; which columns are unique is set by the helper's schema, not
                // here.
                long result = writableDb.insertWithOnConflict("intelligent_sleep_bd", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // insertWithOnConflict returns -1 on failure, which falls through to the default
                // branch and returns null. A success yields CONTENT_URI plus the new row id, e.g.
                // row 7 gives .../intelligent_sleep_bd/7.
                if (result > 0) {
                    return Uri.withAppendedPath(CONTENT_URI, String.valueOf(result));
                }
            default:
                return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ensureDatabase();
        if (writableDb == null) {
            return 0;
        }
        switch (uriMatcher.match(uri)) {
            case 100:
            case 101:
                if (Binder.getCallingUid() != android.os.Process.myUid()) {
                    return 0;
                }

                // A null selection deletes every row; the return value is the number of rows
                // removed.
                return writableDb.delete("intelligent_sleep_bd", selection, selectionArgs);
            default:
                return 0;
        }

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        ensureDatabase();
        if (writableDb == null)
            return 0;
        switch (uriMatcher.match(uri)) {
            case 100:
            case 101:
                if (Binder.getCallingUid() != android.os.Process.myUid())
                    return 0;
                // Returns the number of rows changed; 0 also covers an unopened database, an
                // unknown URI and a caller from another UID.
                return writableDb.update("intelligent_sleep_bd", values, selection, selectionArgs);
            default:
                return 0;
        }
    }

    /*
     * 查询全部休眠记录
     */
    public static List<AppSleepEntry> queryAll() {

        List<AppSleepEntry> list = new ArrayList<AppSleepEntry>();
        Cursor c = null;
        try {
            // Resolver failures are swallowed, leaving c null and the method returning an empty
            // list, so an empty result does not tell a failure apart from an empty table.
            c = BatteryDoctorApplication.getContext().getContentResolver().query(CONTENT_URI, null, null, null, null);
        } catch (Exception e) {
        }
        if (null != c) {
            try {
                // A read error partway through ends the loop but keeps the entries already added,
                // and the finally block closes the cursor either way. id is not filled in here,
                // unlike in queryByPackage.
                if (c.moveToFirst()) {
                    do {
                        AppSleepEntry entry = new AppSleepEntry();
                        entry.packageName = c.getString(c.getColumnIndex("_package"));
                        entry.time = c.getLong(c.getColumnIndex("_time"));
                        entry.extra = c.getInt(c.getColumnIndex("_extra"));
                        entry.userForce = c.getInt(c.getColumnIndex("_user_force"));
                        entry.time = c.getLong(c.getColumnIndex("_time"));
                        list.add(entry);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
            } finally {
                c.close();
            }
        }
        return list;
    }

    /**
     * 记录app的休眠情况。
     * 1.如果没有休眠供应记录，则新建一条休眠供应记录
     * 2.如果有休眠供应记录，则更新休眠时间
     *
     * @param pkgs
     */
    public static void recordSleepTimes(String[] pkgs, long recordTime) {
        if (pkgs != null && pkgs.length > 0) {
            for (int i = 0; i < pkgs.length; i++) {
                // Each package gets its own try, so an exception for one package (queryByPackage
                // rethrows read failures) does not stop the rest.
                try {
                    if (queryByPackage(pkgs[i]) != null) {
                        updateSleepTime(pkgs[i], recordTime);
                    } else {
                        // New rows get _extra 1 and _user_force 2; an existing row keeps its flags
                        // and only its _time moves.
                        insertRecord(pkgs[i], 1, 2, recordTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the first matching row, or null when no row matches or the cursor is null. A failed
     * read throws. userForce is not filled in.
     */
    public static AppSleepEntry queryByPackage(String packageName) {
        AppSleepEntry entry = new AppSleepEntry();
        // The resolver call sits outside the try, so an exception from it reaches the caller
        // unchanged.
        Cursor c = BatteryDoctorApplication.getContext().getContentResolver().query(CONTENT_URI,
                null, "_package = ?",
                new String[]{packageName}, null);
        if (null != c) {
            try {
                if (c.moveToFirst()) {
                    entry.id = c.getInt(c
                            .getColumnIndex("_id"));
                    entry.packageName = c
                            .getString(c.getColumnIndex("_package"));
                    entry.extra = c.getInt(c
                            .getColumnIndex("_extra"));
                    entry.time = c.getLong(c.getColumnIndex("_time"));
                    return entry;
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                c.close();
            }
        }
        return null;
    }

    /*
     * 插入一条记录，
     *  @param pkg 包名
     */
    public synchronized static boolean insertRecord(String pkg, int extra, int userForce, long recordTime) {
        // Synchronized on the class, so this method and deleteByUserForce never run at the same
        // time within this process.
        ContentValues values = new ContentValues();
        values.put("_package", pkg);
        values.put("_extra", extra);
        values.put("_user_force", userForce);
        values.put("_time", recordTime);

        Uri result = null;
        try {
            result = BatteryDoctorApplication.getContext().getContentResolver().insert(CONTENT_URI, values);
        } catch (Exception e) {

        }
        // True only when the provider returned a Uri, which needs an open database, a caller with
        // the same UID and a positive row id. A thrown exception counts as false.
        return result != null;
    }

    private static void updateSleepTime(String pkg, long recordTime) {

        ContentValues values = new ContentValues();
        values.put("_time", recordTime);

        try {
            // Sets _time on every row with this package, not just one. The changed-row count and
            // any exception are discarded.
            BatteryDoctorApplication.getContext().getContentResolver().update(CONTENT_URI, values, "_package = ?", new String[]{pkg});
        } catch (Exception e) {

        }
    }

    public synchronized static void deleteByUserForce(int userForce) {
        try {
            // The int is written straight into the selection text, e.g. userForce 2 gives
            // "_user_force=2", which deletes every row carrying that value.
            BatteryDoctorApplication.getContext().getContentResolver().delete(CONTENT_URI, "_user_force=" + userForce, null);
        } catch (Exception e) {
        }
    }
}
