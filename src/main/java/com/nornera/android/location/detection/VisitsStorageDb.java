/*
 * Stores visit-detection data in three SQLite tables picked by integer codes: 1 for fingerprints,
 * 2 for pipeline and 4 for states. It turns VisitsStorageDbEntry objects into rows and rows back
 * into entries. Each access borrows a DatabaseHelper from the DatabaseManager with acquire, gives
 * it back with release, and passes a caught Throwable to resetDatabase instead of throwing it.
 * Writes go through saveEntry or saveEntries, which wipe every table once the reported size
 * reaches 80% of maxSize, then insert (pipeline, states) or upsert (fingerprints) and report a
 * status code from evaluateOverflow. A fingerprint row holds four flag columns, so it can be
 * marked for several types and is deleted once clearFlag has nulled its last flag.
 */
package com.nornera.android.location.detection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.DatabaseHelper;
import com.nornera.android.core.private_.DatabaseListener;
import com.nornera.android.core.private_.DatabaseManager;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persistence helper for the visits detection subsystem built on top of {@link DatabaseHelper}.
 * It holds the SQL statements for fingerprints, pipeline checkpoints and states, and checks the
 * configured size and row limits after each write.
 */
public class VisitsStorageDb implements DatabaseListener
{

    private static final String logTag = Logger.getTag(VisitsStorageDb.class);

    /**
     * Row count of the fingerprints table at which a successful fingerprint write reports code 2;
     * the row is still kept.
     */
    private final int fingerprintLimit;

    /**
     * Row count of the pipeline table at which a successful pipeline write reports code 3.
     */
    private final int pipelineLimit;

    /**
     * Row count of the states table at which a successful states write reports code 6.
     */
    private final int statesLimit;

    /**
     * Database size at which a write makes evaluateOverflow wipe all tables; 80% of it is the
     * level at which the next save wipes them before writing.
     */
    private final long maxSize;

    private final DatabaseManager helper;

    /**
     * Copies the builder's values once, so later builder changes have no effect, and registers
     * this object as the manager's DatabaseListener so the schema callbacks below reach it.
     */
    VisitsStorageDb(VisitsStorageDbBuilder builder)
    {
        AppContext.setContext(builder.context);
        fingerprintLimit = builder.fingerprintLimit;
        pipelineLimit = builder.pipelineLimit;
        statesLimit = builder.statesLimit;
        maxSize = builder.maxSize;
        helper = builder.helper;
        helper.registerListener(this);
    }

    /**
     * Maps the table codes 1, 2 and 4 to their table names; any other code, including 3, gives
     * null.
     */
    public static String getTableName(int table)
    {
        switch (table)
        {
            case 1:
                return "fingerprints";
            case 2:
                return "pipeline";
            case 4:
                return "states";
        }
        return null;
    }

    /**
     * Example: maxSize 1000 gives 800, and the cast drops any fraction, so maxSize 1001 gives 800
     * rather than 800.8.
     */
    private long getCleanupThreshold()
    {
        return (long) (maxSize * 0.8D);
    }

    /**
     * If getSize fails it returns -1, which stays below the threshold for any positive maxSize, so
     * a failed size check never triggers the wipe.
     */
    private boolean isThresholdReached()
    {
        return getSize() >= getCleanupThreshold();
    }

    /**
     * Retrieves every entry associated with the provided {@code table}.
     *
     * @param table storage table reference.
     * @return cursor with all rows or {@code null} on failure.
     */
    private Cursor queryTable(int table)
    {
        try
        {
            DatabaseHelper db = helper.acquire();
            if (db != null)
            {
                // The handle is released before the caller reads the cursor; getEntries keeps its
                // own acquire around the whole read for that reason.
                Cursor cursor = db.queryAll(getTableName(table));
                helper.release();
                return cursor;
            }
        }
        catch (Throwable fatal)
        {
            // Any failure resets the database through the manager, and the caller then gets null,
            // which parseEntries turns into a null list.
            helper.resetDatabase(fatal);
        }
        return null;
    }

    private Cursor queryFlaggedTable(int table)
    {
        try
        {
            DatabaseHelper db = helper.acquire();
            if (db != null)
            {
                // The int passed here is a fingerprint flag type, not a table code, so the SQL
                // always targets the fingerprints table.
                Cursor cursor = db.rawQuery(buildFlaggedSelectSql(table));
                helper.release();
                return cursor;
            }
        }
        catch (Throwable fatal)
        {
            helper.resetDatabase(fatal);
        }
        return null;
    }

    @Override
    public synchronized void onCreate(DatabaseHelper db)
    {
        try
        {
            // The four flag columns start NULL on a new row; toContentValues sets one of them to 1
            // per write, and buildDeleteEmptySql removes a row once all four are NULL again.
            db.execSql("CREATE TABLE fingerprints(fingerprint_id TEXT PRIMARY KEY, fingerprint TEXT, "
                + "visit_event_type BOOLEAN, previous_state_type BOOLEAN, current_state_type BOOLEAN, "
                + "last_visit_type BOOLEAN);");
            // current_state is an INTEGER column, read back with getInt; pending_event holds JSON
            // text.
            db.execSql("CREATE TABLE pipeline(pipeline_id TEXT PRIMARY KEY, current_state INTEGER, pending_event TEXT);");
            db.execSql("CREATE TABLE states(state_id TEXT PRIMARY KEY, state TEXT, state_order TEXT);");
        }
        catch (Throwable fatal)
        {
            helper.resetDatabase(fatal);
        }
    }

    /**
     * A version step in either direction drops and recreates the tables, so stored rows are
     * discarded rather than migrated.
     */
    @Override
    public void onDowngrade(DatabaseHelper db, int oldVersion, int newVersion)
    {
        recreateTables(db);
    }

    public synchronized List<VisitsStorageDbEntry> getEntries(int table)
    {
        // Held until reading ends, so the count does not drop to 0 while the cursor is in use.
        helper.acquire();
        try
        {
            return parseEntries(table, queryTable(table));
        }
        finally
        {
            helper.release();
        }
    }

    /**
     * Returns flagged fingerprint rows depending on the provided {@code type}.
     *
     * @param type fingerprint type column flag.
     * @return list of flagged entries.
     */
    public synchronized List<VisitsStorageDbEntry> getFlaggedEntries(int type)
    {
        // The type parameter selects a flag column, not a table. The rows always come from
        // fingerprints, so they are parsed as table 1.
        // Held until reading ends, so the count does not drop to 0 while the cursor is in use.
        helper.acquire();
        try
        {
            return parseEntries(1, queryFlaggedTable(type));
        }
        finally
        {
            helper.release();
        }
    }

    /**
     * Example: type 3 gives "SELECT * FROM fingerprints WHERE current_state_type=1;".
     */
    String buildFlaggedSelectSql(int type)
    {
        return String.format("SELECT * FROM fingerprints WHERE %s=1;", getFlagColumn(type));
    }

    String buildClearFlagSql(int type)
    {
        // Setting the column to NULL rather than 0 matters, because the delete that follows only
        // removes rows whose four flags are all NULL.
        return String.format("UPDATE fingerprints SET %s = NULL;", getFlagColumn(type));
    }

    private Cursor queryByKey(int table, String key)
    {
        try
        {
            DatabaseHelper db = helper.acquire();
            if (db != null)
            {
                // Selects by the table's key column, so at most one row is expected; getEntry
                // takes only the first.
                Cursor cursor = db.rawQuery(buildIdQuerySql(table, key));
                helper.release();
                return cursor;
            }
        }
        catch (Throwable fatal)
        {
            helper.resetDatabase(fatal);
        }
        return null;
    }

    private Cursor queryByKeyAndType(int table, String type)
    {
        try
        {
            DatabaseHelper db = helper.acquire();
            if (db != null)
            {
                // Selects on the table's order column rather than its key; only table 4 maps to
                // one, state_order.
                String sql = buildKeyQuerySql(table, type);
                if (sql != null)
                {
                    Cursor cursor = db.rawQuery(sql);
                    helper.release();
                    return cursor;
                }
            }
        }
        catch (Throwable fatal)
        {
            helper.resetDatabase(fatal);
        }
        return null;
    }

    /**
     * Clears the flag column for the specified {@code type} and removes rows without any flag.
     *
     * @param type fingerprint type column flag to clear.
     */
    public synchronized void clearFlag(int type)
    {
        String clearSql = buildClearFlagSql(type);
        String deleteEmptySql = buildDeleteEmptySql();
        DatabaseHelper db = helper.acquire();
        if (db != null)
        {
            try
            {
                // The clear must run before the delete, so that a row whose only flag was this
                // type has no flags left and is removed in the same call.
                db.execSql(clearSql);
                db.execSql(deleteEmptySql);
                helper.release();
            }
            catch (Throwable fatal)
            {
                helper.resetDatabase(fatal);
            }
        }
    }

    /**
     * A missing column gives a null field instead of an error; state_id and state_order are read
     * directly, while state goes through readColumn so an overriding subclass sees it.
     */
    private List<VisitsStorageDbEntry> parseStates(Cursor cursor)
        throws GeneralSecurityException, JSONException
    {
        List<VisitsStorageDbEntry> list = new ArrayList<>();
        int idIndex = cursor.getColumnIndex("state_id");
        int stateIndex = cursor.getColumnIndex("state");
        int orderIndex = cursor.getColumnIndex("state_order");

        while (cursor.moveToNext())
        {
            String id = idIndex > -1 ? cursor.getString(idIndex) : null;
            String stateJson = readColumn(stateIndex, cursor);
            String order = orderIndex > -1 ? cursor.getString(orderIndex) : null;
            // A stored text that is not valid JSON throws JSONException, which parseEntries
            // catches and answers with a database reset and a null list.
            JSONObject state = stateJson != null ? new JSONObject(stateJson) : null;
            list.add(new VisitsStorageDbEntry.VisitsStorageDbEntryBuilder().setId(id).setStateJson(state)
                .setStateOrder(order).setType(4).build());
        }
        return list;
    }

    /**
     * Empties the three tables but keeps their schema, unlike recreateTables, which drops and
     * rebuilds them.
     */
    private void deleteAllRows()
    {
        DatabaseHelper db = helper.acquire();
        if (db != null)
        {
            try
            {
                db.execSql("DELETE FROM fingerprints;");
                db.execSql("DELETE FROM pipeline;");
                db.execSql("DELETE FROM states;");
            }
            catch (Throwable fatal)
            {
                helper.resetDatabase(fatal);
            }
        }
        helper.release();
    }

    @Override
    public void onUpgrade(DatabaseHelper db, int oldVersion, int newVersion)
    {
        recreateTables(db);
    }

    /**
     * Flow: wipe everything if the size is at 80% of maxSize, write the entry into the table given
     * by its own type, then turn the outcome into a status code; 0 means stored with no limit
     * reached.
     */
    public synchronized int saveEntry(VisitsStorageDbEntry entry)
    {
        if (isThresholdReached())
        {
            deleteAllRows();
        }
        int type = entry.getType();
        // Fingerprints are upserted so a second write with the same id adds a flag to the existing
        // row; other types use a plain insert.
        boolean result = type != 1 ? insertRow(entry) : upsertFingerprint(entry);
        return evaluateOverflow(result, type);
    }

    /**
     * An entry with a type other than 1, 2 or 4 yields empty values; a failure during
     * serialization resets the database and yields null.
     */
    private ContentValues toContentValues(VisitsStorageDbEntry entry)
    {
        ContentValues cv = new ContentValues();
        try
        {
            int type = entry.getType();
            switch (type)
            {
                case 1:
                    cv.put("fingerprint_id", entry.getId());
                    String fp = serializeJson(entry.getFingerprintJson());
                    cv.put("fingerprint", fp);
                    // Marks the row for the entry's fingerprint type only; the column comes from
                    // getFlagColumn, so fingerprintType must be 1 to 4.
                    cv.put(getFlagColumn(entry.getFingerprintType()), 1);
                    break;
                case 2:
                    cv.put("pipeline_id", entry.getId());
                    cv.put("current_state", entry.getCurrentState());
                    String st = serializeJson(entry.getPendingEventJson());
                    cv.put("pending_event", st);
                    break;
                case 4:
                    cv.put("state_id", entry.getId());
                    String state = serializeJson(entry.getStateJson());
                    cv.put("state", state);
                    cv.put("state_order", entry.getStateOrder());
                    break;
            }
            return cv;
        }
        catch (Throwable fatal)
        {
            helper.resetDatabase(fatal);
            return null;
        }
    }

    /**
     * Uses no acquire of its own, unlike getEntries; the helper is acquired and released inside
     * queryByKeyAndType.
     */
    public synchronized List<VisitsStorageDbEntry> getEntriesByKey(int table, String type)
    {
        return parseEntries(table, queryByKeyAndType(table, type));
    }

    public synchronized int saveEntries(int table, List<VisitsStorageDbEntry> entries)
    {
        if (isThresholdReached())
        {
            deleteAllRows();
        }
        // The table argument, not each entry's type, picks insert or upsert and the limit checked
        // afterwards; insertAllInTransaction still takes each row's table name from the entry's
        // own type.
        boolean result = table != 1
            ? insertAllInTransaction(entries)
            : upsertAllInTransaction(entries);
        return evaluateOverflow(result, table);
    }

    /**
     * Closes the cursor in every case, parses according to the table code, and returns null for a
     * null cursor, an unknown code or a parse failure.
     */
    private List<VisitsStorageDbEntry> parseEntries(int table, Cursor cursor)
    {
        if (cursor != null)
        {
            try
            {
                switch (table)
                {
                    case 1:
                        return parseFingerprints(cursor);

                    case 2:
                        return parsePipeline(cursor);

                    case 4:
                        return parseStates(cursor);
                }
            }
            catch (Throwable fatal)
            {
                helper.resetDatabase(fatal);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        return null;
    }

    public synchronized void clearTable(int table)
    {
        try
        {
            // An unknown table code gives null SQL, and the failure that follows goes to
            // resetDatabase.
            String sql = buildClearSql(table);
            DatabaseHelper db = helper.acquire();
            if (db != null)
            {
                db.execSql(sql);
            }
            helper.release();
        }
        catch (Throwable fatal)
        {
            helper.resetDatabase(fatal);
        }
    }

    /**
     * Inserts or updates a fingerprint entry.
     *
     * @param entry fingerprint row payload.
     * @return {@code true} when written or updated.
     */
    private boolean upsertFingerprint(VisitsStorageDbEntry entry)
    {
        boolean result = false;
        DatabaseHelper db = helper.acquire();
        if (db != null)
        {
            try
            {
                // True only when upsertRow returns a positive value, so a row that is found by the
                // existence check but not updated counts as a failure.
                result = upsertRow(db, entry) > 0;
                helper.release();
            }
            catch (Throwable fatal)
            {
                helper.resetDatabase(fatal);
            }
        }
        return result;
    }

    public synchronized void clear()
    {
        try
        {
            // Wraps deleteAllRows, which already catches SQL failures itself, so this catch only
            // sees failures outside those statements.
            deleteAllRows();
        }
        catch (Throwable fatal)
        {
            helper.resetDatabase(fatal);
        }
    }

    private List<VisitsStorageDbEntry> parsePipeline(Cursor cursor)
        throws GeneralSecurityException, JSONException
    {
        List<VisitsStorageDbEntry> list = new ArrayList<>();
        int idIndex = cursor.getColumnIndex("pipeline_id");
        int stateIndex = cursor.getColumnIndex("current_state");
        int eventIndex = cursor.getColumnIndex("pending_event");

        while (cursor.moveToNext())
        {
            String id = idIndex > -1 ? cursor.getString(idIndex) : null;
            // A missing current_state column gives -1, not 0, so callers can tell it apart from a
            // stored state 0.
            int state = stateIndex > -1 ? cursor.getInt(stateIndex) : -1;
            String eventJson = readColumn(eventIndex, cursor);
            JSONObject event = eventJson != null ? new JSONObject(eventJson) : null;
            list.add(new VisitsStorageDbEntry.VisitsStorageDbEntryBuilder().setId(id)
                .setType(2).setCurrentState(state).setPendingEventJson(event).build());
        }
        return list;
    }

    String buildKeyQuerySql(int table, String type)
    {
        // Example: table 4 and key a"b give SELECT * FROM states WHERE state_order="a""b"; the
        // escaped quote keeps the value inside the literal.
        return String.format(
            "SELECT * FROM %s WHERE %s=\"%s\";", getTableName(table), getOrderColumn(table), escapeSqlValue(type));
    }

    String buildIdQuerySql(int table, String id)
    {
        return String.format(
            "SELECT * FROM %s WHERE %s=\"%s\";", getTableName(table), getKeyColumn(table), escapeSqlValue(id));
    }

    /**
     * Returns the first parsed row, or null when no row matches or the query or parse fails.
     */
    public synchronized VisitsStorageDbEntry getEntry(int table, String id)
    {
        List<VisitsStorageDbEntry> entries = parseEntries(table, queryByKey(table, id));
        return entries != null && !entries.isEmpty() ? entries.get(0) : null;
    }

    /**
     * Only the id and the fingerprint JSON are read back; the flag columns are not, so returned
     * entries carry fingerprintType 0.
     */
    private List<VisitsStorageDbEntry> parseFingerprints(Cursor cursor)
        throws GeneralSecurityException, JSONException
    {
        List<VisitsStorageDbEntry> list = new ArrayList<>();
        int idIndex = cursor.getColumnIndex("fingerprint_id");
        int personIndex = cursor.getColumnIndex("fingerprint");

        while (cursor.moveToNext())
        {
            String id = idIndex > -1 ? cursor.getString(idIndex) : null;
            String fingerprintJson = readColumn(personIndex, cursor);
            JSONObject fingerprint = fingerprintJson != null ? new JSONObject(fingerprintJson) : null;
            list.add(
                new VisitsStorageDbEntry.VisitsStorageDbEntryBuilder().setId(id).setFingerprintJson(fingerprint)
                    .setType(1).build());
        }
        return list;
    }

    /**
     * Inserts a single row.
     *
     * @param entry row payload to insert.
     * @return {@code true} when the insert succeeds.
     */
    private boolean insertRow(VisitsStorageDbEntry entry)
    {
        boolean result = false;
        DatabaseHelper db = helper.acquire();
        if (db != null)
        {
            try
            {
                ContentValues cv = toContentValues(entry);
                result = db.insert(getTableName(entry.getType()), cv) > 0;
                helper.release();
            }
            catch (Throwable fatal)
            {
                helper.resetDatabase(fatal);
            }
        }
        return result;
    }

    /**
     * Inserts a list of entries as a single transaction.
     *
     * @param entries rows to insert.
     * @return {@code true} when all rows are inserted.
     */
    private boolean insertAllInTransaction(List<VisitsStorageDbEntry> entries)
    {
        // Starts as true and is ANDed per row, so an empty list reports success and one failed
        // insert makes the whole call report false.
        boolean result = true;
        DatabaseHelper db = helper.acquire();
        if (db != null)
        {
            db.beginTransaction();
            try
            {
                for (VisitsStorageDbEntry entry : entries)
                {
                    ContentValues cv = toContentValues(entry);
                    result &= db.insert(getTableName(entry.getType()), cv) > 0;
                }
                // Reached even when some inserts returned a non-positive id, so those rows are
                // skipped while the others are committed; only a thrown failure rolls the batch
                // back.
                db.markTransactionSuccessful();
            }
            catch (Throwable fatal)
            {
                helper.resetDatabase(fatal);
                result = false;
            }
            finally
            {
                // Runs on both paths so the transaction is always ended and the helper released
                // before the result is returned.
                db.endTransaction();
                helper.release();
            }
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * Upserts a list of fingerprint entries within a single transaction.
     *
     * @param entries rows to upsert.
     * @return {@code true} when all rows succeed.
     */
    private boolean upsertAllInTransaction(List<VisitsStorageDbEntry> entries)
    {
        boolean result = true;
        DatabaseHelper db = helper.acquire();
        if (db != null)
        {
            db.beginTransaction();
            try
            {
                for (VisitsStorageDbEntry entry : entries)
                {
                    // Each row is upserted through the same transaction handle, so rows written
                    // earlier in the batch are visible to later existence checks.
                    result &= upsertRow(db, entry) > 0;
                }
                db.markTransactionSuccessful();
            }
            catch (Throwable fatal)
            {
                helper.resetDatabase(fatal);
                result = false;
            }
            finally
            {
                db.endTransaction();
                helper.release();
            }
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * Codes: 5 write failed, 1 size reached maxSize and all tables were wiped, 2, 3 and 6 the
     * fingerprint, pipeline and states row limits, 0 no limit reached. The size check comes first,
     * so a wipe hides a row-limit result.
     */
    private int evaluateOverflow(boolean inserted, int type)
    {
        if (!inserted)
        {
            return 5;
        }
        long size = getSize();
        if (size >= maxSize)
        {
            // After this wipe the just-written row is gone too, so code 1 means the data was not
            // kept.
            clear();
            return 1;
        }
        // countRows returns -1 on failure, which is below any limit of 0 or more, so a failed
        // count reports 0.
        if (type == 1
            && countRows(getTableName(type)) >= fingerprintLimit)
        {
            return 2;
        }
        if (type == 2 && countRows(getTableName(type)) >= pipelineLimit)
        {
            return 3;
        }
        if (type == 4 && countRows(getTableName(type)) >= statesLimit)
        {
            return 6;
        }
        return 0;
    }

    private void recreateTables(DatabaseHelper db)
    {
        try
        {
            db.execSql("DROP TABLE IF EXISTS fingerprints");
            db.execSql("DROP TABLE IF EXISTS pipeline");
            db.execSql("DROP TABLE IF EXISTS states");
            // Also drops a buffer table that onCreate does not create again.
            db.execSql("DROP TABLE IF EXISTS buffer");
            onCreate(db);
        }
        catch (Throwable fatal)
        {
            helper.resetDatabase(fatal);
        }
    }

    /**
     * Upserts a row inside a supplied database handle.
     *
     * @param db database handle to use.
     * @param entry row payload to persist.
     * @return result of the update or insert, or -1 when the existence check yields no row.
     */
    private long upsertRow(DatabaseHelper db, VisitsStorageDbEntry entry)
    {
        // Builds the values before the existence check, so both the update and the insert write
        // the same columns.
        long result = -1;
        ContentValues cv = toContentValues(entry);
        Cursor cursor = db.rawQuery(buildExistsSql(entry.getId()));
        try
        {
            if (cursor != null && cursor.moveToFirst())
            {
                // SELECT EXISTS yields exactly one row holding 0 or 1; an empty or null cursor
                // leaves the result at -1.
                boolean exists = cursor.getInt(0) > 0;
                if (exists)
                {
                    // Only the columns present in the values are set, so the update adds this
                    // entry's flag and keeps flags set by earlier writes.
                    result = db.update(
                        "fingerprints", cv, "fingerprint_id=?",
                        new String[]{entry.getId()});
                }
                else
                {
                    result = db.insert("fingerprints", cv);
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the number of rows stored in the provided table.
     *
     * @param table table name.
     * @return number of entries or -1 on failure.
     */
    private long countRows(String table)
    {
        try
        {
            DatabaseHelper db = helper.acquire();
            if (db != null)
            {
                // A failed count returns -1 rather than 0, which evaluateOverflow treats as under
                // every limit.
                long size =  db.countEntries(table);
                helper.release();
                return size;
            }
        }
        catch (Throwable fatal)
        {
            helper.resetDatabase(fatal);
        }
        return -1;
    }

    /**
     * Returns the database size as reported by {@link DatabaseHelper}.
     *
     * @return database size or -1 on failure.
     */
    long getSize()
    {
        try
        {
            DatabaseHelper db = helper.acquire();
            if (db != null)
            {
                long size = db.getDatabaseSize();
                helper.release();
                return size;
            }
        }
        catch (Throwable fatal)
        {
            helper.resetDatabase(fatal);
        }
        return -1;
    }

    /**
     * Returns the fingerprint flag column for the provided type.
     *
     * @param type fingerprint type column flag.
     * @return column name or {@code null} when unknown.
     */
    private String getFlagColumn(int type)
    {
        switch (type)
        {
            case 1:
                return "visit_event_type";
            case 2:
                return "previous_state_type";
            case 3:
                return "current_state_type";
            case 4:
                return "last_visit_type";
            default:
                return null;
        }
    }

    /**
     * Only the states table has an order column; for tables 1 and 2 the null is formatted into the
     * SQL as the text null.
     */
    private Object getOrderColumn(int table)
    {
        switch (table)
        {
            case 1:
                return null;
            case 2:
                return null;
            case 4:
                return "state_order";
        }
        return null;
    }

    /**
     * Names the primary-key column of each table, matching the schema in onCreate.
     */
    private Object getKeyColumn(int table)
    {
        switch (table)
        {
            case 1:
                return "fingerprint_id";
            case 2:
                return "pipeline_id";
            case 4:
                return "state_id";
        }
        return null;
    }

    /**
     * Overridable hook around JSON conversion; it is declared to throw GeneralSecurityException.
     * This default returns null for a null JSON object.
     */
    protected String serializeJson(JSONObject json)
        throws GeneralSecurityException
    {
        return json != null ? json.toString() : null;
    }

    /**
     * The read-side hook paired with serializeJson: the JSON columns fingerprint, pending_event
     * and state pass through it, while id and order columns do not, so an override must undo
     * whatever serializeJson does.
     */
    protected String readColumn(int columnIndex, Cursor cursor)
        throws GeneralSecurityException
    {
        return columnIndex > -1 ? cursor.getString(columnIndex) : null;
    }

    /**
     * Builds the SQL checking whether a fingerprint with the given key exists.
     *
     * @param key fingerprint identifier.
     * @return SQL expression.
     */
    String buildExistsSql(String key)
    {
        // Example: key k1 gives SELECT EXISTS (SELECT * FROM fingerprints WHERE
        // fingerprint_id="k1");, which returns 1 when that row is present.
        return String.format(
            "SELECT EXISTS (SELECT * FROM %s WHERE %s=\"%s\");", "fingerprints",
            "fingerprint_id", escapeSqlValue(key));
    }

    /**
     * Escapes a value for use inside a double-quoted SQL literal.
     */
    private static String escapeSqlValue(String value)
    {
        // Doubles each double quote, so a"b becomes a""b. A null key becomes the text null, which
        // then matches an id stored as the string "null".
        return value == null ? "null" : value.replace("\"", "\"\"");
    }

    /**
     * Builds the SQL clause responsible for cleaning all rows lacking flags.
     *
     * @return SQL statement removing rows without any flag.
     */
    String buildDeleteEmptySql()
    {
        return "DELETE FROM fingerprints WHERE (visit_event_type IS NULL) AND (previous_state_type IS NULL) AND "
            + "(current_state_type IS NULL) AND (last_visit_type IS NULL);";
    }

    /**
     * Builds the SQL instruction used to wipe a specific storage table.
     *
     * @param table storage table reference.
     * @return SQL delete statement or {@code null} when unknown.
     */
    String buildClearSql(int table)
    {
        // Returns the same statements deleteAllRows runs, one table at a time, and null for any
        // other code.
        switch (table)
        {
            case 1:
                return "DELETE FROM fingerprints;";
            case 2:
                return "DELETE FROM pipeline;";
            case 4:
                return "DELETE FROM states;";
        }
        return null;
    }

    /**
     * Fields left unset stay 0 or null. With maxSize 0 every successful write reaches the size
     * limit and wipes the tables, and a limit of 0 makes each write of that type report its limit
     * code.
     */
    public static class VisitsStorageDbBuilder
    {

        private Context context;

        private int fingerprintLimit;

        private int pipelineLimit;

        private int statesLimit;

        private long maxSize;

        private DatabaseManager helper;

        public VisitsStorageDbBuilder setMaxSize(long maxSize)
        {
            this.maxSize = maxSize;
            return this;
        }

        public VisitsStorageDbBuilder setPipelineLimit(int pipelineLimit)
        {
            this.pipelineLimit = pipelineLimit;
            return this;
        }

        public VisitsStorageDbBuilder setStatesLimit(int statesLimit)
        {
            this.statesLimit = statesLimit;
            return this;
        }

        public VisitsStorageDbBuilder setFingerprintLimit(int fingerprintLimit)
        {
            this.fingerprintLimit = fingerprintLimit;
            return this;
        }

        /**
         * Each call creates a new instance, and that instance registers itself with the given
         * manager again.
         */
        public VisitsStorageDb build()
        {
            return new VisitsStorageDb(this);
        }

        public VisitsStorageDbBuilder setHelper(DatabaseManager helper)
        {
            this.helper = helper;
            return this;
        }

        public VisitsStorageDbBuilder setContext(Context context)
        {
            this.context = context;
            return this;
        }
    }
}
