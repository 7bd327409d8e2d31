/*
 * Persists geofences in a single SQLite table and reads them back, tagging each row with the name
 * of the listener that registered it. Operations acquire the database through getDatabase, run
 * their SQL and release it afterwards, and any throwable is routed to resetDatabase. After a
 * failure, reads return an empty collection or null instead of throwing. Lookups build IN lists
 * from values passed through escapeValues. readGeofences turns cursor rows into SdkGeofence
 * objects, and toContentValues does the reverse. Reads and writes run in methods synchronized on
 * the store, so calls on one instance do not interleave.
 */
package com.nornera.android.location.detection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.nornera.android.core.private_.DatabaseHelper;
import com.nornera.android.core.private_.DatabaseListener;
import com.nornera.android.core.private_.DatabaseManager;
import com.nornera.android.core.util.Lookup;
import com.nornera.android.core.util.ObjectCache;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.geofencing.GeofenceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GeofenceStore implements DatabaseListener {

  private static final boolean assertionsOff = true;

  /**
   * Table and column names shared by the schema in onCreate, the SQL strings, toContentValues and
   * readGeofences. Renaming one without a schema version change leaves existing tables with the
   * old names.
   */
  private static final String TABLE_NAME = "inloco_geofences";

  private static final String COLUMN_ID = "geofence_id";

  private static final String COLUMN_LATITUDE = "latitude";

  private static final String COLUMN_LONGITUDE = "longitude";

  private static final String COLUMN_RADIUS = "radius";

  private static final String COLUMN_EXPIRATION_DATE = "expiration_date";

  private static final String COLUMN_TRANSITION_TYPES = "transition_types";

  private static final String COLUMN_INITIAL_TRANSITIONS = "initial_trigger";

  private static final String COLUMN_MONITORED_TRANSITIONS = "monitored_transition";

  private static final String COLUMN_LOITERING_DELAY = "loitering_delay";

  private static final String COLUMN_RESPONSIVENESS_DELAY = "resp_delay";

  /**
   * Not a field of SdkGeofence: only saveGeofences writes it, getListenerName reads it, and
   * getGeofencesByListener filters on it.
   */
  private static final String COLUMN_LISTENER_NAME = "listener_name";

  /**
   * Manager that hands out the database. This store is registered with it as a DatabaseListener,
   * and resetDatabase is called on it whenever an operation throws.
   */
  DatabaseManager dbHelper;

  /**
   * Uses a fixed database name and schema version 1 with the full constructor below.
   */
  GeofenceStore(Context context, Thread.UncaughtExceptionHandler exceptionHandler) {
    this(context, "nornera_byyuif", 1, exceptionHandler);
  }

  /**
   * Groups ids by their stored listener name, running one getListenerName query per id. Ids with
   * no stored name, or whose lookup failed, are dropped. Example: ids [a, b, c], where a and b
   * were saved under L1 and c is not stored, give {L1: [a, b]}.
   */
  protected Map<String, Collection<String>> mapGeofenceIdsToListeners(Collection<String> ids) {
    Map<String, Collection<String>> gMap = new HashMap<>();
    for (String id : ids) {
      String listenerName = getListenerName(id);
      if (listenerName != null) {
        if (!gMap.containsKey(listenerName)) {
          gMap.put(listenerName, new ArrayList<String>());
        }
        gMap.get(listenerName).add(id);
      }
    }
    return gMap;
  }

  /**
   * Creates the table with an autoincrement _id key. geofence_id has no unique constraint, so
   * saving the same id twice stores two rows, and getListenerName then reads whichever row comes
   * first. A failure here resets the database through the manager.
   */
  @Override
  public synchronized void onCreate(DatabaseHelper helper) {
    try {
      helper.execSql("CREATE TABLE " + TABLE_NAME + "("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + COLUMN_ID + " TEXT, "
        + COLUMN_LATITUDE + " REAL, "
        + COLUMN_LONGITUDE + " REAL, "
        + COLUMN_RADIUS + " REAL, "
        + COLUMN_EXPIRATION_DATE + " INTEGER, "
        + COLUMN_TRANSITION_TYPES + " INTEGER, "
        + COLUMN_INITIAL_TRANSITIONS + " INTEGER, "
        + COLUMN_MONITORED_TRANSITIONS + " INTEGER, "
        + COLUMN_LOITERING_DELAY + " INTEGER, "
        + COLUMN_RESPONSIVENESS_DELAY + " INTEGER,"
        + COLUMN_LISTENER_NAME + " TEXT"
        + ");");
    } catch (Throwable t) {
      dbHelper.resetDatabase(t);
    }
  }

  /**
   * Any version change, down here or up below, drops the table and recreates it empty, so stored
   * geofences are discarded rather than migrated.
   */
  @Override
  public void onDowngrade(DatabaseHelper helper, int oldVersion, int newVersion) {
    try {
      String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
      helper.execSql(sql);
      onCreate(helper);
    } catch (Throwable t) {
      dbHelper.resetDatabase(t);
    }
  }

  /**
   * Same drop-and-recreate as onDowngrade.
   */
  @Override
  public void onUpgrade(DatabaseHelper helper, int oldVersion, int newVersion) {
    try {
      String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
      helper.execSql(sql);
      onCreate(helper);
    } catch (Throwable t) {
      dbHelper.resetDatabase(t);
    }
  }

  /**
   * Returns every stored row whose geofence_id is in ids, or an empty collection when none match
   * or the query fails.
   */
  public synchronized Collection<SdkGeofence> getGeofences(Collection<String> ids) {
    return queryGeofences(COLUMN_ID, ids);
  }

  /**
   * Inserts all geofences in one transaction, adding the listener name to each row because
   * toContentValues leaves it out. A throwable from any insert goes to resetDatabase before
   * markTransactionSuccessful is reached.
   */
  public synchronized void saveGeofences(Collection<SdkGeofence> geofences, String listenerName) {
    try {
      DatabaseHelper database = getDatabase();

      database.beginTransaction();
      for (SdkGeofence geofence : geofences) {
        ContentValues contentValues = toContentValues(geofence);
        contentValues.put(COLUMN_LISTENER_NAME, listenerName);
        database.insert(TABLE_NAME, contentValues);
      }
      database.markTransactionSuccessful();
      database.endTransaction();
      dbHelper.release();

    } catch (Throwable t) {
      dbHelper.resetDatabase(t);
    }
  }

  /**
   * Returns the geofences saved under this listener name, which GeofenceTracker passes as a
   * listener's scope class name; empty when there are none.
   */
  public synchronized Collection<SdkGeofence> getGeofencesByListener(String listenerName) {
    return queryGeofences(COLUMN_LISTENER_NAME, Collections.singletonList(listenerName));
  }

  /**
   * Builds the manager for the given name and version and registers this store as its listener, so
   * the table callbacks above run on this store.
   */
  GeofenceStore(
    Context context,
    String dbName,
    int dbVersion,
    Thread.UncaughtExceptionHandler exceptionHandler) {
    dbHelper = new DatabaseManager(context, dbName, null, dbVersion, exceptionHandler);
    dbHelper.registerListener(this);
  }

  /**
   * Acquires the database from the manager and passes the underlying handle to Validator.notNull
   * with a label. Callers follow a successful acquire with dbHelper.release; the readers do so in
   * finally.
   */
  protected DatabaseHelper getDatabase() {
    DatabaseHelper database = dbHelper.acquire();
    assert assertionsOff || database != null;
    Validator.notNull(database.getDatabase(), "InLocoGeofence Database");

    return database;
  }

  /**
   * Deletes every row, duplicates included, whose geofence_id matches any id of the given
   * geofences, using one DELETE ... IN statement inside a transaction.
   */
  protected synchronized void deleteGeofences(Collection<SdkGeofence> geofences) {
    try {

      DatabaseHelper database = getDatabase();
      database.beginTransaction();

      String sql = String.format(
        "DELETE FROM %s WHERE %s IN ('%s');",
        TABLE_NAME, COLUMN_ID, TextUtils.join("', '", escapeValues(GeofenceUtils.getIds(geofences)))
      );

      database.execSql(sql);
      database.markTransactionSuccessful();
      database.endTransaction();
      dbHelper.release();

    } catch (Throwable t) {
      dbHelper.resetDatabase(t);
    }
  }

  /**
   * Reads the whole table; an empty table or a failed read yields an empty list, never null.
   */
  protected synchronized Collection<SdkGeofence> getAllGeofences() {
    Cursor cursor = null;
    Collection<SdkGeofence> geofences = null;
    try {

      DatabaseHelper database = getDatabase();

      cursor = database.queryAll(TABLE_NAME);
      geofences = readGeofences(cursor);
    } catch (Throwable t) {
      dbHelper.resetDatabase(t);
    } finally {

      if (cursor != null) {
        cursor.close();
      }

      dbHelper.release();
    }

    if (geofences == null) {
      geofences = new ArrayList<>();
    }

    return geofences;
  }

  /**
   * Returns the listener name of the first row with this id, or null when no row matches or the
   * query fails. The single id goes through the same escaping and IN form as queryGeofences.
   */
  public synchronized String getListenerName(String id) {

    String listenerName = null;
    Cursor cursor = null;
    try {

      DatabaseHelper database = getDatabase();

      String sql = String.format(
        "SELECT * FROM %s WHERE %s IN ('%s');",
        TABLE_NAME, COLUMN_ID, TextUtils.join("', '", escapeValues(Collections.singletonList(id)))
      );

      cursor = database.rawQuery(sql);

      if (cursor.moveToFirst()) {
        int name = cursor.getColumnIndex(COLUMN_LISTENER_NAME);
        listenerName = cursor.getString(name);
      }

    } catch (Throwable t) {
      dbHelper.resetDatabase(t);
    } finally {

      if (cursor != null) {
        cursor.close();
      }

      dbHelper.release();
    }

    return listenerName;
  }

  /**
   * Shared query for getGeofences and getGeofencesByListener that selects rows whose column equals
   * any of the values. Example: values [a, b'c] become WHERE geofence_id IN ('a', 'b''c'), because
   * join places ', ' between the escaped values and the format adds the outer quotes.
   */
  private Collection<SdkGeofence> queryGeofences(String column, Collection<?> values) {

    Collection<SdkGeofence> geofences = null;
    Cursor cursor = null;
    try {

      DatabaseHelper database = getDatabase();

      String sql = String.format(
        "SELECT * FROM %s WHERE %s IN ('%s');",
        TABLE_NAME, column, TextUtils.join("', '", escapeValues(values))
      );

      cursor = database.rawQuery(sql);

      // moveToFirst returns false on an empty result, which leaves geofences null so the empty
      // list below is returned.
      if (cursor.moveToFirst()) {
        geofences = readGeofences(cursor);
      }
    } catch (Throwable t) {
      dbHelper.resetDatabase(t);
    } finally {

      if (cursor != null) {
        cursor.close();
      }

      // Released in finally, so the database goes back to the manager on both the success and the
      // failure path.
      dbHelper.release();
    }

    if (geofences == null) {
      geofences = new ArrayList<>();
    }

    return geofences;
  }

  // Doubles single quotes so the values can be embedded in quoted SQL literals
  private static Collection<String> escapeValues(Iterable<?> values) {
    Collection<String> escaped = new ArrayList<>();
    for (Object value : values) {
      // String.valueOf turns a null value into the text null before quotes are doubled.
      escaped.add(String.valueOf(value).replace("'", "''"));
    }
    return escaped;
  }

  /**
   * Looks up the column indexes once before the loop. listener_name is not read, so the built
   * geofences do not carry it.
   */
  private static Collection<SdkGeofence> readGeofences(Cursor cursor) {

    Collection<SdkGeofence> geofences = new ArrayList<>();

    // Rewinds to the first row, so a cursor the caller already moved is still read from the start.
    if (cursor.moveToFirst()) {

      final int ID = cursor.getColumnIndex(COLUMN_ID);
      final int LATITUDE = cursor.getColumnIndex(COLUMN_LATITUDE);
      final int LONGITUDE = cursor.getColumnIndex(COLUMN_LONGITUDE);
      final int RADIUS = cursor.getColumnIndex(COLUMN_RADIUS);
      final int EXPIRATION_DATE = cursor.getColumnIndex(COLUMN_EXPIRATION_DATE);
      final int TRANSITION_TYPES = cursor.getColumnIndex(COLUMN_TRANSITION_TYPES);
      final int INITIAL_TRANSITIONS = cursor.getColumnIndex(COLUMN_INITIAL_TRANSITIONS);
      final int MONITORED_TRANSITIONS = cursor.getColumnIndex(COLUMN_MONITORED_TRANSITIONS);
      final int LOITERING_DELAY = cursor.getColumnIndex(COLUMN_LOITERING_DELAY);
      final int RESPONSIVENESS_DELAY = cursor.getColumnIndex(COLUMN_RESPONSIVENESS_DELAY);

      do {

        SdkGeofence.GeofenceBuilder builder = SdkGeofence.newBuilder();

        builder.setId(cursor.getString(ID));
        builder.setLatitude(cursor.getDouble(LATITUDE));
        builder.setLongitude(cursor.getDouble(LONGITUDE));
        builder.setRadius(cursor.getDouble(RADIUS));
        builder.setExpirationDate(cursor.getLong(EXPIRATION_DATE));
        builder.setTriggeringTransitionTypes(cursor.getInt(TRANSITION_TYPES));
        builder.setInitialTriggerTransitions(cursor.getInt(INITIAL_TRANSITIONS));
        builder.setMonitoredTransitions(cursor.getInt(MONITORED_TRANSITIONS));
        builder.setLoiteringDelay(cursor.getInt(LOITERING_DELAY));
        builder.setResponsivenessDelay(cursor.getInt(RESPONSIVENESS_DELAY));

        geofences.add(builder.build());
      }
      while (cursor.moveToNext());
    }

    return geofences;
  }

  /**
   * Maps each SdkGeofence field to its column. listener_name is added separately by saveGeofences,
   * and SQLite assigns the _id key.
   */
  static ContentValues toContentValues(SdkGeofence geofence) {

    ContentValues values = new ContentValues();

    values.put(COLUMN_ID, geofence.getId());
    values.put(COLUMN_LATITUDE, geofence.getLatitude());
    values.put(COLUMN_LONGITUDE, geofence.getLongitude());
    values.put(COLUMN_RADIUS, geofence.getRadius());
    values.put(COLUMN_EXPIRATION_DATE, geofence.getExpirationDate());
    values.put(COLUMN_TRANSITION_TYPES, geofence.getTriggeringTransitionTypes());
    values.put(COLUMN_INITIAL_TRANSITIONS, geofence.getInitialTriggerTransitions());
    values.put(COLUMN_MONITORED_TRANSITIONS, geofence.getMonitoredTransitions());
    values.put(COLUMN_LOITERING_DELAY, geofence.getLoiteringDelay());
    values.put(COLUMN_RESPONSIVENESS_DELAY, geofence.getResponsivenessDelay());

    return values;
  }

  /**
   * Uses a factory registered for GeofenceStore in ObjectCache when there is one, letting another
   * store be supplied in its place. Otherwise it builds a new store, and with it a new
   * DatabaseManager, on every call.
   */
  public static GeofenceStore getInstance(
    Context context,
    Thread.UncaughtExceptionHandler exceptionHandler) {

    Lookup.Factory factory = (Lookup.Factory) ObjectCache.getFactory(GeofenceStore.class);

    if (factory == null) {
      return new GeofenceStore(context, exceptionHandler);
    } else {
      return (GeofenceStore) factory.create(context, exceptionHandler);
    }
  }
}
