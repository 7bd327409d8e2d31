/*
 * Maps WifiNetwork to and from JSON with "bssid" and "ssid" keys. Null fields are left out,
 * because org.json's put removes a key whose value is null. fromJson changes only the fields whose
 * keys are present and not JSON null. JSONException is wrapped in a NetworkException, which
 * fromJson throws through @SneakyThrows without declaring it.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public final class WifiNetworkJson
{

  public static JSONObject toJson(WifiNetwork wifiNetwork)
      throws NetworkException
  {
    try
    {
      JSONObject json = new JSONObject();
      json.put(BSSID, wifiNetwork.bssid);
      json.put(SSID, wifiNetwork.ssid);
      return json;
    }
    catch (JSONException jsonException)
    {
      throw new NetworkException("Failed to parse json: " + jsonException.getMessage(), jsonException);
    }
  }

  @SneakyThrows
  public static void fromJson(WifiNetwork wifiNetwork, JSONObject jsonObject)
  {
    try
    {

      // An absent or null key leaves the field's current value in place instead of clearing it.
      if (!jsonObject.isNull(BSSID))
      {
        wifiNetwork.bssid = jsonObject.getString(BSSID);
      }

      if (!jsonObject.isNull(SSID))
      {
        wifiNetwork.ssid = jsonObject.getString(SSID);
      }

    }
    catch (JSONException jsonException)
    {
      throw new NetworkException("Failed to parse json: " + jsonException.getMessage(), jsonException);
    }
  }

  private static final String BSSID = "bssid";

  private static final String SSID = "ssid";

}
