/*
 * Converts a StoredVisit to a JSONObject and fills one back from JSON, using one key per field and
 * handing the nested metadata to DetectionEvent's own JSON methods. Writing and reading use the
 * same key constants, so a written object reads back into the same fields. Both directions report
 * JSON errors as NetworkException, and reading throws it without declaring it.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON mapping for StoredVisit. The short key "ib" holds the irregularity bitmap.
 */
public final class StoredVisitJson
{

    private static final String FINGERPRINT_ID = "fingerprint_id";

    private static final String TIME_ZONE = "time_zone";

    private static final String EVENT_TYPE = "event_type";

    private static final String EVENT_TS = "event_ts";

    private static final String VISIT_ID = "visit_id";

    private static final String VISIT_METADATA = "visit_metadata";

    private static final String IB = "ib";

    private static final String TRIGGER_REASON = "trigger_reason";

    private static final String APP_STATE = "app_state";

    /**
     * In org.json, putting a null value removes the key, so null fields are absent from the
     * output, and reading treats absent keys like JSON null.
     */
    public static JSONObject toJson(StoredVisit value) throws NetworkException
    {
        try
        {
            JSONObject obj = new JSONObject();
            obj.put(FINGERPRINT_ID, value.fingerprintId);
            obj.put(TIME_ZONE, value.timeZone);
            obj.put(EVENT_TYPE, value.eventType);
            // eventTs is a primitive long, so it is always written, as 0 if it was never set.
            obj.put(EVENT_TS, value.eventTs);
            obj.put(VISIT_ID, value.visitId);
            // Guarded because calling parseToJSON on null metadata would throw; when the metadata
            // is null, the key is left out.
            if(value.visitMetadata != null)
            obj.put(VISIT_METADATA, value.visitMetadata.parseToJSON());
            obj.put(IB, value.ib);
            obj.put(TRIGGER_REASON, value.triggerReason);
            obj.put(APP_STATE, value.appState);
            return obj;
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fillFromJson(final StoredVisit bean, final JSONObject json)
    {
        try
        {
            // Each key is read only when present and not JSON null, so a missing key leaves the
            // bean's current value in place instead of clearing it.
            if(!(json.isNull(FINGERPRINT_ID)))
            {
                bean.fingerprintId = json.getString(FINGERPRINT_ID);
            }
            if(!(json.isNull(TIME_ZONE)))
            {
                bean.timeZone = json.getString(TIME_ZONE);
            }
            if(!(json.isNull(EVENT_TYPE)))
            {
                bean.eventType = json.getString(EVENT_TYPE);
            }
            if(!(json.isNull(EVENT_TS)))
            {
                bean.eventTs = json.getLong(EVENT_TS);
            }
            if(!(json.isNull(VISIT_ID)))
            {
                bean.visitId = json.getString(VISIT_ID);
            }
            if(!(json.isNull(VISIT_METADATA)))
            {
                // A new DetectionEvent is created and filled, replacing any metadata the bean
                // already had.
                bean.visitMetadata = new DetectionEvent();
                bean.visitMetadata
                        .parseFromJSON(json.getJSONObject(VISIT_METADATA));
            }
            if(!(json.isNull(IB)))
            {
                bean.ib = json.getLong(IB);
            }
            if(!(json.isNull(TRIGGER_REASON)))
            {
                bean.triggerReason = json.getString(TRIGGER_REASON);
            }
            if(!(json.isNull(APP_STATE)))
            {
                bean.appState = json.getString(APP_STATE);
            }
        }
        catch (JSONException e)
        {
            // rethrow lets the checked NetworkException leave a method with no throws clause; the
            // leading throw tells the compiler this path ends here.
            throw rethrow(new NetworkException("Failed to parse json: " + e.getMessage(), e));
        }
    }

    // Throws the given exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked; T is inferred as RuntimeException at the call site, so the
        // compiler accepts it while the original checked exception propagates unchanged.
        throw (T) thrown;
    }
}
