/*
 * Persists visit-detection state in two stores: a preference entry for configurations, Wi-Fi keys,
 * counters, flags, timestamps and the alarm queue, and a VisitsStorageDb for fingerprints (row
 * type 1), pipeline visits (type 2) and activity states (type 4). Setters write and save at once.
 * Getters read values back, and when a value fails to parse or has the wrong type they remove that
 * key and return a default. Database writers clear the matching table or fingerprint flag before
 * inserting. The constructor must run first, since it sets the AppContext that every preference
 * lookup goes through.
 */
package com.nornera.android.location.detection;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.common.data.ErrorReporter;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.common.data.UncaughtExceptionEvent;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.DatabaseManager;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.private_.PreferenceCache;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.location.core.LocationModules;

/**
 * Stores the visit detection state in preferences and in the visits database
 */
@SuppressWarnings("all")
public class VisitStorage
    implements
    LocationStateStore,
    Thread.UncaughtExceptionHandler
{

  /**
   * The log tag comes from the LocationStateStore interface, not from this class.
   */
  private static final String TAG = Logger.getTag(LocationStateStore.class);


  /**
   * Receives exceptions from uncaughtException when crashReporter is null, from the database
   * helper's handler, and from a failed preference lookup.
   */
  private final ErrorReporter errorReporter;
  /**
   * Checked first by uncaughtException; when it is non-null, exceptions are published on this bus
   * instead of being logged.
   */
  private final EventBus crashReporter;
  /**
   * Supplies the current time in milliseconds, used as the id of each saved state row.
   */
  private final TimeSource idGenerator;
  /**
   * Helper passed to eventDatabase; its own handler logs to errorReporter.
   */
  DatabaseManager storage;
  /**
   * Holds fingerprint, pipeline and state rows, capped by the limits read from VisitsStorageConfig
   * in the constructor.
   */
  VisitsStorageDb eventDatabase;

  /**
   * Builder for {@link VisitStorage}
   */
  public static class Builder
  {
    private Context context;
    private ErrorReporter errorReporter;
    private LocationComponentsProvider config;
    private EventBus crashReporter;
    private TimeSource idGenerator;

    /**
     * Sets the context
     *
     * @param context a valid {@link Context}
     * @return this builder, for chaining
     */
    public Builder withContext(Context context)
    {
      this.context = context;
      return this;
    }

    /**
     * Sets the error reporter
     *
     * @param errorReporter a valid {@link ErrorReporter}
     * @return this builder, for chaining
     */
    public Builder withErrorReporter(ErrorReporter errorReporter)
    {
      this.errorReporter = errorReporter;
      return this;
    }

    /**
     * Sets the configuration container module
     *
     * @param config a valid {@link LocationComponentsProvider}
     * @return this builder, for chaining
     */
    public Builder withConfig(LocationComponentsProvider config)
    {
      this.config = config;
      return this;
    }

    /**
     * Sets the time source used for id creation
     *
     * @param idGenerator the time source for id creation purposes
     * @return this builder, for chaining
     */
    public Builder withIdGenerator(TimeSource idGenerator)
    {
      this.idGenerator = idGenerator;
      return this;
    }

    /**
     * Builds a {@link VisitStorage}
     *
     * @return new
     * {@link VisitStorage}
     */
    public VisitStorage build()
    {
      return new VisitStorage(this);
    }

  }

  /**
   * Routes an uncaught exception to crashReporter as an UncaughtExceptionEvent tagged with the
   * location module. When no bus is set, it goes to errorReporter instead.
   */
  @Override
  public void uncaughtException(Thread t, Throwable e)
  {
    if (crashReporter == null)
    {
      errorReporter.logError(TAG, e, LocationModules.LOCATION_MODULE);
      return;
    }
    crashReporter.publish(new UncaughtExceptionEvent(Thread.currentThread(), e, LocationModules.LOCATION_MODULE));
  }

  /**
   * Creates the storage from the builder's parameters
   *
   * @param builder parameters
   */
  private VisitStorage(Builder builder)
  {
    // instantiates the AppContext for having access to the datastore
    AppContext.setContext(builder.context);

    errorReporter = builder.errorReporter;
    crashReporter = builder.crashReporter;
    idGenerator = builder.idGenerator;

    // The builder has no setter for the event bus, so crashReporter stays null and
    // uncaughtException reports to errorReporter; config must be set or this line throws.
    VisitsStorageConfig dbConfig = builder.config.getVisitsStorageConfig();


    // Opens the database at version 2. Exceptions handed to the anonymous handler are logged to
    // errorReporter under TAG.
    storage = new DatabaseManager(builder.context, "InLocoVisitsStorageDB", null, 2,
        new Thread.UncaughtExceptionHandler()
        {
          @Override
          public void uncaughtException(Thread t, Throwable e)
          {
            errorReporter.logError(TAG, e, LocationModules.LOCATION_MODULE);
          }
        });

    // Per-table row caps for fingerprints, pipeline and states, plus the total size limit, all
    // come from dbConfig. The helper built above is passed in.
    eventDatabase = new VisitsStorageDb.VisitsStorageDbBuilder()
        .setContext(builder.context)
        .setFingerprintLimit(dbConfig.getFingerprintTableMaxRows())
        .setPipelineLimit(dbConfig.getPipelineTableMaxRows())
        .setStatesLimit(dbConfig.getStatesTableMaxRows())
        .setMaxSize(dbConfig.getDatabaseMaxSize())
        .setHelper(storage)
        .build();

  }


  @Override
  public void setConfig(VisitDetectionConfig pattern)
  {
    // The config is serialized to JSON under "detection_mode". If serialization throws, the key is
    // removed instead, so getConfig returns null rather than an older config.
    MutableLocationMatcherConfig mutable = new MutableLocationMatcherConfig(pattern);

    PreferenceCache.PreferenceEntry entry = getVisitsStorage();
    try
    {
      entry.putString("detection_mode", mutable
          .parseToJSON().toString()).save();
    }
    catch (NetworkException | IllegalArgumentException e)
    {
      entry.remove("detection_mode").save();
    }
  }

  /**
   * Gets the preference entry that holds the visits storage values
   *
   * @return the visits storage preference entry
   */
  private PreferenceCache.PreferenceEntry getVisitsStorage()
  {
    // A lookup that throws IllegalArgumentException is logged without rethrowing and tried once
    // more. A second failure propagates to the caller.
    try
    {
      return PreferenceCache.getInstance(AppContext.get())
          .getEntry("com.nornera.android.location.visits.VisitsStorage");
    }
    catch (IllegalArgumentException exc)
    {
      errorReporter.logError(TAG, exc, LocationModules.LOCATION_MODULE, false);
      return PreferenceCache.getInstance(AppContext.get())
          .getEntry("com.nornera.android.location.visits.VisitsStorage");
    }
  }

  @Override
  public VisitDetectionConfig getConfig()
  {
    PreferenceCache.PreferenceEntry entry = getVisitsStorage();
    // Returns null when the key is absent or unreadable. An unreadable value is deleted, so the
    // next call skips parsing and returns null directly.
    if (entry.contains("detection_mode"))
    {
      try
      {
        return new MutableLocationMatcherConfig(
            new JSONObject(entry.getString("detection_mode")))
            .build();
      }
      catch (JSONException | NetworkException | IllegalArgumentException json)
      {
        entry.remove("detection_mode").save();
      }
    }

    return null;
  }

  @Override
  public void setListener(VisitPredictionConfig config)
  {
    // Mirrors setConfig for prediction settings under "prediction_mode", which getListener reads
    // back.
    MutableGeofenceTrackingConfig mutable = new MutableGeofenceTrackingConfig(config);
    PreferenceCache.PreferenceEntry entry = getVisitsStorage();
    try
    {
      entry.putString("prediction_mode",
          mutable.parseToJSON().toString()).save();
    }
    catch (NetworkException | IllegalArgumentException e)
    {
      entry.remove("prediction_mode").save();
    }
  }

  @Override
  public VisitPredictionConfig getListener()
  {
    PreferenceCache.PreferenceEntry entry = getVisitsStorage();
    if (entry.contains("prediction_mode"))
    {
      try
      {
        return new MutableGeofenceTrackingConfig(
            new JSONObject(entry.getString("prediction_mode")))
            .build();
      }
      catch (JSONException | NetworkException | IllegalArgumentException json)
      {
        entry.remove("prediction_mode").save();
      }
    }

    return null;
  }

  @Override
  public void setFingerprint(EventContext trigger)
  {
    // Flag 4 is cleared before a fingerprint row of type 4 is inserted; 4 is the same number
    // getFingerprint queries. If serialization throws NetworkException, the exception is ignored
    // and flag 4 stays cleared with no new row.
    eventDatabase.clearFlag(4);

    ScanSnapshotRecord fingerprint = new ScanSnapshotRecord(trigger);

    try
    {
      insertEvent(1, new VisitsStorageDbEntry.VisitsStorageDbEntryBuilder()
          .setId(trigger.getId())
          .setType(1)
          .setFingerprintType(4)
          .setFingerprintJson(fingerprint.parseToJSON())
          .build());
    }
    catch (NetworkException e)
    {
    }
  }

  @Override
  public EventContext getFingerprint()
  {
    // Takes the first type-4 row. If its JSON fails to parse, flag 4 is cleared so that row is not
    // read again, and null is returned.
    List<VisitsStorageDbEntry> entries =
        eventDatabase.getFlaggedEntries(4);
    if (entries != null &&
        !entries.isEmpty())
    {
      VisitsStorageDbEntry visit = entries.get(0);

      JSONObject json = visit.getFingerprintJson();
      try
      {
        return ScanSnapshotRecord.fromJsonString(json.toString());
      }
      catch (JSONException | NetworkException e)
      {
        eventDatabase.clearFlag(4);
        return null;
      }
    }
    return null;
  }

  @Override
  public void setState(StateTransitionEvent state)
  {

    // Clears the state table and fingerprint flags 2 and 3 first. It then writes the previous
    // state, if any, under "previous" with its fingerprint as type 2, and the current state under
    // "current" with its fingerprint as type 3. getCurrentState must be non-null. A
    // NetworkException is ignored, which leaves whatever rows were written before it.
    eventDatabase.clearTable(4);
    eventDatabase.clearFlag(2);
    eventDatabase.clearFlag(3);

    try
    {
      ActivityState oldState = state.getPreviousState();
      if (oldState != null)
      {
        saveVisitState(oldState, "previous");

        EventContext oldFingerprint = oldState.getFingerprint();
        if (oldFingerprint != null)
        {
          insertEvent(1, toEventRecord(oldFingerprint, 2));
        }
      }

      ActivityState newState = state.getCurrentState();
      saveVisitState(newState, "current");

      EventContext newFingerprint = newState.getFingerprint();
      if (newFingerprint != null)
      {
        insertEvent(1, toEventRecord(newFingerprint, 3));
      }
    }
    catch (NetworkException e)
    {
    }
  }


  @Override
  public StateTransitionEvent getState()
  {
    try
    {
      // A stored current state is required, while the previous state may be null. Any parse
      // failure wipes the state table and flags 2 and 3, the same rows setState rewrites, and
      // returns null.
      ActivityState previousState = loadVisitState("previous");
      ActivityState currentState = loadVisitState("current");

      if (currentState != null)
      {
        return new StateTransitionEvent.Builder()
            .setPreviousState(previousState)
            .setCurrentState(currentState)
            .build();
      }
    }
    catch (NetworkException | JSONException e)
    {
      eventDatabase.clearTable(4);
      eventDatabase.clearFlag(2);
      eventDatabase.clearFlag(3);
    }
    return null;
  }

  @Override
  public void setSession(WifiKey session)
  {
    // Stored as JSON under "home_wifi", the key getSession reads.
    saveWifiNetwork("home_wifi", session);
  }

  @Override
  public WifiKey getSession()
  {
    try
    {
      // loadWifiNetwork already deletes unparseable JSON. This catch also clears the key when the
      // preference access itself throws IllegalArgumentException.
      return loadWifiNetwork("home_wifi");
    }
    catch (IllegalArgumentException e)
    {
      getVisitsStorage().remove("home_wifi").save();
      return null;
    }
  }

  @Override
  public void setPendingSession(WifiKey pendingSession)
  {
    // Uses the "work_wifi" key, which getPendingSession reads back.
    saveWifiNetwork("work_wifi", pendingSession);
  }

  @Override
  public WifiKey getPendingSession()
  {
    try
    {
      return loadWifiNetwork("work_wifi");
    }
    catch (IllegalArgumentException e)
    {
      getVisitsStorage().remove("work_wifi").save();
      return null;
    }
  }

  @Override
  public void setCount(int count)
  {
    // Writes "prediction_rate", the key getRetryCount reads with a default of 0.
    getVisitsStorage().putInt("prediction_rate", count).save();
  }

  @Override
  public int getRetryCount()
  {
    try
    {
      return getVisitsStorage().getInt("prediction_rate", 0);
    }
    catch (IllegalArgumentException e)
    {
      getVisitsStorage().remove("prediction_rate").save();
      return 0;
    }
  }

  @Override
  public void setRetryCount(int retryCount)
  {
    // Writes "bulk_retries", which getBulkRetryCount reads and reset removes.
    getVisitsStorage().putInt("bulk_retries", retryCount).save();
  }

  @Override
  public int getBulkRetryCount()
  {
    try
    {
      return getVisitsStorage().getInt("bulk_retries", 0);
    }
    catch (IllegalArgumentException e)
    {
      getVisitsStorage().remove("bulk_retries").save();
      return 0;
    }
  }

  @Override
  public void setRunning(boolean flag)
  {
    // Writes "shopping_mall", the flag isConnected returns; it reads false when never set.
    getVisitsStorage().putBoolean("shopping_mall", flag).save();
  }


  @Override
  public boolean isConnected()
  {
    try
    {
      return getVisitsStorage().getBoolean("shopping_mall", false);
    }
    catch (IllegalArgumentException e)
    {
      getVisitsStorage().remove("shopping_mall").save();
      return false;
    }
  }

  @Override
  public void setVerbose(boolean flag)
  {
    // Writes "grocery_store", the flag isReady returns.
    getVisitsStorage().putBoolean("grocery_store", flag).save();

  }

  @Override
  public boolean isReady()
  {
    try
    {
      return getVisitsStorage().getBoolean("grocery_store", false);
    }
    catch (IllegalArgumentException e)
    {
      getVisitsStorage().remove("grocery_store").save();
      return false;
    }
  }

  @Override
  public void commit()
  {

    // Clears the pipeline table and the type-1 fingerprint flag. These are the same two steps
    // setTrigger takes before it writes.
    eventDatabase.clearTable(2);
    eventDatabase.clearFlag(1);
  }


  @Override
  public void setTimestamp(long date)
  {
    // Writes "last_change_detection", which getDuration reads. getTimestamp instead reads
    // "last_event_timestamp", which setTimeout writes.
    getVisitsStorage().putLong("last_change_detection", date).save();
  }

  @Override
  public long getTimestamp()
  {
    try
    {
      return getVisitsStorage().getLong("last_event_timestamp", 0L);
    }
    catch (IllegalArgumentException e)
    {
      getVisitsStorage().remove("prediction_rate").save();
      return 0L;
    }
  }

  @Override
  public void setInterval(long minTime)
  {
    // Paired with getInterval through "last_change_prediction"; it reads 0 when unset.
    getVisitsStorage().putLong("last_change_prediction", minTime).save();
  }

  @Override
  public long getInterval()
  {
    try
    {
      return getVisitsStorage().getLong("last_change_prediction", 0L);
    }
    catch (IllegalArgumentException e)
    {
      getVisitsStorage().remove("last_change_prediction").save();
      return 0L;
    }
  }

  @Override
  public long getDuration()
  {
    try
    {
      return getVisitsStorage().getLong("last_change_detection", 0L);
    }
    catch (IllegalArgumentException e)
    {
      getVisitsStorage().remove("last_change_detection").save();
      return 0L;
    }
  }

  @Override
  public void setSpeed(float minDistance)
  {
    // Stored under "last_radius_size". getSpeed returns -1 when nothing has been written.
    getVisitsStorage().putFloat("last_radius_size", minDistance).save();
  }

  @Override
  public float getSpeed()
  {
    try
    {
      return getVisitsStorage().getFloat("last_radius_size", -1.0F);
    }
    catch (IllegalArgumentException e)
    {
      getVisitsStorage().remove("prediction_rate").save();
      return -1.0F;
    }
  }

  @Override
  public void setActive(boolean flag)
  {
    // Writes "home_work", which isCharging reads.
    getVisitsStorage().putBoolean("home_work", flag).save();
  }

  @Override
  public boolean isCharging()
  {
    try
    {
      return getVisitsStorage().getBoolean("home_work", false);
    }
    catch (IllegalArgumentException e)
    {
      getVisitsStorage().remove("home_work").save();
      return false;
    }
  }

  @Override
  public void setEnabled(boolean flag)
  {
    // Writes "travelling", which isEnabled reads.
    getVisitsStorage().putBoolean("travelling", flag).save();
  }

  @Override
  public boolean isEnabled()
  {
    try
    {
      return getVisitsStorage().getBoolean("travelling", false);
    }
    catch (IllegalArgumentException e)
    {
      getVisitsStorage().remove("travelling").save();
      return false;
    }
  }

  @Override
  public void setTimeout(long timeout)
  {
    getVisitsStorage().putLong("last_event_timestamp", timeout).save();
  }

  @Override
  public void setIdentifier(String identifier)
  {
    // Stored under "last_alarm_origin". getIdentifier returns "unknown" when it is absent, and
    // clear removes it.
    getVisitsStorage().putString("last_alarm_origin", identifier).save();
  }

  @Override
  public String getIdentifier()
  {
    try
    {
      return getVisitsStorage().getString("last_alarm_origin", "unknown");
    }
    catch (IllegalArgumentException e)
    {
      getVisitsStorage().remove("prediction_rate").save();
      return "unknown";
    }
  }

  @Override
  public void setMaxCount(Integer number)
  {
    // A null count removes "standby_bucket", so getMaxCount returns null instead of an earlier
    // number.
    if (number != null)
    {
      getVisitsStorage().putInt("standby_bucket", number.intValue()).save();
    }
    else
    {
      getVisitsStorage().remove("standby_bucket").save();
    }
  }

  @Override
  public Integer getMaxCount()
  {
    // getInt is called without a default, relying on the contains check just above.
    if (getVisitsStorage().contains("standby_bucket"))
    {
      return Integer.valueOf(getVisitsStorage().getInt("standby_bucket"));
    }

    return null;
  }

  @Override
  public void setLevel(int level)
  {
    // Writes "pipeline_size", which getPipelineSize reads (default 10) to size the VisitsPipeline
    // rebuilt in getTrigger.
    getVisitsStorage().putInt("pipeline_size", level).save();
  }

  @Override
  public void setTrigger(VisitsPipeline pipeline)
  {
    // Clears the pipeline table and type-1 fingerprints before rewriting all five levels. Visit
    // rows are collected and saved in one saveEntries call, but each visit's fingerprint is
    // inserted right away inside appendVisits. If a NetworkException stops the loop, those
    // fingerprints remain while no visit rows are saved.
    eventDatabase.clearTable(2);
    eventDatabase.clearFlag(1);

    try
    {
      ArrayList<VisitsStorageDbEntry> buffer = new ArrayList<>();
      appendVisits(0, pipeline.getPendingList(0), buffer);
      appendVisits(1, pipeline.getPendingList(1), buffer);
      appendVisits(2, pipeline.getPendingList(2), buffer);
      appendVisits(3, pipeline.getPendingList(3), buffer);
      appendVisits(4, pipeline.getPendingList(4), buffer);
      eventDatabase.saveEntries(2, buffer);
    }
    catch (NetworkException e)
    {
    }
  }

  @Override
  public VisitsPipeline getTrigger()
  {
    // Returns null when no pipeline rows exist. Otherwise each row's stored level, 0 to 4, picks
    // its list, and rows with any other level are dropped. A row whose JSON fails to parse is
    // skipped while the rest still load.
    List<VisitsStorageDbEntry> visits =
        eventDatabase.getEntries(2);

    if (visits != null &&
        !visits.isEmpty())
    {
      int pipelineSize = getPipelineSize();
      VisitsPipeline pipeline = new VisitsPipeline(pipelineSize);
      List<Visit> levelStandbyEvents = new ArrayList<>();
      List<Visit> levelLowEvents = new ArrayList<>();
      List<Visit> levelNormalEvents = new ArrayList<>();
      List<Visit> levelHighEvents = new ArrayList<>();
      List<Visit> levelMaxEvents = new ArrayList<>();
      for (VisitsStorageDbEntry entry : visits)
      {
        try
        {
          StoredVisit comparison = new StoredVisit(entry.getPendingEventJson());
          String eventId = comparison.getFingerprintId();
          // The type-1 fingerprint row is looked up by the id kept in the visit JSON, and toVisit
          // attaches it to the rebuilt Visit.
          VisitsStorageDbEntry link = eventDatabase.getEntry(1, eventId);
          int level = entry.getCurrentState();
          switch (level)
          {
            case 0:
              levelStandbyEvents.add(comparison.toVisit(link));
              break;
            case 1:
              levelLowEvents.add(comparison.toVisit(link));
              break;
            case 2:
              levelNormalEvents.add(comparison.toVisit(link));
              break;
            case 3:
              levelHighEvents.add(comparison.toVisit(link));
              break;
            case 4:
              levelMaxEvents.add(comparison.toVisit(link));
              break;
            default:
              break;
          }

        }
        catch (NetworkException | JSONException e)
        {
          // suppress this exception
        }
      }
      // Levels are added in the same 0 to 4 order that setTrigger wrote them.
      pipeline.addEvents(0, levelStandbyEvents);
      pipeline.addEvents(1, levelLowEvents);
      pipeline.addEvents(2, levelNormalEvents);
      pipeline.addEvents(3, levelHighEvents);
      pipeline.addEvents(4, levelMaxEvents);
      return pipeline;
    }
    return null;
  }

  @Override
  public void setPriority(int level)
  {
    // Writes "prediction_origin"; getPriority returns 1 when it is unset.
    getVisitsStorage().putInt("prediction_origin", level).save();
  }

  @Override
  public int getPriority()
  {
    try
    {
      return getVisitsStorage().getInt("prediction_origin", 1);
    }
    catch (IllegalArgumentException e)
    {
      getVisitsStorage().remove("prediction_origin").save();
      return 1;
    }
  }

  @Override
  public int getSize()
  {
    try
    {
      // Reads "detection_origin", which setSize writes; it defaults to 1.
      return getVisitsStorage().getInt("detection_origin", 1);
    }
    catch (IllegalArgumentException e)
    {
      getVisitsStorage().remove("detection_origin").save();
      return 1;
    }
  }

  @Override
  public void setSize(int size)
  {
    getVisitsStorage().putInt("detection_origin", size).save();
  }

  @Override
  public void setPendingIds(Queue<Long> queue)
  {
    // Each id is stored as its decimal string in the order the given queue iterates.
    Queue<String> encodedQueue = new LinkedList<>();
    for (Long element : queue)
    {
      encodedQueue.add(String.valueOf(element));
    }

    getVisitsStorage().putQueue("alarm_queue", encodedQueue).save();
  }

  @Override
  public Queue<Long> getPendingIds()
  {
    // Decoding into a PriorityQueue means poll returns the smallest id first, whatever the stored
    // order: stored 30, 10, 20 polls as 10, 20, 30. A non-numeric element throws
    // NumberFormatException, which is an IllegalArgumentException. The key is then removed, and
    // the ids decoded before it are still returned.
    Queue<Long> decodedQueue = new PriorityQueue<>();
    try
    {
      Queue<String> encodedQueue = getVisitsStorage()
          .getQueue("alarm_queue", new LinkedList<String>());

      for (String element : encodedQueue)
      {
        decodedQueue.add(Long.parseLong(element));
      }

    }
    catch (IllegalArgumentException e)
    {
      getVisitsStorage().remove("alarm_queue").save();
      return decodedQueue;
    }
    return decodedQueue;
  }

  @Override
  public void flush()
  {
    // Removes the whole alarm queue, so getPendingIds then returns an empty queue.
    getVisitsStorage().remove("alarm_queue").save();
  }

  @Override
  public void clear()
  {
    getVisitsStorage().remove("last_alarm_origin").save();
  }

  @Override
  public void reset()
  {
    getVisitsStorage().remove("bulk_retries").save();
  }

  @Override
  public void save()
  {
    // Clears flag 4, the one setFingerprint writes and getFingerprint reads.
    eventDatabase.clearFlag(4);
  }

  private void insertEvent(int table, VisitsStorageDbEntry visitsStorageDbEntry)
  {
    eventDatabase.saveEntry(visitsStorageDbEntry);
  }

  /**
   * Reads the first state row stored under the given key, "previous" or "current". When that state
   * names a fingerprint id, it also fetches that type-1 row to rebuild the fingerprint. Returns
   * null when no row exists.
   */
  private ActivityState loadVisitState(String order) throws JSONException, NetworkException
  {
    List<VisitsStorageDbEntry> entries =
        eventDatabase.getEntriesByKey(4, order);
    if (entries != null &&
        !entries.isEmpty())
    {
      VisitsStorageDbEntry entry = entries.get(0);
      JSONObject json = entry.getStateJson();
      DetectionResult newState = new DetectionResult(json);
      String fingerprintId = newState.getFingerprintId();
      if (fingerprintId != null)
      {
        return newState.toActivityState(eventDatabase.getEntry(1, fingerprintId));
      }
      else
      {
        return newState.toActivityState();
      }
    }
    return null;
  }

  private void saveVisitState(ActivityState state, String order) throws NetworkException
  {
    DetectionResult newState = new DetectionResult(state);
    // The row id is the current time in milliseconds. loadVisitState finds rows by the "previous"
    // or "current" key, not by this id.
    Long timestamp = idGenerator.getCurrentTimeMillis();
    insertEvent(4, new VisitsStorageDbEntry.VisitsStorageDbEntryBuilder()
        .setId(Long.toString(timestamp))
        .setType(4)
        .setStateJson(newState.parseToJSON())
        .setStateOrder(order)
        .build());
  }

  private VisitsStorageDbEntry toEventRecord(
      EventContext trigger,
      int triggerType
  ) throws NetworkException
  {
    ScanSnapshotRecord fingerprint = new ScanSnapshotRecord(trigger);
    // Builds a type-1 row keyed by the trigger's id. triggerType records its role: 1 for pipeline
    // visits, 2 for a previous state and 3 for a current state.
    return (new VisitsStorageDbEntry.VisitsStorageDbEntryBuilder())
        .setId(trigger.getId())
        .setType(1)
        .setFingerprintJson(fingerprint.parseToJSON())
        .setFingerprintType(triggerType)
        .build();
  }

  private void appendVisits(
      int level, List<Visit> events,
      List<VisitsStorageDbEntry> buffer
  ) throws NetworkException
  {
    for (Visit evt : events)
    {
      StoredVisit comparison = new StoredVisit(evt);
      // The level goes into currentState, which getTrigger reads to route the visit back to the
      // same list. The row id comes from VisitKey.
      buffer.add(new VisitsStorageDbEntry.VisitsStorageDbEntryBuilder()
          .setId(VisitKey.fromVisitEvent(evt).toKeyString())
          .setType(2)
          .setCurrentState(level)
          .setPendingEventJson(comparison.parseToJSON())
          .build());
      // A visit without a fingerprint stores only its own row.
      if (evt.hasFingerprint())
      {
        insertEvent(1, toEventRecord(evt.getFingerprint(), 1));
      }
    }
  }

  private void saveWifiNetwork(
      String location,
      WifiKey wifiNetwork
  )
  {
    // On a serialization failure the key is removed, so the matching getter returns null.
    WifiNetwork mutable = new WifiNetwork(wifiNetwork);

    PreferenceCache.PreferenceEntry entry = getVisitsStorage();
    try
    {
      entry.putString(location, mutable.parseToJSON().toString()).save();
    }
    catch (NetworkException exc)
    {
      entry.remove(location).save();
    }
  }

  private WifiKey loadWifiNetwork(String location)
  {
    PreferenceCache.PreferenceEntry entry = getVisitsStorage();
    if (entry.contains(location))
    {
      try
      {
        return new WifiNetwork(
            new JSONObject(entry.getString(location)))
            .toWifiKey();
      }
      catch (JSONException | NetworkException json)
      {
        entry.remove(location).save();
      }
    }

    return null;
  }

  public int getPipelineSize()
  {
    try
    {
      // Defaults to 10 when setLevel has never written "pipeline_size".
      return getVisitsStorage().getInt("pipeline_size", 10);
    }
    catch (IllegalArgumentException e)
    {
      getVisitsStorage().remove("prediction_rate").save();
      return 10;
    }
  }

}
