/*
 * Maps PeriodicRequestSettingsData fields to snake_case JSON keys and back. toJson wraps any
 * JSONException in a declared NetworkException. fromJson declares nothing but throws the same kind
 * of NetworkException through sneakyThrow, so RequestRegistry catches Exception and checks for
 * NetworkException.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

public final class PeriodicRequestSettingsSerializer
{
    //region Public Methods

    public static JSONObject toJson(PeriodicRequestSettingsData object)
            throws NetworkException
    {
        try
        {
            JSONObject requestSettingsJson = new JSONObject();

            // org.json's put removes the key when the value is null, so an unset action or
            // description is simply omitted, and fromJson then leaves that field null.
            requestSettingsJson.put("periodic_action", object.periodicTaskAction);
            requestSettingsJson.put("periodic_description", object.periodicTaskDescription);
            requestSettingsJson.put("periodic_id", object.periodicTaskId);
            requestSettingsJson.put("period", object.period);
            requestSettingsJson.put("period_flex", object.periodFlex);

            requestSettingsJson.put("retry_action", object.retryTaskAction);
            requestSettingsJson.put("retry_description", object.retryTaskDescription);
            requestSettingsJson.put("retry_id", object.retryTaskId);
            requestSettingsJson.put("max_retries", object.maxRetries);

            requestSettingsJson.put("backoff_time", object.backoffTime);

            requestSettingsJson.put("opportunistic_updates_enabled", object.opportunisticUpdatesEnabled);

            return requestSettingsJson;

        } catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(PeriodicRequestSettingsData object, JSONObject json)
    {
        try
        {
            // isNull is true for a missing key as well as for an explicit JSON null; either way
            // the field keeps its current value.
            if (!json.isNull("periodic_action"))
            {
                object.periodicTaskAction = json.getString("periodic_action");
            }
            if (!json.isNull("periodic_description"))
            {
                object.periodicTaskDescription = json.getString("periodic_description");
            }
            if (!json.isNull("periodic_id"))
            {
                // A value that cannot be read as the requested type throws JSONException, and
                // fields already read stay set on the object.
                object.periodicTaskId = json.getInt("periodic_id");
            }
            if (!json.isNull("period"))
            {
                object.period = json.getLong("period");
            }
            if (!json.isNull("period_flex"))
            {
                object.periodFlex = json.getLong("period_flex");
            }

            if (!json.isNull("retry_action"))
            {
                object.retryTaskAction = json.getString("retry_action");
            }
            if (!json.isNull("retry_description"))
            {
                object.retryTaskDescription = json.getString("retry_description");
            }
            if (!json.isNull("retry_id"))
            {
                object.retryTaskId = json.getInt("retry_id");
            }
            if (!json.isNull("max_retries"))
            {
                object.maxRetries = json.getInt("max_retries");
            }

            if (!json.isNull("backoff_time"))
            {
                object.backoffTime = json.getLong("backoff_time");
            }

            if (!json.isNull("opportunistic_updates_enabled"))
            {
                object.opportunisticUpdatesEnabled = json.getBoolean("opportunistic_updates_enabled");
            }
        } catch (JSONException e)
        {
            // The declared RuntimeException return type lets this be written as a throw;
            // sneakyThrow itself always throws and never returns.
            throw sneakyThrow(new NetworkException("Failed to parse json: " + e.getMessage(), e));
        }
    }

    //endregion

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
    {
        // The cast is unchecked because of erasure, so the NetworkException leaves as it is while
        // the compiler treats T as an unchecked type.
        throw (T) throwable;
    }
}
