/*
 * A mutable, JSON-serialisable copy of LocationData, used as a nested payload. Reading and writing
 * JSON go through LocationInfoJson, and toMap returns the same three values as a map.
 */
package com.nornera.android.location.detection;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.util.MapUtils;

public class LocationInfo implements JsonModel
{
    double latitude;

    double longitude;

    Boolean mockedLocation;

    /**
     * Both coordinates are always present, boxed as Double. The flag goes through MapUtils.put,
     * whose handling of null decides whether "mocked_location" appears.
     */
    public Map<String, Serializable> toMap()
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        MapUtils.put(map, "mocked_location", mockedLocation);
        return map;
    }

    @Override
    public void parseFromJSON(JSONObject json)
    {
        LocationInfoJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return LocationInfoJson.toJson(this);
    }
    
    /**
     * Takes a snapshot of the three values. A null locationData throws NullPointerException.
     */
    public LocationInfo(LocationData locationData)
    {
        this.latitude = locationData.getLatitude();
        this.longitude = locationData.getLongitude();
        this.mockedLocation = locationData.getMockedLocation();
    }

    public LocationInfo()
    {
    }
}
