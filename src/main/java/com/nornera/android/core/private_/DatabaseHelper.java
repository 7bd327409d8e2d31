/*
 * SQLiteOpenHelper wrapper that keeps one database handle in a field and forwards queries,
 * inserts, updates, deletes and transaction calls to it. open must run first, or a create, upgrade
 * or downgrade callback must have stored a handle, because most methods return null, 0 or -1 when
 * the handle is absent. Each of those callbacks stores the handle it receives before notifying the
 * listener, so schema work done through this helper reaches the database while getWritableDatabase
 * is still opening it.
 */
package com.nornera.android.core.private_;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import com.nornera.android.core.log.Logger;

import java.io.File;

/**
 * Wrapper class that abstracts database operations used in storage procedures for ease of use
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = Logger.getTag(DatabaseHelper.class);
    private final int version;
    /**
     * Optional; when null the lifecycle callbacks only record the handle.
     */
    private DatabaseListener listener;
    /**
     * Null until open or a callback sets it; closeDatabase keeps the reference, which is why
     * isOpen also asks the handle itself.
     */
    private SQLiteDatabase database;

    /**
     * Counts retries, not attempts: open makes up to six attempts.
     */
    private static final int MAX_RETRIES = 5;

    DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Dereferences the handle without a null check, so open must have run; the size is the byte
     * length of the database file.
     */
    public long getDatabaseSize() {
        File f = new File(database.getPath());
        return f.length();
    }

    /**
     * Opens a writable connection to the database, retrying on failure, and returns this helper
     */
    public DatabaseHelper open() {
        // Six attempts with a 100 ms sleep after each of the first five failures, about 500 ms of
        // waiting before the sixth failure is rethrown.
        int retries = 0;
        while (retries <= MAX_RETRIES) {
            try {
                database = getWritableDatabase();
                break;
            } catch (SQLiteException e) {
                // The last SQLiteException propagates unchanged to the caller.
                if (retries == MAX_RETRIES) {
                    throw e;
                }
                SystemClock.sleep(100);
                retries++;
            }
        }
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void beginTransaction() {
        if (database != null) {
            database.beginTransaction();
        }
    }

    public void markTransactionSuccessful() {
        if (database != null) {
            database.setTransactionSuccessful();
        }
    }

    public void endTransaction() {
        if (database != null) {
            database.endTransaction();
        }
    }

    @Override
    public String getDatabaseName() {
        return super.getDatabaseName();
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    /**
     * Closes a connection to the database
     */
    public void closeDatabase() {
        // The field is not cleared, so later calls still reach the closed handle.
        if (database != null) {
            database.close();
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase newDb) {
        // Stored before notifying the listener so its execSql or insert calls have a handle to
        // use.
        this.database = newDb;
        if (listener != null) {
            listener.onCreate(this);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.database = db;
        if (listener != null) {
            listener.onDowngrade(this, oldVersion, newVersion);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.database = db;
        if (listener != null) {
            listener.onUpgrade(this, oldVersion, newVersion);
        }
    }

    /**
     * Must be set before open, since onCreate and the upgrade callbacks fire during
     * getWritableDatabase.
     */
    void setListener(DatabaseListener listener) {
        this.listener = listener;
    }

    public Cursor queryAll(String tableName) {
        return query(tableName, null, null, null, null, null, null, null);
    }

    public void execSql(String sql) {
        if (database != null) {
            database.execSQL(sql);
        }
    }

    public Cursor rawQuery(String sql) {
        return rawQueryWithArgs(sql, (String[]) null);
    }

    public long queryForLong(String sql) {
        if (database != null) {
            return DatabaseUtils.longForQuery(database, sql, null);
        }
        // Without a handle this returns 0, which a caller cannot tell from a query that yields 0.
        return 0;
    }

    /**
     * No null check here, unlike the other forwarding methods; requires an open handle.
     */
    public long countEntries(String table) {
        return DatabaseUtils.queryNumEntries(database, table);
    }

    Cursor rawQueryWithArgs(String sql, String[] args) {
        if (database != null) {
            return database.rawQuery(sql, args);
        }
        return null;
    }

    /**
     * A null where clause makes SQLite delete every row and return how many were removed.
     */
    public int deleteAll(String tableName) {
        return delete(tableName, null, null);
    }

    public Cursor query(String TABLE_NAME, String[] columns, String where, String[] whereArgs, String groupBy, String having, String orderBy, String limit) {
        if (database != null) {
            return database.query(TABLE_NAME, columns, where, whereArgs, groupBy, having, orderBy, limit);
        }
        return null;
    }

    public Cursor queryWithoutLimit(String TABLE_NAME, String[] columns, String where, String[] whereArgs, String groupBy, String having, String orderBy) {
        return query(TABLE_NAME, columns, where, whereArgs, groupBy, having, orderBy, null);
    }

    public int delete(String TABLE_NAME, String where, String[] whereArgs) {
        if (database != null) {
            return database.delete(TABLE_NAME, where, whereArgs);
        }
        // -1 signals no open handle, distinct from a delete that matched 0 rows.
        return -1;
    }

    public long insert(String TABLE_NAME, ContentValues contentValues) {
        if (database != null) {
            return database.insert(TABLE_NAME, null, contentValues);
        }
        // -1 here matches the value SQLiteDatabase.insert itself returns when the insert fails.
        return -1;
    }

    public int update(String TABLE_NAME, ContentValues values, String where, String[] whereArgs) {
        if (database != null) {
            return database.update(TABLE_NAME, values, where, whereArgs);
        }
        return -1;
    }
}
