/*
 * Stores download tasks in a local SQLite file and rebuilds them at load time. One shared instance
 * opens the writable database once. insertTask and updateTask turn a DownloadTask into a downloads
 * row through toContentValues, and app tasks also get a downloadsapp row; both rows are keyed by
 * the task's state value in the mid column. loadTasks reads every downloadsapp row first and joins
 * each downloads row to one of them by mid in memory. It then normalizes the stored status,
 * re-measures the byte count from disk for stopped tasks, and sorts the tasks into a silent map
 * and a normal map keyed by getUrl().
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadResDatabase {

  private final DatabaseHelper dbHelper;

  private final SQLiteDatabase database;

  private static DownloadResDatabase instance;

  /**
   * Opening the writable database here runs onCreate or onUpgrade on first use, so the tables
   * exist before any other method touches database.
   */
  private DownloadResDatabase(Context context) {
    this.dbHelper = new DatabaseHelper(context);
    database = dbHelper.getWritableDatabase();
  }

  /**
   * Builds the one instance lazily, and later calls ignore their context argument. Synchronized so
   * that two first callers cannot each build and open a separate instance.
   */
  public static synchronized DownloadResDatabase getInstance(Context context) {
    if (instance == null) {
      instance = new DownloadResDatabase(context);
    }
    return instance;
  }

  /**
   * A non-static inner class, so its callbacks can reach the outer createTables and dropTables.
   * The schema version is 1.
   */
  final class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
      super(context, "new_downloads.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Any version change drops all three tables before recreating them, so stored tasks are lost
      // on upgrade.
      dropTables(db);
      createTables(db);
    }
  }

  private void createTables(SQLiteDatabase db) {
    try {
      createDownloadsAppTable(db);
      createDownloadsApkDataTable(db);
      createDownloadsTable(db);
    } catch (SQLException e) {
      throw e;
    }
  }

  /**
   * IF EXISTS lets an upgrade go through even when a table is absent.
   */
  private void dropTables(SQLiteDatabase db) {
    try {
      db.execSQL("DROP TABLE IF EXISTS downloadsapp");
      db.execSQL("DROP TABLE IF EXISTS downloadsapkdata");
      db.execSQL("DROP TABLE IF EXISTS downloads");
    } catch (SQLException e) {
      throw e;
    }
  }

  private void createDownloadsAppTable(SQLiteDatabase db) {
    try {
      db.execSQL("CREATE TABLE downloadsapp(_id INTEGER PRIMARY KEY AUTOINCREMENT,mid INTEGER, version TEXT, versioncode INTEGER, newfeature TEXT, md5h TEXT, promote TEXT, largelogourl TEXT, isbigbanner TEXT, categorygroup TEXT, category TEXT, isselected BOOLEAN, softorder INTEGER, lable TEXT, wholeapksize INTEGER, wholeapkurl TEXT,apkmd5 TEXT);");
    } catch (SQLException e) {
      throw e;
    }
  }

  private void createDownloadsApkDataTable(SQLiteDatabase db) {
    try {
      db.execSQL("CREATE TABLE downloadsapkdata(_id INTEGER PRIMARY KEY AUTOINCREMENT,mid INTEGER,dstPath TEXT);");
    } catch (SQLException e) {
      Log.e("DownloadResDB", "createVideoTable failed");
      throw e;
    }
  }

  private void createDownloadsTable(SQLiteDatabase db) {
    try {
      db.execSQL("CREATE TABLE downloads(_id INTEGER PRIMARY KEY AUTOINCREMENT,mid INTEGER, mControl INTEGER, mCreateTime BIGINT, name TEXT, categoryCode TEXT, downloadPath TEXT, iconPath TEXT, categoryBrief TEXT, resId TEXT, softId INTEGER,mSavedPath TEXT, needApkData INTEGER, otherFlag INTEGER, mDownloadStatus INTEGER, size BIGINT, allowDownloadUnderMoblieNet INTEGER,mCurrentBytes BIGINT, mTotalBytes BIGINT, lastModifTime BIGINT,  BIGINT, is3pk INTEGER,extraDownloadPath TEXT );");
      // SQLite column names are case-insensitive, so this index on categorycode covers the
      // categoryCode column.
      db.execSQL(new StringBuilder().append("CREATE INDEX ")
          .append("downloads_categorycode_index").append(" ON ").append(
              "downloads(categorycode)").append(";")
          .toString());
    } catch (SQLException e) {
      throw e;
    }
  }

  /**
   * Overwrites every downloads row whose mid equals task.state with the values from
   * toContentValues. mid is not among those values, so it keeps its value. If the task was never
   * inserted, no row matches and nothing changes. Errors are printed and dropped.
   */
  public synchronized void updateTask(DownloadTask task) {
    try {
      ContentValues newValue = toContentValues(task);
      String whereClause = "mid = " + task.state;
      database.update("downloads", newValue, whereClause, null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Removes the task's downloads row and, for app tasks, its downloadsapp row inside one
   * transaction. Either both rows go or, on an exception, neither does; the exception is only
   * logged.
   */
  public void deleteTask(final DownloadTask task) {
    try {
      database.beginTransaction();
      database.execSQL("DELETE FROM downloads WHERE mid = " + task.state);
      if (task.info instanceof DownloadInfo) {
        database.execSQL("DELETE FROM downloadsapp WHERE mid = " + task.state);
      }
      database.setTransactionSuccessful();
    } catch (Exception e) {
      Log.i("DownloadResDB", e.toString());
    } finally {
      try {
        database.endTransaction();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Maps task fields to downloads columns, and loadTasks reads each one back from the same column,
   * so any change here must be mirrored there. For example, the md5 goes to name and the content
   * type goes to resId. If a getter throws, the catch returns the values put so far, so a partial
   * row can be written.
   */
  public ContentValues toContentValues(DownloadTask task) {
    ContentValues cv = new ContentValues();
    try {
      cv.put("mControl", task.getFailureCount());
      cv.put("mCreateTime", task.createdTime);
      cv.put("name", task.info.getMd5());
      cv.put("categoryCode", task.info.getFileType());
      cv.put("iconPath", task.info.getFileName());
      cv.put("resId", task.info.getContentType());
      cv.put("mSavedPath", task.info.getFilePath());
      cv.put("downloadPath", task.info.getUrl());
      cv.put("mDownloadStatus", task.getStatusCode());
      cv.put("size", task.info.getSize());
      cv.put("mCurrentBytes", task.info.getDownloadedBytes());
      cv.put("mTotalBytes", task.info.getTotalSize());
      cv.put("lastModifTime", task.info.getStartOffset());
      cv.put("otherFlag", task.info.getFlags());
      cv.put("softId", task.info.getPackageName());
      // Stored as 1 or 0, and loadTasks restores paused only for exactly 1.
      cv.put("allowDownloadUnderMoblieNet", task.info.isPaused() ? 1 : 0);
    } catch (Exception e) {
    }
    return cv;
  }

  /**
   * Writes the downloads row and, for app tasks, the downloadsapp row in one transaction. If
   * either insert throws, setTransactionSuccessful is skipped and endTransaction rolls both back,
   * so no half-stored task remains. Failures are only logged, so the caller gets no signal. mid
   * comes from task.state, the key the other methods match on.
   */
  public void insertTask(final DownloadTask task) {
    try {
      database.beginTransaction();
      ContentValues value = toContentValues(task);
      value.put("mid", task.state);
      database.insertOrThrow("downloads", null, value);
      if (task.info instanceof DownloadInfo) {
        insertAppInfo((DownloadInfo) task.info, task.state);
      }
      database.setTransactionSuccessful();
    } catch (Throwable e) {
      Log.i("DownloadResDB", e.toString());
    } finally {
      try {
        database.endTransaction();
      } catch (Throwable e) {
      }
    }
  }

  /**
   * Writes only six columns, so wholeapksize, wholeapkurl and the rest stay NULL. loadTasks later
   * replaces the file name, md5, URL and expected size with values from the downloads row.
   */
  private void insertAppInfo(DownloadInfo info, int dataId) {
    ContentValues value = new ContentValues();
    value.put("mid", dataId);
    value.put("version", info.getVersionName());
    value.put("versioncode", info.getRetryCount());
    value.put("largelogourl", info.getFileName());
    value.put("lable", info.getMd5());
    value.put("apkmd5", info.getSavePath());
    database.insertOrThrow("downloadsapp", null, value);
  }

  /**
   * Reads every downloadsapp row into a DownloadInfo and puts mid into its state so that
   * findAppInfo can match it. On an exception the rows read so far are returned, and the cursor is
   * closed either way.
   */
  private ArrayList<DownloadInfo> queryAppInfos() {
    ArrayList<DownloadInfo> appInfos = new ArrayList<DownloadInfo>();
    Cursor cursor = null;
    try {
      String sqlCommand = "SELECT * FROM downloadsapp";
      cursor = database.rawQuery(sqlCommand, null);
      if (cursor != null && cursor.getCount() > 0) {
        while (cursor.moveToNext()) {
          DownloadInfo info = new DownloadInfo();
          info.setState(cursor.getInt(cursor.getColumnIndexOrThrow("mid")));
          info.setVersionName(cursor.getString(cursor.getColumnIndexOrThrow("version")));
          info.setRetryCount(cursor.getInt(cursor.getColumnIndexOrThrow("versioncode")));
          info.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("largelogourl")));
          info.setMd5(cursor.getString(cursor.getColumnIndexOrThrow("lable")));
          info.setExpectedSize((long) cursor.getInt(cursor.getColumnIndexOrThrow(
              "wholeapksize")));
          info.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("wholeapkurl")));
          info.setSavePath(cursor.getString(cursor.getColumnIndexOrThrow("apkmd5")));
          appInfos.add(info);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return appInfos;
  }

  /**
   * Linear search that returns the first info whose state equals dataId, or null when none does.
   * loadTasks calls it once per downloads row.
   */
  private DownloadRecord findAppInfo(int dataId, ArrayList<DownloadInfo> appInfos) {
    DownloadInfo info = null;
    for (DownloadInfo downloadInfo : appInfos) {
      if (downloadInfo.getState() == dataId) {
        info = downloadInfo;
        break;
      }
    }
    return info;
  }

  /**
   * Returns false only when an exception escapes the row loop, and by then the maps may already
   * hold some tasks. Rows are added with put, so two rows with the same getUrl() value leave only
   * the later one.
   */
  public boolean loadTasks(HashMap<String, DownloadTask> tasksMap,
      HashMap<String, DownloadTask> silentTasksMap) {
    ArrayList<DownloadInfo> appInfos = queryAppInfos();
    Cursor cursor = null;
    try {
      String sqlCommand = "SELECT * FROM downloads";
      cursor = database.rawQuery(sqlCommand, null);
      if (cursor != null && cursor.getCount() > 0) {
        while (cursor.moveToNext()) {
          int code;
          DownloadTask task = new DownloadTask();
          task.state = cursor.getInt(cursor.getColumnIndexOrThrow("mid"));
          // taskId mirrors the database key, so later updates and deletes reach this row.
          task.taskId = task.state;
          task.setFailureCount(cursor.getInt(cursor.getColumnIndexOrThrow("mControl")));
          task.createdTime = cursor.getLong(cursor.getColumnIndexOrThrow("mCreateTime"));
          task.info = findAppInfo(task.state, appInfos);
          // A downloads row without a matching downloadsapp row is dropped.
          if (task.info == null) {
            continue;
          }
          task.info.setMd5(cursor.getString(cursor.getColumnIndexOrThrow("name")));
          task.info.setContentType(cursor.getString(cursor.getColumnIndexOrThrow("resId")));
          task.info.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow("softId")));
          // Rows whose name or resId column is empty are dropped too. resId becomes the content
          // type that getUrl() returns as the map key.
          if (TextUtils.isEmpty(task.info.getMd5())
              || TextUtils.isEmpty(task.info.getContentType())) {
            continue;
          }
          task.info.setFileType(cursor.getString(cursor.getColumnIndexOrThrow("categoryCode")));
          task.info.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("downloadPath")));
          task.info.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("iconPath")));
          task.info.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("mSavedPath")));
          task.info.setFlags(cursor.getLong(cursor.getColumnIndexOrThrow("otherFlag")));
          task.info.setExpectedSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
          task.info.setTotalSize(cursor.getLong(cursor.getColumnIndexOrThrow("mTotalBytes")));
          task.info.setStartOffset(cursor.getLong(cursor.getColumnIndexOrThrow(
              "lastModifTime")));
          task.info.setPaused(cursor.getInt(cursor.getColumnIndexOrThrow(
              "allowDownloadUnderMoblieNet")) == 1);
          code = cursor.getInt(cursor.getColumnIndexOrThrow("mDownloadStatus"));
          // the stopped check below uses the stored status, not the normalized one
          int storedStatus = code;
          // A success code or an error code is kept as it is. 493 and 197 skip the inner step, and
          // any other code becomes 193, with 192 also marking the info cancelled. After that, 197
          // becomes 493. Trace: stored 192 ends as 193 (cancelled), 197 as 493, 190 as 193, and
          // 404 stays 404.
          if (!DownloadStatusHelper.isSuccessCode(code)) {
            if (code != 493 && code != 197 && !DownloadStatusHelper.isErrorCode(code)) {
              if (code == 192) {
                task.info.cancelled = true;
              }
              code = 193;
            }
          }
          if (code == 197) {
            code = 493;
          }
          task.info.setResultCode(code);
          // Tasks that were not stopped keep the stored mCurrentBytes.
          if (!DownloadStatusHelper.isStopped(storedStatus)) {
            task.info.setDownloadedBytes(cursor.getLong(cursor.getColumnIndexOrThrow(
                "mCurrentBytes")));
          }
          else {
            long verifiedSize;
            File file;
            boolean verifyDir = false; // 文件还是文件目录
            try {
              // With temp files, the existence check uses the temp path but the size is summed
              // over the lock file path's directory. Otherwise the single file's length is used.
              if (task.info.hasTempFiles()) {
                file = new File(task.info.getTempFilePath());
                verifyDir = true;
              }
              else {
                file = new File(task.info.getFilePath());
              }
              // A missing file falls back to the stored byte count rather than to zero.
              if (!file.exists()) {
                task.info.setDownloadedBytes(cursor.getLong(cursor.getColumnIndexOrThrow(
                    "mCurrentBytes")));
              }
              else {
                try {
                  // The measured size becomes both the downloaded and the verified count. For
                  // example, a 5242880-byte file on disk gives 5242880 for both, whatever
                  // mCurrentBytes held.
                  verifiedSize = verifyDir ? DirectorySizeUtil.getDirectorySize(
                      task.info.getLockFilePath()) : file.length();
                  task.info.setDownloadedBytes(verifiedSize);
                  task.info.setVerifiedBytes(verifiedSize);
                }
                catch (Exception e1) {
                  task.info.setDownloadedBytes(0);
                  task.info.setVerifiedBytes(0);
                }
              }
            } catch (Exception e) {
              // Reached when no path is usable, for example a null file path, since new File(null)
              // throws NullPointerException. Verified bytes are left unchanged on this branch.
              task.info.setDownloadedBytes(0);
            }
          }
          // Both maps use getUrl() as the key, and silent tasks are kept in their own map.
          if (task.info.isSilent()) {
            silentTasksMap.put(task.getUrl(), task);
          }
          else {
            tasksMap.put(task.getUrl(), task);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    } finally {
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return true;
  }
}
