/*
 * Converts EngageSettings to and from JSON. It handles only the "analytics" key and wraps any
 * JSONException in NetworkException.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.common.data.CacheConfig;
import com.nornera.android.core.private_.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

public final class EngageJsonParser {

    public static JSONObject toJson(EngageSettings settings) throws NetworkException {
        try {
            JSONObject jsonObject = new JSONObject();

            // The key is left out entirely when analytics is null, so reading the result back with
            // fillFromJson leaves analytics as it was instead of clearing it.
            if (settings.analytics != null) {
                jsonObject.put("analytics", settings.analytics.parseToJSON());
            }

            return jsonObject;
        } catch (JSONException e) {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * SneakyThrows lets the checked NetworkException escape even though the signature declares
     * none, so callers of parseFromJSON can receive it without a declared throws clause.
     */
    @SneakyThrows
    public static void fillFromJson(EngageSettings settings, JSONObject jsonObject) {
        try {
            // isNull is true both for a missing key and for an explicit JSON null; in either case
            // the existing analytics value is kept.
            if (!jsonObject.isNull("analytics")) {
                settings.analytics = new CacheConfig();
                settings.analytics.parseFromJSON(jsonObject.getJSONObject("analytics"));
            }
        } catch (JSONException e) {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
