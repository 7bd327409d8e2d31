/*
 * Stores an environment reading as a name string and a timestamp. It converts between the integer
 * codes used by EnvironmentScan and the names "indoor", "outdoor" and "unknown". StateRecord
 * reuses the two static mappings, and EnvironmentStateJson handles the JSON form.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

import org.json.JSONObject;

public class EnvironmentState implements JsonModel
{
    String environmentState;
    long timestamp;


    public EnvironmentState()
    {

    }

    public EnvironmentState(EnvironmentScan scan)
    {
        environmentState = toEnvironmentName(scan.getEnvironmentState());
        timestamp = scan.getTimestamp();
    }


    public EnvironmentScan toEnvironment()
    {
        return new EnvironmentScan.EnvironmentScanBuilder()
                .setEnvironmentState(toEnvironmentCode(environmentState))
                .setTimestamp(timestamp)
                .build();
    }


    // Codes: 1 = indoor, 2 = outdoor, 0 = unknown or unrecognized
    public static int toEnvironmentCode(String environmentState)
    {
        // The match is exact and case-sensitive, so "Indoor" maps to 0 just as null does.
        if (environmentState != null)
        {
            switch (environmentState)
            {
                case "indoor":
                    return 1;
                case "outdoor":
                    return 2;
                case "unknown":
                    return 0;
            }
        }
        return 0;
    }

    /**
     * Any code other than 1 or 2 becomes "unknown". A round trip through toEnvironmentCode
     * therefore turns, for example, 3 into "unknown" and then into 0.
     */
    public static String toEnvironmentName(int environmentState)
    {
        switch (environmentState)
        {
            case 1:
                return "indoor";
            case 2:
                return "outdoor";
            default:
                return "unknown";
        }
    }


    @Override
    public void parseFromJSON(JSONObject json)
    {
        EnvironmentStateJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return EnvironmentStateJson.toJson(this);
    }
}
