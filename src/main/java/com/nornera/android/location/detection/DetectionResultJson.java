/*
 * Maps DetectionResult to and from a JSONObject with four keys. toJson leaves out
 * detection_metadata when it is null. fromJson sets only the fields whose keys are present and not
 * JSON null, so any other field keeps its current value. Both methods wrap a JSONException in a
 * NetworkException; fromJson throws it through @SneakyThrows because the JsonModel method that
 * calls it declares no checked exception.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public final class DetectionResultJson
{

  public static JSONObject toJson(DetectionResult detectResult)
      throws NetworkException
  {
    try
    {
      JSONObject json = new JSONObject();
      // org.json's put removes the key when the value is null, so a missing fingerprint id or type
      // is left out instead of written as null.
      json.put(FINGERPRINT_ID, detectResult.fingerprintId);
      // put with a double throws JSONException for NaN or infinite values, which the catch below
      // reports as a NetworkException.
      json.put(CONFIDENCE, detectResult.confidence);
      json.put(TYPE, detectResult.type);

      if (detectResult.metadata != null)
      {
        json.put(DETECTION_METADATA, detectResult.metadata.parseToJSON());
      }

      return json;

    }
    catch (JSONException jsonException)
    {
      throw new NetworkException("Failed to parse json: " + jsonException.getMessage(), jsonException);
    }
  }

  @SneakyThrows
  public static void fromJson(DetectionResult detectResult, JSONObject jsonObject)
  {
    try
    {

      if (!jsonObject.isNull(FINGERPRINT_ID))
      {
        detectResult.fingerprintId = jsonObject.getString(FINGERPRINT_ID);
      }

      // When the key is absent, confidence keeps its existing value, 0.0 on a freshly built
      // object.
      if (!jsonObject.isNull(CONFIDENCE))
      {
        detectResult.confidence = jsonObject.getDouble(CONFIDENCE);
      }

      if (!jsonObject.isNull(TYPE))
      {
        detectResult.type = jsonObject.getString(TYPE);
      }

      if (!jsonObject.isNull(DETECTION_METADATA))
      {
        // A fresh StateRecord replaces any earlier metadata before it is filled from the nested
        // object.
        detectResult.metadata = new StateRecord();
        detectResult.metadata.parseFromJSON(jsonObject.getJSONObject(DETECTION_METADATA));
      }
    }
    catch (JSONException jsonException)
    {
      throw new NetworkException("Failed to parse json: " + jsonException.getMessage(), jsonException);
    }
  }

  private static final String FINGERPRINT_ID = "fingerprint_id";

  private static final String CONFIDENCE = "confidence";

  private static final String TYPE = "type";

  private static final String DETECTION_METADATA = "detection_metadata";

}
