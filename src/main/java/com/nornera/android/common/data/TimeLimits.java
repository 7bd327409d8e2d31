/*
 * Holds two nullable long limits, serialized through SessionConfigJson and converted to and from
 * UserSessionConfig.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

import org.json.JSONObject;

public class TimeLimits implements JsonModel
{
  Long limitMin;
  Long limitMax;

  public TimeLimits()
  {
  }


  public UserSessionConfig toRange()
  {
    return new UserSessionConfig(limitMin, limitMax);
  }

  public void reset()
  {
    limitMin=null;
    limitMax=null;
  }

  @Override
  public void parseFromJSON(JSONObject jsonObject)
  {
    SessionConfigJson.fromJson(this, jsonObject);
  }

  @Override
  public JSONObject parseToJSON() throws NetworkException
  {
    return SessionConfigJson.toJson(this);
  }



  /**
   * limitMin comes from the user session update interval and limitMax from the app open minimum
   * interval.
   */
  public TimeLimits(UserSessionConfig userSessionConfig)
  {
    limitMin = userSessionConfig.getUserSessionUpdateInterval();
    limitMax = userSessionConfig.getAppOpenEventMinInterval();
  }

  /**
   * Parses directly through SessionConfigJson, the same call that parseFromJSON makes.
   */
  public TimeLimits(JSONObject jsonObject)
  {
    SessionConfigJson.fromJson(this, jsonObject);
  }
}
