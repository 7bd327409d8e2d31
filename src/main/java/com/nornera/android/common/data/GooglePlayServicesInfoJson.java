/*
 * Mutable JSON-facing twin of GooglePlayServicesInfo. Each of the static fromJson, toJson and
 * toMap builds a short-lived instance. It copies values in from JSON (through
 * GooglePlayServicesJson) or from an info object, then out to an info, a JSONObject or a map. The
 * package-private fields hold the values between those steps.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GooglePlayServicesInfoJson implements JsonModel
{

    boolean hasGooglePlayServices;
    boolean hasGooglePlayAds;
    boolean hasGooglePlayLocation;
    /**
     * Fields that nothing sets keep the Java defaults, false and 0.
     */
    int playServicesVersion;

    @Override
    public void parseFromJSON(JSONObject json)
    {
        GooglePlayServicesJson.parseFromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return GooglePlayServicesJson.toJson(this);
    }

    public GooglePlayServicesInfoJson()
    { }

    private GooglePlayServicesInfoJson(JSONObject jsonObject)
    {
        this();
        parseFromJSON(jsonObject);
    }

    /**
     * Parses into a fresh instance, then copies the four fields into a new immutable info.
     */
    public static GooglePlayServicesInfo fromJson(JSONObject jsonObject)
    {
        GooglePlayServicesInfoJson gps = new GooglePlayServicesInfoJson(jsonObject);
        return gps.toInfo();
    }

    private GooglePlayServicesInfo toInfo()
    {
        return new GooglePlayServicesInfo(playServicesVersion, hasGooglePlayAds, hasGooglePlayLocation, hasGooglePlayServices);
    }

    public static Map<String, Serializable> toMap(GooglePlayServicesInfo info)
    {
        return new GooglePlayServicesInfoJson(info).buildMap();
    }

    private Map<String, Serializable> buildMap()
    {
        // Values are autoboxed to Boolean and Integer, which satisfy the Serializable bound; the
        // version goes under google_play_services_version.
        Map<String, Serializable> fields = new HashMap<>();
        fields.put("has_google_play_services", hasGooglePlayServices);
        fields.put("has_google_play_ads", hasGooglePlayAds);
        fields.put("has_google_play_location", hasGooglePlayLocation);
        fields.put("google_play_services_version", playServicesVersion);
        return fields;
    }

    public static JSONObject toJson(GooglePlayServicesInfo instance) throws NetworkException
    {
        return new GooglePlayServicesInfoJson(instance).parseToJSON();
    }

    /**
     * Copies an info's four values so toJson and toMap can reuse the instance serialisers.
     */
    private GooglePlayServicesInfoJson(GooglePlayServicesInfo gpsInfo)
    {
        this();

        this.hasGooglePlayServices = gpsInfo.hasGooglePlayServices();
        this.hasGooglePlayAds = gpsInfo.hasGooglePlayAds();
        this.hasGooglePlayLocation = gpsInfo.hasGooglePlayLocation();
        this.playServicesVersion = gpsInfo.getPlayServicesVersion();
    }
}
