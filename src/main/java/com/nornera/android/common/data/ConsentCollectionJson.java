/*
 * Static JSON reader and writer for ConsentCollection, working directly on its package-private
 * consents field and handing each element to ConsentItem. JSON errors in either direction are
 * wrapped in NetworkException.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.NetworkException;

import java.util.HashSet;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConsentCollectionJson
{
    /**
     * SneakyThrows lets the checked NetworkException escape although the signature declares none.
     */
    @SneakyThrows
    public static void fromJson(ConsentCollection instance, JSONObject json)
    {
        try
        {
            // isNull is true both for a missing key and for an explicit null, so either case
            // leaves the existing consents untouched.
            if(!json.isNull("consents"))
            {
                instance.consents = new HashSet<>();
                // A non-array value yields null here, which leaves an empty set rather than
                // failing.
                JSONArray array = json.optJSONArray("consents");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        ConsentItem consentItem = new ConsentItem();
                        // A non-object element throws and is wrapped, but the items added before
                        // it stay in the already assigned set.
                        JSONObject jsonConsentItem = array.getJSONObject(i);
                        consentItem.parseFromJSON(jsonConsentItem);
                        instance.consents.add(consentItem);
                    }
                }
            }

        } catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static JSONObject toJson(ConsentCollection instance) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();

            // A null set omits the key, which fromJson then reads back as null; null elements are
            // skipped.
            if(instance.consents != null)
            {
                JSONArray array = new JSONArray();
                for (ConsentItem consentItem : instance.consents) {
                    if (consentItem != null) {
                        JSONObject jsonConsentItem = consentItem.parseToJSON();
                        array.put(jsonConsentItem);
                    }
                }
                json.put("consents", array);
            }

            return json;
        } catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
