/*
 * Carries one detection event (type, id, trigger reason, app state) with optional detection and
 * prediction metadata as a JSON model, and converts it to and from DetectionEventModel. Nested
 * metadata is converted through StateRecord and PredictionMetadata. DetectionEventJson does the
 * JSON reading and writing on the package-private fields.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;
import org.json.JSONObject;

public class DetectionEvent implements JsonModel
{
    String eventType;
    String eventId;
    String triggerReason;
    String appState;

    /**
     * Detection metadata in its JSON form; toRecord turns it into the DetectionMetadata the model
     * uses.
     */
    StateRecord detectionMetadata;

    PredictionMetadata predictionMetadata;

    public DetectionEvent()
    {
    }

    public DetectionEventModel toModel()
    {
        DetectionMetadata detectionMetadataModel = null;
        // Either metadata part may be absent. A null part reaches the builder as null instead of
        // being converted.
        if(detectionMetadata != null)
        {
            detectionMetadataModel = detectionMetadata.toRecord();
        }

        PredictionMetadataModel predictionMetadataModel = null;
        if(predictionMetadata != null)
        {
            predictionMetadataModel = predictionMetadata.toModel();
        }

        return new DetectionEventModel.Builder()
                .eventType(eventType)
                .eventId(eventId)
                .triggerReason(triggerReason)
                .appState(appState)
                .detectionMetadata(detectionMetadataModel)
                .predictionMetadata(predictionMetadataModel)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject)
    {
        DetectionEventJson.fromJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return DetectionEventJson.toJson(this);
    }

    public DetectionEvent(DetectionEventModel model)
    {
        this.eventType = model.getEventType();
        this.eventId = model.getEventId();
        this.triggerReason = model.getTriggerReason();
        this.appState = model.getAppState();

        // Metadata is wrapped only when the model has it. Otherwise the field stays null, and
        // DetectionEventJson writes no key for it.
        DetectionMetadata detectionMetadataModel = model.getDetectionMetadata();
        if(detectionMetadataModel != null)
        {
            this.detectionMetadata = new StateRecord(detectionMetadataModel);
        }

        PredictionMetadataModel predictionMetadataModel = model.getPredictionMetadata();
        if(predictionMetadataModel != null)
        {
            this.predictionMetadata = new PredictionMetadata(predictionMetadataModel);
        }
    }
}
