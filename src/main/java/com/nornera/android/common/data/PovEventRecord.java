/*
 * Mutable intermediate form of a POV event that converts between PovRecord, JSON and a map of
 * Serializable values. JSON reading and writing go through PovEventRecordSerializer, which sets
 * the package-private fields directly. Nested metadata is handled by PovMetadataRecord in the same
 * way.
 */
package com.nornera.android.common.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.util.MapUtils;

import org.json.JSONObject;

/**
 * POV Event record
 *
 * Used to store an intermediate representation of POV events.
 */
public class PovEventRecord implements JsonModel
{
    /**
     * Maps to PovRecord's accountId, and to "operation_id" in JSON and in maps.
     */
    String operationId;
    /**
     * Maps to PovRecord's sequence and to the "version" key.
     */
    Integer version;
    /**
     * Optional; when null, it is left out of the map and the JSON, and no metadata is set on the
     * PovRecord.
     */
    PovMetadataRecord metadata;

    public PovEventRecord()
    {

    }

    /**
     * Parse this {@code PovEventRecord} object to a {@link PovRecord}.
     *
     * @return {@link PovRecord} object
     */
    public PovRecord toPovEvent()
    {
        PovRecord.Builder builder = new PovRecord.Builder()
                .setAccountId(operationId)
                .setSequence(version);

        if (metadata != null)
        {
            // Nested record converted with PovMetadataRecord.toMetadata.
            builder = builder.setMetadata(metadata.toMetadata());
        }

        return builder.build();
    }

    /**
     * Parse this {@code PovEventRecord} object to a {Map<String, Serializable>}.
     * @return {Map<String, Serializable>} object
     */
    public Map<String, Serializable> toMap()
    {
        final Map<String, Serializable> thirdPartyEvent = new HashMap<>();

        MapUtils.put(thirdPartyEvent, "operation_id", operationId);
        MapUtils.put(thirdPartyEvent, "version", version);

        if (metadata != null)
        {
            // Nested metadata is stored as its own HashMap, cast to Serializable for the value
            // type.
            MapUtils.put(thirdPartyEvent, "metadata", (Serializable) metadata.toMap());
        }

        return thirdPartyEvent;
    }

    @Override
    public void parseFromJSON(final JSONObject json)
    {
        PovEventRecordSerializer.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return PovEventRecordSerializer.toJson(this);
    }

    /**
     * Errors from the serializer, such as a wrong value type, are not caught here and reach the
     * caller.
     */
    public PovEventRecord(JSONObject json)
    {
        this();
        parseFromJSON(json);
    }

    /**
     * Copies a PovRecord and wraps non-null metadata in a PovMetadataRecord.
     */
    public PovEventRecord(PovRecord event)
    {
        this.operationId = event.getAccountId();
        this.version = event.getSequence();

        if (event.getMetadata() != null)
        {
            this.metadata = new PovMetadataRecord(event.getMetadata());
        }
    }
}
