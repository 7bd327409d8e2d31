/*
 * Holds an ActivityState in a form that can be stored and serialized: the fingerprint's id (not
 * the fingerprint), confidence, type and the detection metadata as a StateRecord. It can be
 * created empty, from JSON, or from an ActivityState, and turned back into an ActivityState. The
 * variant that takes a VisitsStorageDbEntry reloads the fingerprint from the entry's JSON.
 * DetectionResultJson does the field-by-field JSON mapping.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

public class DetectionResult
    implements JsonModel
{

  /**
   * Fields are package-private so that DetectionResultJson can read and write them directly.
   */
  String fingerprintId;

  double confidence;

  String type;

  StateRecord metadata;

  public DetectionResult()
  {
  }

  public DetectionResult(JSONObject json) throws NetworkException
  {
    this();
    parseFromJSON(json);
  }

  public DetectionResult(ActivityState activityState)
  {
    EventContext fingerprint = activityState.getFingerprint();
    DetectionMetadata ctx = activityState.getDetectionMetadata();
    // A state without a fingerprint gives a null id, which toJson then leaves out.
    this.fingerprintId = fingerprint != null ? fingerprint.getId() : null;
    this.confidence = activityState.getConfidence();
    this.type = activityState.getType();
    // Metadata is wrapped only when present.
    this.metadata = ctx != null ? new StateRecord(activityState.getDetectionMetadata()) : null;
  }

  public ActivityState toActivityState()
  {
    return new ActivityState.Builder()
        .setType(this.type)
        .setConfidence(this.confidence)
        .setDetectionMetadata((this.metadata != null) ? this.metadata.toRecord() : null)
        .build();
  }

  public ActivityState toActivityState(VisitsStorageDbEntry entry)
      throws JSONException, NetworkException
  {
    // A null entry gives a state without a fingerprint; otherwise the entry's fingerprint JSON is
    // turned into a string and parsed by ScanSnapshotRecord.
    EventContext fp = entry != null ? ScanSnapshotRecord.fromJsonString(entry.getFingerprintJson().toString()) : null;
    return new ActivityState.Builder()
        .setType(this.type)
        .setConfidence(this.confidence)
        .setFingerprint(fp)
        .setDetectionMetadata((this.metadata != null) ? this.metadata.toRecord() : null)
        .build();
  }

  public String getFingerprintId()
  {
    return fingerprintId;
  }

  @Override
  public void parseFromJSON(JSONObject json)
  {
    DetectionResultJson.fromJson(this, json);
  }

  @Override
  public JSONObject parseToJSON()
      throws NetworkException
  {
    return DetectionResultJson.toJson(this);
  }
}
