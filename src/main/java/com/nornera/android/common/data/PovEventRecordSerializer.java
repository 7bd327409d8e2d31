/*
 * Converts PovEventRecord fields to and from JSONObject under the keys operation_id, version and
 * metadata, delegating nested metadata to PovMetadataRecord. In both directions, JSONException is
 * rethrown as NetworkException. fromJson is marked @SneakyThrows, so it can throw that checked
 * exception without declaring it.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializer for {@link PovEventRecord}
 */
public final class PovEventRecordSerializer
{
    /**@hide*/
    public static JSONObject toJson(PovEventRecord povEventRecord) throws NetworkException
    {
        try
        {
            JSONObject jsonObject;

            jsonObject = new JSONObject();

            // With org.json, putting a null value removes the key, so null fields are simply
            // absent from the output.
            jsonObject.put("operation_id", povEventRecord.operationId);
            jsonObject.put("version", povEventRecord.version);

            if (povEventRecord.metadata != null)
            {
                jsonObject.put("metadata", povEventRecord.metadata.parseToJSON());
            }

            return jsonObject;
        }
        catch(JSONException jex)
        {
            throw new NetworkException("Failed to parse json: " + jex.getMessage(), jex);
        }
    }

    /**@hide*/
    @SneakyThrows
    public static void fromJson(PovEventRecord povEventRecord, JSONObject jsonObject)
    {
        try
        {
            // isNull is true for keys that are missing or hold JSON null; those fields keep their
            // current values.
            if (!jsonObject.isNull("operation_id"))
            {
                povEventRecord.operationId = jsonObject.getString("operation_id");
            }
            if (!jsonObject.isNull("version"))
            {
                // getInt also accepts numeric strings, so "3" gives 3; a non-numeric value throws
                // and becomes a NetworkException.
                povEventRecord.version = jsonObject.getInt("version");
            }
            if (!jsonObject.isNull("metadata"))
            {
                // A fresh PovMetadataRecord replaces any existing metadata before the nested
                // object is parsed.
                povEventRecord.metadata = new PovMetadataRecord();
                povEventRecord.metadata.parseFromJSON(jsonObject.getJSONObject("metadata"));
            }
        }
        catch(JSONException jex)
        {
            throw new NetworkException("Failed to parse json: " + jex.getMessage(), jex);
        }
    }
}
