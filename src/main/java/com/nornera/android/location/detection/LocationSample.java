/*
 * Holds a GPS reading as plain fields, copied out of a GpsFix in the constructor and handed back
 * as a GpsFix.Builder by toBuilder. JSON conversion is passed to LocationFixJson.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

import org.json.JSONObject;

public class LocationSample implements JsonModel
{
    double latitude;
    double longitude;
    String provider;

    /**
     * Boxed types let altitude, bearing, speed and the three extra accuracy values stay null when
     * a reading lacks them. Latitude, longitude and accuracy are primitives and default to 0.
     */
    Double altitude;
    float accuracy;
    Float bearing;
    Float speed;
    Float verticalAccuracy;
    Float bearingAccuracy;
    Float speedAccuracy;


    public LocationSample()
    {

    }

    public LocationSample(GpsFix location)
    {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        provider = location.getProvider();

        altitude = location.getAltitude();
        accuracy = location.getAccuracy();
        bearing = location.getBearing();
        speed = location.getSpeed();
        verticalAccuracy = location.getVerticalAccuracy();
        bearingAccuracy = location.getBearingAccuracy();
        speedAccuracy = location.getSpeedAccuracy();
    }


    /**
     * Returns the builder unbuilt, leaving the build call to the caller. Each of the ten stored
     * fields is passed on, nulls included.
     */
    public GpsFix.Builder toBuilder()
    {
        return new GpsFix.Builder()
                .setLatitude(latitude)
                .setLongitude(longitude)
                .setAltitude(altitude)
                .setBearing(bearing)
                .setSpeed(speed)
                .setProvider(provider)
                .setAccuracy(accuracy)
                .setVerticalAccuracy(verticalAccuracy)
                .setBearingAccuracy(bearingAccuracy)
                .setSpeedAccuracy(speedAccuracy);
    }

    @Override
    public void parseFromJSON(JSONObject json)
    {
        LocationFixJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return LocationFixJson.toJson(this);
    }
}
