/*
 * Storable form of a visit. It keeps the visit's plain fields, its metadata as a DetectionEvent,
 * and only the id of its fingerprint, and it converts to and from JSON through StoredVisitJson.
 * toVisit needs the matching storage entry to restore the full fingerprint from its stored JSON.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

public class StoredVisit implements JsonModel {

    String fingerprintId;
    DetectionEvent visitMetadata;
    String timeZone;
    String eventType;
    long eventTs;
    String visitId;
    Long ib;
    String triggerReason;
    String appState;

    public StoredVisit() {
    }

    /**
     * Fields that are missing or null in the JSON keep their defaults: null for objects and 0 for
     * eventTs.
     */
    public StoredVisit(JSONObject json) throws NetworkException {
        this();
        parseFromJSON(json);
    }

    public Visit toVisit(VisitsStorageDbEntry visitDbEntry) throws JSONException, NetworkException {

        EventContext fingerprint = null;
        // Without a storage entry the rebuilt visit has no fingerprint, because only the
        // fingerprint's id is kept here.
        if (visitDbEntry != null) {
            fingerprint = ScanSnapshotRecord.fromJsonString(visitDbEntry.getFingerprintJson().toString());
        }

        return new Visit.Builder()
                .setFingerprint(fingerprint)
                .setMetadata(visitMetadata != null ? visitMetadata.toModel() : null)
                .setEventTimestamp(eventTs)
                .setEventTimeZone(timeZone)
                .setEventType(eventType)
                .setVisitId(visitId)
                .setIrregularityBitmap(ib)
                .setTriggerReason(triggerReason)
                .setAppState(appState)
                .build();
    }

    /**
     * Stores the fingerprint's id, or null when the visit has none; the fingerprint itself is not
     * kept.
     */
    public StoredVisit(Visit visit) {
        fingerprintId = visit.hasFingerprint() ? visit.getFingerprint().getId() : null;
        visitMetadata = new DetectionEvent(visit.getMetadata());
        timeZone = visit.getEventTimeZone();
        eventType = visit.getEventType();
        eventTs = visit.getEventTimestamp();
        visitId = visit.getVisitId();
        ib = visit.getIrregularityBitmap();
        triggerReason = visit.getTriggerReason();
        appState = visit.getAppState();
    }

    /**
     * A JSON failure surfaces as a NetworkException even though this method declares none, because
     * fillFromJson rethrows it unchecked.
     */
    @Override
    public void parseFromJSON(JSONObject json) {
        StoredVisitJson.fillFromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException {
        return StoredVisitJson.toJson(this);
    }

    public String getFingerprintId() {
        return fingerprintId;
    }
}
