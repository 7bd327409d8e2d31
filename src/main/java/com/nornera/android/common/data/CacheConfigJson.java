/*
 * Converts CacheConfig to and from org.json objects using the wire names in Keys, reading and
 * writing the config's package-private fields directly. toJson writes every field, and org.json's
 * put drops a key whose value is null; fromJson skips keys that are absent or JSON null, so unset
 * values round-trip as unset. Both methods wrap JSONException in NetworkException, and nested
 * event entries are handed to EventConfigData.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.NetworkException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

public final class CacheConfigJson
{
  public static JSONObject toJson(CacheConfig cacheConfig) throws NetworkException
  {
    JSONObject jsonObject = null;
    try
    {
      jsonObject = new JSONObject();

      // A null field removes the key instead of writing JSON null.
      jsonObject.put(Keys.MAX_3G_TRANSFER, cacheConfig.max3gTransfer);
      jsonObject.put(Keys.TT_INTERVAL, cacheConfig.ttInterval);
      jsonObject.put(Keys.MIN_SPACE_REQUIRED, cacheConfig.minSpaceRequired);
      jsonObject.put(Keys.MAX_MEM_SIZE, cacheConfig.maxMemSize);
      jsonObject.put(Keys.MAX_FILE_SIZE, cacheConfig.maxFileSize);
      jsonObject.put(Keys.MAX_DB_ROWS, cacheConfig.maxDbRows);
      jsonObject.put(Keys.MAX_REQUEST_SIZE, cacheConfig.maxRequestSize);
      jsonObject.put(Keys.V2_ENABLED, cacheConfig.v2Enabled);

      // An empty events map still writes an empty object, while a null map writes no events key at
      // all.
      if (cacheConfig.events != null)
      {
        JSONObject eventsObject = new JSONObject();
        for (Map.Entry<String, EventConfigData> entry : cacheConfig.events.entrySet())
        {
          // Null event values are skipped, so those names are missing from the output and absent
          // after a reparse.
          if (entry.getValue() != null)
          {
            eventsObject.put(entry.getKey(), entry.getValue().parseToJSON());
          }
        }
        jsonObject.put(Keys.EVENTS, eventsObject);
      }

      jsonObject.put(Keys.ENABLED, cacheConfig.enabled);
      jsonObject.put(Keys.GZIP_ENABLED, cacheConfig.gzipEnabled);
    }
    catch (JSONException e)
    {
      throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
    }
    return jsonObject;
  }

  /**
   * SneakyThrows lets NetworkException leave this method without a throws clause, so parseFromJSON
   * keeps its signature.
   */
  @SneakyThrows
  public static void fromJson(CacheConfig cacheConfig, JSONObject jsonObject)
  {
    // Fields are assigned as they are read, so a JSONException on a later key leaves earlier
    // fields already updated. For example, a non-numeric max_db_rows leaves the five fields read
    // before it changed.
    try
    {
      if (!jsonObject.isNull(Keys.MAX_3G_TRANSFER))
      {
        cacheConfig.max3gTransfer = jsonObject.getInt(Keys.MAX_3G_TRANSFER);
      }
      if (!jsonObject.isNull(Keys.TT_INTERVAL))
      {
        cacheConfig.ttInterval = jsonObject.getLong(Keys.TT_INTERVAL);
      }
      if (!jsonObject.isNull(Keys.MIN_SPACE_REQUIRED))
      {
        cacheConfig.minSpaceRequired = jsonObject.getLong(Keys.MIN_SPACE_REQUIRED);
      }
      if (!jsonObject.isNull(Keys.MAX_MEM_SIZE))
      {
        cacheConfig.maxMemSize = jsonObject.getInt(Keys.MAX_MEM_SIZE);
      }
      if (!jsonObject.isNull(Keys.MAX_FILE_SIZE))
      {
        cacheConfig.maxFileSize = jsonObject.getLong(Keys.MAX_FILE_SIZE);
      }
      if (!jsonObject.isNull(Keys.MAX_DB_ROWS))
      {
        cacheConfig.maxDbRows = jsonObject.getInt(Keys.MAX_DB_ROWS);
      }
      if (!jsonObject.isNull(Keys.MAX_REQUEST_SIZE))
      {
        cacheConfig.maxRequestSize = jsonObject.getLong(Keys.MAX_REQUEST_SIZE);
      }
      if (!jsonObject.isNull(Keys.V2_ENABLED))
      {
        cacheConfig.v2Enabled = jsonObject.getBoolean(Keys.V2_ENABLED);
      }

      if (!jsonObject.isNull(Keys.EVENTS))
      {
        // The map is replaced as soon as the key is non-null. If the value is not an object,
        // optJSONObject returns null and events ends up empty rather than null.
        cacheConfig.events = new HashMap<String, EventConfigData>();
        {
          JSONObject eventsObject = jsonObject.optJSONObject(Keys.EVENTS);

          if (eventsObject != null)
          {
            Iterator<?> keys = eventsObject.keys();
            while (keys.hasNext())
            {
              String key = (String) keys.next();
              EventConfigData eventConfig = new EventConfigData();
              // getJSONObject throws for an entry whose value is not an object, which aborts the
              // whole parse.
              eventConfig.parseFromJSON(eventsObject.getJSONObject(key));

              cacheConfig.events.put(key, eventConfig);
            }
          }

        }
      }

      if (!jsonObject.isNull(Keys.ENABLED))
        cacheConfig.enabled = jsonObject.getBoolean(Keys.ENABLED);
      if (!jsonObject.isNull(Keys.GZIP_ENABLED))
        cacheConfig.gzipEnabled = jsonObject.getBoolean(Keys.GZIP_ENABLED);
    }
    catch (JSONException e)
    {
      throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  /**
   * Changing any of these names changes the JSON that both methods read and write.
   */
  public interface Keys
  {
    String MAX_3G_TRANSFER = "max_transf_3g";
    String TT_INTERVAL = "tt_interval";
    String MIN_SPACE_REQUIRED = "min_space_req";
    String MAX_MEM_SIZE = "max_mem_size";
    String MAX_FILE_SIZE = "max_file_size";
    String MAX_DB_ROWS = "max_db_rows";
    String MAX_REQUEST_SIZE = "max_request_size";
    String V2_ENABLED = "v2_enabled";
    String EVENTS = "events";
    String ENABLED = "enabled";
    String GZIP_ENABLED = "gzip_enabled";
  }
}
