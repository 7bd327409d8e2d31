/*
 * Holds a BSSID/SSID pair that can be serialized through WifiNetworkJson and converted to and from
 * a WifiKey.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

import org.json.JSONObject;

public class WifiNetwork
    implements JsonModel
{

  /**
   * Package-private so that WifiNetworkJson can read and write it.
   */
  String bssid;

  String ssid;

  public WifiNetwork()
  {
  }

  public WifiNetwork(JSONObject json) throws NetworkException
  {
    this();
    parseFromJSON(json);
  }

  public WifiNetwork(WifiKey source)
  {
    super();
    this.bssid = source.getBssid();
    this.ssid = source.getSsid();
  }

  public WifiKey toWifiKey()
  {
    // A new WifiKey is created on each call.
    return new WifiKey(this.bssid, this.ssid);
  }

  @Override
  public void parseFromJSON(JSONObject json)
  {
    WifiNetworkJson.fromJson(this, json);
  }

  @Override
  public JSONObject parseToJSON()
      throws NetworkException
  {
    return WifiNetworkJson.toJson(this);
  }

}
