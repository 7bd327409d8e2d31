/*
 * Builds the tracking request body: a single "timestamp" field holding the clock's current time in
 * ISO 8601.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.private_.DateFormatter;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TimestampJsonSerializer
{
    public static JSONObject toJson(DateFormatter clock) throws JSONException
    {
        JSONObject json = new JSONObject();
        // The time is read from clock.now() each time toJson is called.
        json.putOpt("timestamp", formatDate(clock.now()));
        return json;
    }

    private static String formatDate(Date date)
    {
        return DateFormatter.formatIso8601(date);
    }
}
