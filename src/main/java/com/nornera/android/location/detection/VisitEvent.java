/*
 * A snapshot of a Visit that VisitEventJson can write to and read from JSON, with its metadata and
 * optional fingerprint wrapped as DetectionEvent and ScanSnapshotRecord.
 */
package com.nornera.android.location.detection;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

public class VisitEvent implements JsonModel {

    String sdkEventType;
    String timeZone;
    long eventTs;
    String eventId;
    DetectionEvent metadata;
    ScanSnapshotRecord fingerprint;
    String triggerReason;
    String appState;

    public VisitEvent() {

    }

    /**
     * Copies each value from the Visit, and the Visit's visit id becomes eventId.
     */
    public VisitEvent(final Visit event) {
        this.sdkEventType = event.getEventType();
        this.timeZone = event.getEventTimeZone();
        this.eventTs = event.getEventTimestamp();
        this.eventId = event.getVisitId();
        this.metadata = new DetectionEvent(event.getMetadata());
        // The fingerprint is wrapped only when the Visit reports one; otherwise the field stays
        // null and is left out of the JSON.
        if (event.hasFingerprint()) {
            this.fingerprint = new ScanSnapshotRecord(event.getFingerprint());
        }
        this.triggerReason = event.getTriggerReason();
        this.appState = event.getAppState();
    }

    @Override
    public void parseFromJSON(final JSONObject jsonObj) {
        VisitEventJson.fromJson(this, jsonObj);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException {
        return VisitEventJson.toJson(this);
    }
}
