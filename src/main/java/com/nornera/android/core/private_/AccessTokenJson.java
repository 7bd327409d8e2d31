/*
 * Converts an AuthModel to and from a JSONObject using the keys app_id, app_secret, access_token
 * and expires_in. Any JSONException is rethrown as NetworkException, which carries the original
 * message and cause.
 */
package com.nornera.android.core.private_;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccessTokenJson
{
    public static JSONObject toJson(AuthModel accessToken) throws NetworkException
    {
        try
        {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("app_id", accessToken.clientId);
            jsonObject.put("app_secret", accessToken.clientSecret);
            jsonObject.put("access_token", accessToken.accessToken);
            jsonObject.put("expires_in", accessToken.expiresIn);

            return jsonObject;
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    @SneakyThrows
    public static void fromJson(AuthModel accessToken, JSONObject jsonObject)
    {
        try
        {
            // isNull is true for a missing key and for an explicit JSON null, so such keys leave
            // the model's current value untouched and the method works as a partial update.
            if (!jsonObject.isNull("app_id"))
            {
                accessToken.clientId = jsonObject.getString("app_id");
            }

            if (!jsonObject.isNull("app_secret"))
            {
                accessToken.clientSecret = jsonObject.getString("app_secret");
            }

            if (!jsonObject.isNull("access_token"))
            {
                accessToken.accessToken = jsonObject.getString("access_token");
            }

            if (!jsonObject.isNull("expires_in"))
            {
                // A non-numeric expires_in makes getLong throw, and the catch turns that into
                // NetworkException. @SneakyThrows lets it escape without a throws clause, and
                // fields already assigned above stay changed.
                accessToken.expiresIn = jsonObject.getLong("expires_in");
            }
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
