/*
 * Mutable JSON form of Registration. It copies the three fields from a Registration, rebuilds one
 * with toRegistration, and reads or writes JSON through parseFromJSON and parseToJSON.
 * consentState and adTrackingEnabled are package-private so that RegistrationJson can read and set
 * them directly. This class converts the properties map itself, using JsonUtils under the key
 * properties.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.util.JsonUtils;

import java.io.Serializable;
import java.util.HashMap;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationModel
    implements JsonModel
{
  
  String consentState;
  boolean adTrackingEnabled;
  private HashMap<String, Serializable> properties;
  
  /**
   * Takes the Registration's properties map reference as is, so both objects share one map.
   */
  public RegistrationModel(Registration registration)
  {
    consentState = registration.getConsentState();
    adTrackingEnabled = registration.isAdTrackingEnabled();
    properties = registration.getProperties();
  }
  
  public Registration toRegistration()
  {
    Registration.Builder builder = new Registration.Builder()
        .setAdTrackingEnabled(adTrackingEnabled)
        .setConsentState(consentState)
        .setProperties(properties);
    return builder.build();
  }
  
  /**
   * SneakyThrows lets the NetworkException from RegistrationJson or from a bad properties object
   * leave this method even though the override declares no checked exception. The JSON constructor
   * passes it on to its caller the same way.
   */
  @SneakyThrows
  @Override
  public void parseFromJSON(JSONObject json)
  {
    RegistrationJson.fromJson(this, json);
    // optJSONObject returns null when the key is missing or holds something other than an object,
    // and the existing map is then kept.
    JSONObject propertiesJson = json.optJSONObject("properties");
    if (propertiesJson != null)
    {
      try
      {
        properties = JsonUtils.toMap(propertiesJson);
      }
      catch (JSONException e)
      {
        throw new NetworkException("Failed to parse registration properties");
      }
    }
  }
  
  @Override
  public JSONObject parseToJSON()
      throws NetworkException
  {
    JSONObject json;
    json = RegistrationJson.toJson(this);
    // With a null map the output has no properties key at all.
    if (properties != null)
    {
      JSONObject propertiesJson = JsonUtils.toJsonObject(properties);
      try
      {
        json.putOpt("properties", propertiesJson);
      }
      catch (JSONException e)
      {
        throw new NetworkException("Failed to serialize registration properties");
      }
    }
    return json;
  }
  
  /**
   * Starts from null state, false flag and null map, then overlays whatever the JSON carries.
   */
  public RegistrationModel(JSONObject json)
  {
    parseFromJSON(json);
  }
  
  public RegistrationModel()
  {
  }
}
