/*
 * Reads and writes OptOutConfig fields under the keys in Keys and wraps JSONException in
 * NetworkException.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.NetworkException;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

public final class OptOutConfigJson
{

  public static JSONObject toJson(OptOutConfig optOutConfig) throws NetworkException
  {
    JSONObject jsonObject = null;

    try
    {
      jsonObject = new JSONObject();

      // A null flag removes the key, so a later fromJson leaves optOut as it was.
      jsonObject.put(Keys.OPT_OUT, optOutConfig.optOut);
      // Null codes are skipped. The array follows the set's iteration order, which is unspecified
      // for the HashSet that fromJson builds.
      if (optOutConfig.disabledCountryIsos != null)
      {
        JSONArray jsonArray = new JSONArray();
        for (String tag : optOutConfig.disabledCountryIsos)
        {
          if (tag != null)
          {
            jsonArray.put(tag);
          }
        }
        jsonObject.put(Keys.DISABLED_COUNTRY_ISOS, jsonArray);
      }

    }
    catch (JSONException e)
    {
      throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
    }

    return jsonObject;
  }


  /**
   * SneakyThrows lets NetworkException escape even though parseFromJSON declares no exception.
   */
  @SneakyThrows
  public static void fromJson(OptOutConfig optOutConfig, JSONObject jsonObject)
  {

    try
    {
      if (!jsonObject.isNull(Keys.OPT_OUT))
      {
        optOutConfig.optOut = jsonObject.getBoolean(Keys.OPT_OUT);
      }

      if (!jsonObject.isNull(Keys.DISABLED_COUNTRY_ISOS))
      {
        // A non-null key always replaces the set. A value that is not an array leaves the set
        // empty, and duplicates collapse, so ["AA","AA"] yields one entry.
        optOutConfig.disabledCountryIsos = new HashSet<>();
        {
          JSONArray jsonArray = jsonObject.optJSONArray(Keys.DISABLED_COUNTRY_ISOS);

          if (jsonArray != null)
          {
            for (int i = 0; i < jsonArray.length(); i++)
            {
              optOutConfig.disabledCountryIsos.add(jsonArray.getString(i));
            }
          }

        }

      }
    }
    catch (JSONException e)
    {
      throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
    }

  }

  public interface Keys
  {
    String OPT_OUT = "opt_out";
    String DISABLED_COUNTRY_ISOS = "disabled_country_isos";
  }
}
