/*
 * Holds a nullable opt-out flag and a set of disabled country codes, converted to and from JSON
 * through OptOutConfigJson and to and from PrivacyConfig.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

import java.util.Set;

import org.json.JSONObject;

public class OptOutConfig implements JsonModel
{
  Boolean optOut;
  Set<String> disabledCountryIsos;

  public OptOutConfig()
  {
  }

  public void setOptOut(Boolean optOut)
  {
    this.optOut = optOut;
  }

  /**
   * parseFromJSON leaves absent keys untouched, so call this first to drop old values.
   */
  public void reset()
  {
    optOut = null;
    disabledCountryIsos = null;
  }

  @Override
  public void parseFromJSON(JSONObject jsonObject)
  {
    OptOutConfigJson.fromJson(this,jsonObject);
  }

  @Override
  public JSONObject parseToJSON() throws NetworkException
  {
    return OptOutConfigJson.toJson(this);
  }

  public OptOutConfig(PrivacyConfig globalOptOut)
  {
    optOut = globalOptOut.isOptOut();
    disabledCountryIsos = globalOptOut.getCountryCodes();
  }

  public PrivacyConfig toOptOut()
  {
    return new PrivacyConfig(optOut, disabledCountryIsos);
  }

  /**
   * Fields that are absent or null in the JSON stay null.
   */
  public OptOutConfig(JSONObject jsonObject)
  {
    parseFromJSON(jsonObject);
  }

}
