/*
 * Holds cache and event settings as nullable boxed fields and converts them between JSON, through
 * CacheConfigJson, and EventsConfig, which is built with EventsConfig.Builder or read through its
 * getters. A null field means the value was not set, and every conversion passes nulls through
 * unchanged. JSON parsing only overwrites keys that are present and non-null, so reset is what
 * clears stale values before a reparse. Event settings are kept as one EventConfigData per event
 * name and converted entry by entry in each direction.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CacheConfig implements JsonModel
{

  private static final long serialVersionUid = -4114341608229322411L;
  /**
   * These fields are package-private so CacheConfigJson can read and write them directly.
   */
  Integer max3gTransfer;
  Long ttInterval;
  Long minSpaceRequired;
  Integer maxMemSize;
  Long maxFileSize;
  Integer maxDbRows;
  Boolean enabled;
  Boolean v2Enabled;
  Long maxRequestSize;
  Boolean gzipEnabled;

  HashMap<String, EventConfigData> events;

  public CacheConfig()
  {
  }

  /**
   * Every field goes to the builder as it is, nulls included. eventConfigMap stays null when
   * events is null, so the builder receives null rather than an empty map.
   */
  public EventsConfig toCacheableRequest()
  {
    Map<String, EventConfig> eventConfigMap = null;
    if (events != null)
    {
      eventConfigMap = new HashMap<String, EventConfig>();
      for (Map.Entry<String, EventConfigData> entry : events.entrySet())
      {
        // A null EventConfigData value would throw here, although toJson skips null values.
        eventConfigMap.put(entry.getKey(), entry.getValue().build());
      }
    }
    return new EventsConfig.Builder()
        .withLimitWWANSize(max3gTransfer)
        .withTentativeTransmissionsInterval(ttInterval)
        .withMinimumFreeSpaceRequired(minSpaceRequired)
        .withMaxMemorySize(maxMemSize)
        .withMaxFileSize(maxFileSize)
        .withMaxDatabaseRows(maxDbRows)
        .withEnabled(enabled)
        .withV2Enabled((v2Enabled))
        .withMaxRequestSize(maxRequestSize)
        .withGzipEnabled(gzipEnabled)
        .withEventConfigs(eventConfigMap).build();
  }

  /**
   * Sets every setting back to null, events included. Call this before parseFromJSON when old
   * values must not survive keys that are absent from the new JSON.
   */
  public void reset()
  {
    max3gTransfer = null;
    ttInterval = null;
    minSpaceRequired = null;
    maxMemSize = null;
    maxFileSize = null;
    maxDbRows = null;
    enabled = null;
    v2Enabled = null;
    maxRequestSize = null;
    events = null;
    gzipEnabled = null;
  }

  @Override
  public void parseFromJSON(JSONObject jsonObject)
  {
    CacheConfigJson.fromJson(this, jsonObject);

  }

  @Override
  public JSONObject parseToJSON() throws NetworkException
  {
    return CacheConfigJson.toJson(this);
  }

  /**
   * Starts from all-null fields, so any key that is missing or null in the JSON stays null.
   */
  public CacheConfig(JSONObject jsonObject)
  {
    parseFromJSON(jsonObject);
  }

  /**
   * Mirror of copyFrom. Event configs are wrapped one by one into EventConfigData.
   */
  public CacheConfig(EventsConfig eventsConfig)
  {

    max3gTransfer = eventsConfig.getLimitWWANSize();
    ttInterval = eventsConfig.getTentativeTransmissionsInterval();
    minSpaceRequired = eventsConfig.getMinimumFreeSpaceRequired();
    maxMemSize = eventsConfig.getMaxMemorySize();
    maxFileSize = eventsConfig.getMaxFileSize();
    maxDbRows = eventsConfig.getMaxDatabaseRows();
    enabled = eventsConfig.isEnabled();
    v2Enabled = eventsConfig.isV2Enabled();
    maxRequestSize = eventsConfig.getMaxRequestSize();
    gzipEnabled = eventsConfig.isGzipEnabled();
    Map<String, EventConfig> eventsMap = eventsConfig.getEventConfigs();
    if (eventsMap != null)
    {
      events = new HashMap<String, EventConfigData>();
      for (Map.Entry<String, EventConfig> entry : eventsMap.entrySet())
      {
        events.put(entry.getKey(),new EventConfigData(entry.getValue()));
      }
    }
  }

  /**
   * Scalar fields are overwritten even when a getter returns null, but events is replaced only
   * when the source map is non-null. For example, after parsing JSON with two events, calling
   * copyFrom with a null event map keeps those two entries.
   */
  public void copyFrom(EventsConfig eventsConfig)
  {

    max3gTransfer = eventsConfig.getLimitWWANSize();
    ttInterval = eventsConfig.getTentativeTransmissionsInterval();
    minSpaceRequired = eventsConfig.getMinimumFreeSpaceRequired();
    maxMemSize = eventsConfig.getMaxMemorySize();
    maxFileSize = eventsConfig.getMaxFileSize();
    maxDbRows = eventsConfig.getMaxDatabaseRows();
    enabled = eventsConfig.isEnabled();
    v2Enabled = eventsConfig.isV2Enabled();
    maxRequestSize = eventsConfig.getMaxRequestSize();
    gzipEnabled = eventsConfig.isGzipEnabled();
    Map<String, EventConfig> eventsMap = eventsConfig.getEventConfigs();
    if (eventsMap != null)
    {
      events = new HashMap<String, EventConfigData>();
      for (Map.Entry<String, EventConfig> entry : eventsMap.entrySet())
      {
        events.put(entry.getKey(),new EventConfigData(entry.getValue()));
      }
    }
  }

}
