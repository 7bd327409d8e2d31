/*
 * Converts a RegistrationModel's consent state and ad tracking flag to and from a JSONObject under
 * the keys consent_state and ad_tracking_enabled. It wraps any JSONException in a
 * NetworkException. The properties map is left to RegistrationModel.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegistrationJson
{
  
  public static JSONObject toJson(RegistrationModel model)
      throws NetworkException
  {
    JSONObject json;
    try
    {
      json = new JSONObject();
      // JSONObject.put with a null value stores no key. A null consentState therefore produces an
      // object without consent_state.
      json.put("consent_state", model.consentState);
      json.put("ad_tracking_enabled", model.adTrackingEnabled);
      return json;
    }
    catch (JSONException e)
    {
      throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
    }
  }
  
  /**
   * A key that is missing or JSON null leaves the model's current value in place, so a sparse
   * object overwrites only what it carries. A value that cannot be read as the requested type ends
   * in NetworkException.
   */
  public static void fromJson(RegistrationModel model, JSONObject json)
      throws NetworkException
  {
    try
    {
      if (!json.isNull("consent_state"))
        model.consentState = json.getString("consent_state");
      
      if (!json.isNull("ad_tracking_enabled"))
        model.adTrackingEnabled = json.getBoolean("ad_tracking_enabled");
    }
    catch (JSONException e)
    {
      throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
