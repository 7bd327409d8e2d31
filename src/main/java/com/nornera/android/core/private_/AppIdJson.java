/*
 * Writes a KeyedStore key as the single "app_id" field of a JSON object and reads it back. A null
 * key gives an empty object, because org.json drops null values. Reading leaves the key untouched
 * when "app_id" is missing or JSON null. Parse errors surface as an undeclared NetworkException.
 */
package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppIdJson
{

    public static JSONObject toJson(KeyedStore appId) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("app_id",appId.key);
            return json;

        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(KeyedStore appId, JSONObject json)
    {
        try
        {
            if (!json.isNull("app_id"))
            {
                appId.key = json.getString("app_id");
            }
        }
        catch (JSONException e)
        {
            throw sneakyThrow(new NetworkException("Failed to parse json: " + e.getMessage(), e));
        }
    }

    // Throws the checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
