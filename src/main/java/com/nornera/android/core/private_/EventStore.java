/*
 * Keeps events in one SQLite table, with every operation taking the shared DatabaseManager through
 * acquire and release and running SQL assembled as strings. Inserting reports whether the event
 * count and database size are still under their limits. clearRecords deletes half of the rows once
 * either limit is exceeded, oldest first or by priority group, and can report before and after
 * statistics to a callback. The store registers itself as the helper's listener, so the table is
 * created on create and dropped and recreated on any version change. Subclasses can change how
 * event values are turned to text and read back.
 */
package com.nornera.android.core.private_;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.nornera.android.core.log.Logger;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EventStore implements RecordStore, DatabaseListener
{

    /*
     * Public Constants
     * ************************************************************************
     */

    public static final String TABLE_NAME = "events";

    /*
     * Constants
     * ************************************************************************
     */

    static final String COLUMN_ID = "_id";
    static final String COLUMN_TIMESTAMP = "timestamp";
    static final String COLUMN_EVENT_VALUES = "event_values";
    /**
     * Holds the text from serializeValues; it is the only values column written and read by this
     * class.
     */
    static final String COLUMN_EVENT_VALUES_TEXT = "event_values_text";
    static final String COLUMN_EVENT_TYPE = "event_type";
    /**
     * Not a table column: it is the alias that buildSizeSql gives to length() of the text column,
     * and readers look for it by this name.
     */
    static final String COLUMN_BYTE_SIZE = "byte_size";

    /**
     * _id is INTEGER PRIMARY KEY, so it is SQLite's ROWID, which lets the trim queries select by
     * ROWID. AUTOINCREMENT keeps ids of deleted rows from being reused.
     */
    static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_TIMESTAMP + " INTEGER, " +
            COLUMN_EVENT_VALUES + " BLOB, " +
            COLUMN_EVENT_VALUES_TEXT + " TEXT, " +
            COLUMN_EVENT_TYPE + " TEXT" +
            ");";

    /**
     * IF EXISTS lets the drop succeed on a database where the table was never created.
     */
    static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private static final String TAG = Logger.getTag(EventStore.class);

    /*
     * State
     * ************************************************************************
     */

    private long maxByteSize;

    /**
     * indexOfRecord checks both limits with strictly less-than, and clearRecords with strictly
     * greater-than.
     */
    private int maxEventCount;

    /**
     * Each inner list is a set of event types; a lower index is kept longer when trimming. A null
     * or empty list makes clearRecords trim by timestamp instead.
     */
    private List<List<String>> priorityGroups;

    /**
     * This manager is shared with any other user of the database; the constructor registers the
     * store as its listener.
     */
    public DatabaseManager databaseManager;

    /**
     * May be null; only clearRecords reports to it.
     */
    private OperationCallback callback;

    /**
     * registerListener is called at once, so a builder without a DatabaseManager fails here with a
     * NullPointerException.
     */
    protected EventStore(EventStoreBuilder builder)
    {
        priorityGroups = builder.priorityGroups;
        maxEventCount = builder.maxEventCount;
        maxByteSize = builder.maxByteSize;
        databaseManager = builder.databaseManager;
        databaseManager.registerListener(this);
        callback = builder.callback;
    }

    /*
     * Public Methods
     * ************************************************************************
     */

    @Override
    public synchronized int indexOfRecord(EventEntry record)
    {
        // Returns 3 when the insert fails, 1 when the count and size are both still below their
        // limits after inserting, and 2 otherwise. For example, with maxEventCount 100, an insert
        // that brings the count to 100 gives 2.
        boolean inserted = insertRow(record);

        if(!inserted)
        {
            return 3;
        }

        else if(getEventCount() < maxEventCount && getEventByteSize() < maxByteSize)
        {
            return 1;
        }
        else
        {
            return 2;
        }
    }

    @Override
    public synchronized void removeRecords(List<String> ids)
    {
        try
        {
            // release runs even when acquire returned null.
            DatabaseHelper db = databaseManager.acquire();
            if(db != null)
                db.execSql(buildDeleteByIdsSql(ids));
            databaseManager.release();
        }
        catch(Throwable throwable)
        {
            // Logs only the message, then resets the database, which deletes the file.
            Log.e(TAG, "Error: " + throwable.getLocalizedMessage());
            databaseManager.resetDatabase(throwable);
        }

    }

    /**
     * Reads all events in the store.
     *
     * @return List of events, each including its store ID, event value, event type and timestamp.
     */
    @Override
    public synchronized List<EventEntry> getRecords()
    {
        // This outer acquire spans the whole read. The finally releases it even if readEvents
        // fails, and readEvents returns null after a reset.
        databaseManager.acquire();
        try
        {
            return readEvents(queryAllEvents());
        }
        finally
        {
            databaseManager.release();
        }
    }

    /**
     * Reads the events with the given row ids, in the order of their insertion timestamp.
     *
     * @param rowIds List of rowIds for the events you want to select.
     * @return List of events, each including its store ID, event value, event type and timestamp.
     */
    @Override
    public List<EventEntry> getRecordsByKeys(List<String> rowIds)
    {
        // Rows come back ordered by timestamp, because buildSelectByIdsSql adds ORDER BY.
        databaseManager.acquire();
        try
        {
            return readEvents(queryEventsByIds(rowIds));
        }
        finally
        {
            databaseManager.release();
        }
    }

    /**
     * Deletes all events whose event type is in the given list; an empty list deletes all events.
     * This operation includes its own acquire and release invocation.
     *
     * @param types List of event types to delete, cannot be null.
     */
    @Override
    public synchronized void addRecords(List<String> types)
    {
        // Despite the name, this deletes. With an empty list clearAll removes every row; otherwise
        // each type is quoted, with inner quotes doubled, so o'k becomes 'o''k'.
        DatabaseHelper db = databaseManager.acquire();
        if(db != null)
        {
            if(types.isEmpty())
            {
                clearAll();
            }
            else
            {
                db.execSql(buildDeleteByTypeSql(types));
            }
        }
        databaseManager.release();
    }

    @Override
    public synchronized void clearRecords()
    {
        // The type starts as 2 and switches to 5 if trimming throws. Before-statistics are
        // gathered only when a callback is set.
        StorageInfo.Builder statsBuilder = new StorageInfo.Builder().setType(2);

        if(callback != null)
        {
            fillDatabaseStats(statsBuilder);
        }

        try
        {
            DatabaseHelper db = databaseManager.acquire();
            // Returning here still runs the finally block, so the callback receives statistics
            // even when the database could not be acquired.
            if(db == null)
            {
                return;
            }

            long currentCount = db.countEntries(TABLE_NAME);
            long currentSize = db.getDatabaseSize();

            // Either limit triggers a trim. For example, 1001 rows over a limit of 1000 gives
            // 1001/2 = 500 deletions; a single row with an oversized database gives 0, and LIMIT 0
            // deletes nothing.
            if(currentCount > maxEventCount || currentSize > maxByteSize)
            {
                long deleteCount = currentCount/2;
                // With no priority groups the oldest rows by timestamp are removed.
                if(priorityGroups == null || priorityGroups.size() <= 0)
                {
                    db.execSql(buildTrimByTimeSql(deleteCount));
                }
                else
                {
                    db.execSql(buildDeleteOverflowSql(deleteCount));
                }
            }

            databaseManager.release();
        }

        catch(Throwable throwable)
        {
            if(callback != null)
            {
                statsBuilder.setType(5);
            }

            databaseManager.resetDatabase(throwable); // throwable should be delivered to the error handler

        }

        finally
        {

            // After-statistics are taken in finally, so the callback gets a result on success, on
            // failure and on a null database.
            if(callback != null)
            {
                fillEventStats(statsBuilder);
                callback.onResult(statsBuilder.build());
            }

        }

    }

    /**
     * Get byte size for each event from the store.
     *
     * @return List of row ids with the byte size of their event values, ordered by timestamp.
     */
    @Override
    public List<EventSizeInfo> getSummaries()
    {
        // The sizes come from length() on the text column, which counts the characters of the
        // stored text.
        databaseManager.acquire();
        try
        {
            return readSizeInfo(querySizeRows());
        }
        finally
        {
            databaseManager.release();
        }
    }

    /*
     * Database Listener
     */

    @Override
    public synchronized void onCreate(DatabaseHelper db)
    {
        // A failure to create the table resets the database, which deletes the file.
        try
        {
            db.execSql(CREATE_TABLE_SQL);
        }
        catch(Throwable throwable)
        {
            databaseManager.resetDatabase(throwable); // throwable should be delivered to the error handler
        }
    }

    @Override
    public void onUpgrade(DatabaseHelper db, int oldVersion, int newVersion)
    {
        // Any version change, up or down, discards all stored events.
        dropAndRecreate(db);
    }

    @Override
    public void onDowngrade(DatabaseHelper db, int oldVersion, int newVersion)
    {
        dropAndRecreate(db);
    }

    /**
     * Replaces the callback given to the builder; it takes effect on the next clearRecords.
     */
    public void setCallback(OperationCallback callback)
    {
        this.callback = callback;
    }

    /*
     * Package Methods
     * ************************************************************************
     */

    long getEventByteSize()
    {
        // Measures the whole database through getDatabaseSize, not a sum over rows; -1 when
        // acquire returns null or anything fails.
        try
        {
            DatabaseHelper db = databaseManager.acquire();
            if(db == null)
            {
                return -1;
            }

            long byteSize = db.getDatabaseSize();
            databaseManager.release();
            return byteSize;
        }
        catch(Throwable throwable)
        {
            databaseManager.resetDatabase(throwable); // throwable should be delivered to the error handler
        }

        return -1;
    }

    /**
     * Ids are inserted unquoted: ["3","7"] gives SELECT * FROM events WHERE _id IN (3,7) ORDER BY
     * timestamp;
     */
    String buildSelectByIdsSql(List<String> rowIds)
    {
        String eventTypeStatement = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " IN ("
                + joinIds(rowIds)
                + ") ORDER BY " + COLUMN_TIMESTAMP + ";";
        return eventTypeStatement;
    }

    private String buildEventTypeClause(List<String> eventTypes)
    {
        StringBuilder eventTypesStatement = new StringBuilder();
        for(int i = 0; i < eventTypes.size(); ++i)
        {
            if(i != 0)
            {
                eventTypesStatement.append(" OR ");
            }
            // Builds clauses such as event_type='a' OR event_type='b'. An empty list gives 0,
            // which matches no row.
            eventTypesStatement.append(COLUMN_EVENT_TYPE).append("=").append(quote(eventTypes.get(i)));
        }
        return eventTypesStatement.length() > 0 ? eventTypesStatement.toString() : "0";
    }

    /**
     * Comma-separated with no trailing comma: ["5","9"] gives 5,9, a single id gives just that id,
     * and an empty list gives an empty string.
     */
    private String joinIds(List<String> rowIds)
    {
        StringBuilder idsBuilder = new StringBuilder();
        for(int i = 0; i < rowIds.size(); ++i)
        {
            idsBuilder.append(rowIds.get(i));
            if(i < rowIds.size() - 1)
            {
                idsBuilder.append(",");
            }
        }
        return idsBuilder.toString();
    }

    /**
     * Doubles single quotes for SQL. String.valueOf turns a null type into the text null, so it is
     * matched as the literal 'null'.
     */
    private String quote(String text)
    {
        return "'" + String.valueOf(text).replace("'", "''") + "'";
    }

    /**
     * ["a","b'c"] gives 'a','b''c'.
     */
    private String quoteAndJoinTypes(List<String> types)
    {
        StringBuilder eventTypes = new StringBuilder();
        for(int i = 0; i < types.size(); ++i)
        {
            eventTypes.append("'").append(String.valueOf(types.get(i)).replace("'", "''")).append("'");
            if(i < types.size() - 1)
            {
                eventTypes.append(",");
            }
        }
        return eventTypes.toString();
    }

    /**
     * ["x","y"] gives DELETE FROM events WHERE event_type IN ('x','y');
     */
    private String buildDeleteByTypeSql(List<String> types)
    {
        String eventTypesStatement = quoteAndJoinTypes(types);

        String deleteStatement = "DELETE "
                + "FROM " + TABLE_NAME + " "
                + "WHERE " + COLUMN_EVENT_TYPE + " IN (" + eventTypesStatement + ");";

        return deleteStatement;
    }

    /**
     * ["4","8"] gives DELETE FROM events WHERE _id IN (4,8);
     */
    private String buildDeleteByIdsSql(List<String> ids)
    {
        String deleteStatement = "DELETE "
                + "FROM " + TABLE_NAME + " "
                + "WHERE " + COLUMN_ID + " IN (" + joinIds(ids) + ");";

        return deleteStatement;
    }

    /**
     * Removes the deleteCount rows with the smallest timestamps, selected by ROWID, which is the
     * same value as _id.
     */
    String buildTrimByTimeSql(long deleteCount)
    {
        String selectStatement = "SELECT ROWID "
                + "FROM " + TABLE_NAME + " "
                + "ORDER BY " + COLUMN_TIMESTAMP + " ASC "
                + "LIMIT " + deleteCount;

        String deleteStatement = "DELETE "
                + "FROM " + TABLE_NAME + " "
                + "WHERE ROWID IN (" + selectStatement + ");";
        return deleteStatement;
    }

    // Rows of types in no priority group are deleted first, then rows of the groups with the highest index
    String buildDeleteOverflowSql(long deleteCount)
    {
        // Groups [["a"],["b","c"]] give ORDER BY CASE WHEN event_type='a' THEN 0 WHEN
        // event_type='b' OR event_type='c' THEN 1 ELSE 2 END DESC. SQL leaves the order among rows
        // of the same rank unspecified.
        StringBuilder caseStatement = new StringBuilder("SELECT ROWID FROM ").append(TABLE_NAME).append(" ORDER BY CASE");
        for(int i = 0; i < priorityGroups.size(); ++i)
        {
            caseStatement.append(" WHEN ").append(buildEventTypeClause(priorityGroups.get(i))).append(" THEN ").append(i);
        }
        caseStatement.append(" ELSE ").append(priorityGroups.size()).append(" END DESC LIMIT ").append(deleteCount);

        String deleteStatement = "DELETE "
                + "FROM " + TABLE_NAME + " "
                + "WHERE ROWID IN (" + caseStatement + ");";
        return deleteStatement;
    }

    /**
     * Takes effect on the next clearRecords; null or empty switches trimming to timestamp order.
     */
    void setPriorityGroups(List<List<String>> priorityGroups)
    {
        this.priorityGroups = priorityGroups;
    }

    /**
     * No _id is set, so SQLite assigns one. serializeValues may throw GeneralSecurityException in
     * a subclass, which insertRow catches.
     */
    private ContentValues toContentValues(EventEntry event) throws GeneralSecurityException
    {
        ContentValues eventContent = new ContentValues();
        eventContent.put(COLUMN_TIMESTAMP, event.getTimestamp());
        eventContent.put(COLUMN_EVENT_TYPE, event.getEventType());
        eventContent.put(COLUMN_EVENT_VALUES_TEXT, serializeValues(event.getValues()));
        return eventContent;
    }

    /*
     * Private Methods
     * ************************************************************************
     */

    /**
     * @param event Event to write to the database.
     * @return true, if write was successfull, false otherwise.
     */
    private boolean insertRow(EventEntry event)
    {
        // Succeeds only when the insert returns a positive row id; AUTOINCREMENT ids start at 1.
        try
        {
            DatabaseHelper db = databaseManager.acquire();
            if(db == null)
            {
                return false;
            }

            long status = db.insert(EventStore.TABLE_NAME, toContentValues(event));
            databaseManager.release();
            return status > 0;
        }
        catch(Throwable throwable)
        {
            databaseManager.resetDatabase(throwable); // throwable should be delivered to the error handler
        }

        return false;
    }

    /**
     * Missing columns fall back to defaults: a null type, timestamp 0 and rowId -1. The cursor is
     * closed in finally on every path, and null is returned after a reset when reading fails.
     */
    private List<EventEntry> readEvents(Cursor rows)
    {
        int timestampIndex = -1;
        int valuesIndex = -1;
        int eventTypeIndex = -1;
        int rowIdIndex = -1;
        int byteSizeIndex = -1;

        List<EventEntry> events = new ArrayList<>();

        try
        {
            if(rows != null)
            {
                timestampIndex = rows.getColumnIndex(EventStore.COLUMN_TIMESTAMP);
                valuesIndex = rows.getColumnIndex(EventStore.COLUMN_EVENT_VALUES_TEXT);
                eventTypeIndex = rows.getColumnIndex(EventStore.COLUMN_EVENT_TYPE);
                rowIdIndex = rows.getColumnIndex(EventStore.COLUMN_ID);
                byteSizeIndex = rows.getColumnIndex(EventStore.COLUMN_BYTE_SIZE);

                while(rows.moveToNext())
                {
                    String eventType = (eventTypeIndex > -1) ? rows.getString(eventTypeIndex) : null;
                    long timestamp = (timestampIndex > -1) ? rows.getLong(timestampIndex) : 0;
                    String eventValues = readColumnAsString(valuesIndex, rows);
                    int rowId = (rowIdIndex > -1) ? rows.getInt(rowIdIndex) : -1;
                    // When values are present, the size is the character length of the text as
                    // read back (decrypted in the subclass); for example {"a":1} gives 7.
                    int byteSize = (byteSizeIndex > -1) && eventValues == null ? rows.getInt(byteSizeIndex) : eventValues.length();

                    JSONObject json;
                    if(eventValues != null)
                    {
                        // Text that is not valid JSON throws JSONException, which goes to
                        // resetDatabase below.
                        json = new JSONObject(eventValues);
                    }
                    else
                    {
                        json = null;
                    }
                    events.add(new EventEntry.EventEntryBuilder()
                            .setTimestamp(timestamp)
                            .setValues(json)
                            .setEventType(eventType)
                            .setRowId(rowId)
                            .setBinarySize(byteSize)
                            .build());
                }
            }

            return events;
        }
        catch(Throwable throwable)
        {
            databaseManager.resetDatabase(throwable); // throwable should be delivered to the error handler
        }

        finally
        {
            if(rows != null)
            {
                rows.close();
            }
        }

        return null;
    }

    /**
     * Returns the stored text unchanged; subclasses override this to decode it.
     */
    protected String readColumnAsString(int columnIndex, Cursor rows) throws GeneralSecurityException
    {
        String text = null;
        if(columnIndex > -1)
        {
            text = rows.getString(columnIndex);
        }
        return text;
    }

    /**
     * The counterpart of readColumnAsString: whatever this produces must be readable back by it.
     */
    protected String serializeValues(JSONObject event) throws GeneralSecurityException
    {
        return event.toString();
    }

    /**
     * Rows with a negative id or size are skipped. Ids are returned as decimal strings, ready for
     * removeRecords or getRecordsByKeys.
     */
    private List<EventSizeInfo> readSizeInfo(Cursor rows)
    {
        int rowIdIndex = -1;
        int byteSizeIndex = -1;

        List<EventSizeInfo> events = new ArrayList<>();

        try
        {
            if(rows != null)
            {
                rowIdIndex = rows.getColumnIndex(EventStore.COLUMN_ID);
                byteSizeIndex = rows.getColumnIndex(EventStore.COLUMN_BYTE_SIZE);

                while(rows.moveToNext())
                {
                    int rowId = (rowIdIndex > -1) ? rows.getInt(rowIdIndex) : -1;
                    int byteSize = (byteSizeIndex > -1) ? rows.getInt(byteSizeIndex) : -1;

                    if(rowId >= 0 && byteSize >= 0)
                    {
                        events.add(new EventSizeInfo(Integer.toString(rowId), byteSize));
                    }
                }
            }

            return events;
        }
        catch(Throwable throwable)
        {
            databaseManager.resetDatabase(throwable); // throwable should be delivered to the error handler
        }

        finally
        {
            if(rows != null)
            {
                rows.close();
            }
        }

        return null;
    }

    /**
     * Reuses onCreate, so the new table matches CREATE_TABLE_SQL.
     */
    private void dropAndRecreate(DatabaseHelper db)
    {
        try
        {
            db.execSql(DROP_TABLE_SQL);
            onCreate(db);
        }
        catch(Throwable throwable)
        {
            databaseManager.resetDatabase(throwable); // throwable should be delivered to the error handler
        }
    }

    /**
     * Failures while deleting reset the database rather than propagating to addRecords.
     */
    private void clearAll()
    {
        try
        {
            deleteAllRows();
        }
        catch(Throwable throwable)
        {
            databaseManager.resetDatabase(throwable); // throwable should be delivered to the error handler
        }
    }

    /**
     * Returns null when acquire fails; readEvents treats a null cursor as no rows and returns an
     * empty list.
     */
    private Cursor queryAllEvents()
    {
        DatabaseHelper db = databaseManager.acquire();
        if(db == null)
        {
            return null;
        }

        // Released before the cursor is read. getRecords, like the other readers, holds its own
        // acquire until reading ends, so the count does not drop to 0 while the cursor is in use.
        Cursor rows = db.queryAll(EventStore.TABLE_NAME);
        databaseManager.release();
        return rows;
    }

    /**
     * Like queryAllEvents, this releases before the cursor is read, so getSummaries holds its own
     * acquire across the read.
     */
    private Cursor querySizeRows()
    {
        DatabaseHelper db = databaseManager.acquire();
        if(db == null)
        {
            return null;
        }

        Cursor rows = db.rawQuery(buildSizeSql());
        databaseManager.release();

        return rows;
    }

    private Cursor queryEventsByIds(List<String> rowIds)
    {
        DatabaseHelper db = databaseManager.acquire();
        if(db == null)
        {
            return null;
        }

        Cursor rows = db.rawQuery(buildSelectByIdsSql(rowIds));
        databaseManager.release();
        return rows;
    }

    /**
     * Includes the timestamp only for ordering; byte_size is the alias readSizeInfo looks up.
     */
    String buildSizeSql()
    {
        return "SELECT " + COLUMN_TIMESTAMP + ", " + COLUMN_ID + ", " + "length(" + COLUMN_EVENT_VALUES_TEXT + ")" + " as " + COLUMN_BYTE_SIZE
                + " from " + TABLE_NAME + " ORDER BY " + COLUMN_TIMESTAMP + ";";
    }

    /**
     * A DELETE without WHERE keeps the AUTOINCREMENT counter, so ids continue after the removed
     * rows.
     */
    String buildDeleteAllSql()
    {
        return "DELETE FROM " + EventStore.TABLE_NAME + ";";
    }

    /**
     * Called from addRecords through clearAll while addRecords still holds its acquire, so the
     * count goes to 2 here and back to 1 afterwards.
     */
    private void deleteAllRows()
    {
        DatabaseHelper db = databaseManager.acquire();
        if(db != null)
        {
            db.execSql(buildDeleteAllSql());
        }
        databaseManager.release();
    }

    /**
     * Returns -1 when acquire returns null or counting fails.
     */
    private long getEventCount()
    {
        try
        {
            DatabaseHelper db = databaseManager.acquire();
            if(db == null)
            {
                return -1;
            }
            long count = db.countEntries(TABLE_NAME);
            databaseManager.release();
            return count;
        }
        catch(Throwable throwable)
        {
            databaseManager.resetDatabase(throwable); // throwable should be delivered to the error handler
        }

        return -1;
    }

    /**
     * Errors are swallowed so statistics never stop the callback; fields not reached stay unset in
     * the builder.
     */
    private void fillEventStats(StorageInfo.Builder statsBuilder)
    {
        try
        {
            DatabaseHelper db = databaseManager.acquire();
            if(db == null)
            {
                return;
            }

            statsBuilder.setEntriesAfter(db.countEntries(EventStore.TABLE_NAME))
                    .setSizeAfter(db.getDatabaseSize());
            databaseManager.release();
        }
        catch(Throwable ignored) {}
    }

    /**
     * Called before trimming, so these values describe the table before any deletion.
     */
    private void fillDatabaseStats(StorageInfo.Builder statsBuilder)
    {
        try
        {
            DatabaseHelper db = databaseManager.acquire();
            if(db == null)
            {
                return;
            }

            statsBuilder.setContext(db.getDatabaseName())
                    .setStorageVersion(db.getVersion())
                    .setEntriesBefore(db.countEntries(EventStore.TABLE_NAME))
                    .setSizeBefore(db.getDatabaseSize());
            databaseManager.release();
        }
        catch(Throwable ignored) {}
    }

    /**
     * The limits default to 0. Then indexOfRecord returns 2 after any successful insert, and
     * clearRecords trims whenever a row exists.
     */
    public static class EventStoreBuilder
    {
        private int maxEventCount;
        private long maxByteSize;
        private List<List<String>> priorityGroups;
        private DatabaseManager databaseManager;
        private OperationCallback callback;


        public EventStoreBuilder(){}

        public EventStoreBuilder setMaxEventCount(int maxEventCount)
        {
            this.maxEventCount = maxEventCount;
            return this;
        }

        public EventStoreBuilder setMaxByteSize(long maxByteSize)
        {
            this.maxByteSize = maxByteSize;
            return this;
        }

        public EventStoreBuilder setPriorityGroups(List<List<String>> priorityGroups)
        {
            this.priorityGroups = priorityGroups;
            return this;
        }

        public EventStoreBuilder setDatabaseManager(DatabaseManager databaseManager)
        {
            this.databaseManager = databaseManager;
            return this;
        }

        public EventStoreBuilder setCallback(OperationCallback callback)
        {
            this.callback = callback;
            return this;
        }

        public EventStore build()
        {
            return new EventStore(this);
        }
    }

    /**
     * Called synchronously on the thread running clearRecords, while the store's lock is held.
     */
    public interface OperationCallback
    {

        void onResult(StorageInfo storageInfo);
    }
}
