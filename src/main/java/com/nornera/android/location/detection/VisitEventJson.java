/*
 * Maps a VisitEvent to a flat JSON object with snake_case keys and back again. The nested
 * "metadata" and "fingerprint" objects are handed to their own parseToJSON and parseFromJSON.
 * Failures in either direction come out as a NetworkException.
 */
package com.nornera.android.location.detection;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.NetworkException;

public final class VisitEventJson {

	public static JSONObject toJson(final VisitEvent model) throws NetworkException {
		try {
			final JSONObject jsonObj = new JSONObject();
			// String fields that are null are left out, because put removes the key for null.
			jsonObj.put("time_zone", model.timeZone);
			// eventTs is a primitive, so "event_ts" is always written, as 0 when it was never set.
			jsonObj.put("event_ts", model.eventTs);
			jsonObj.put("event_id", model.eventId);
			jsonObj.put("sdk_event_type", model.sdkEventType);
			// Nested objects are written only when present, so a null metadata leaves no
			// "metadata" key.
			if (model.metadata != null) {
				jsonObj.put("metadata", model.metadata.parseToJSON());
			}
			if (model.fingerprint != null) {
				jsonObj.put("fingerprint", model.fingerprint.parseToJSON());
			}
			jsonObj.put("trigger_reason", model.triggerReason);
			jsonObj.put("app_state", model.appState);
			return jsonObj;
		} catch (final JSONException e) {
			throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
		}
	}

	public static void fromJson(final VisitEvent model, final JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("time_zone")) {
				model.timeZone = jsonObj.getString("time_zone");
			}
			if (!jsonObj.isNull("event_ts")) {
				model.eventTs = jsonObj.getLong("event_ts");
			}
			if (!jsonObj.isNull("event_id")) {
				model.eventId = jsonObj.getString("event_id");
			}
			if (!jsonObj.isNull("sdk_event_type")) {
				model.sdkEventType = jsonObj.getString("sdk_event_type");
			}
			if (!jsonObj.isNull("metadata")) {
				// Each parse creates a fresh nested object that replaces any existing one, and
				// getJSONObject throws if the value is not an object.
				model.metadata = new DetectionEvent();
				model.metadata.parseFromJSON(jsonObj.getJSONObject("metadata"));
			}
			if (!jsonObj.isNull("fingerprint")) {
				model.fingerprint = new ScanSnapshotRecord();
				model.fingerprint.parseFromJSON(jsonObj.getJSONObject("fingerprint"));
			}
			if (!jsonObj.isNull("trigger_reason")) {
				model.triggerReason = jsonObj.getString("trigger_reason");
			}
			if (!jsonObj.isNull("app_state")) {
				model.appState = jsonObj.getString("app_state");
			}
		} catch (final JSONException e) {
			throw rethrow(new NetworkException("Failed to parse json: " + e.getMessage(), e));
		}
	}

	// Lets the checked NetworkException leave fromJson without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// T is inferred as RuntimeException where rethrow is called, so the cast is unchecked and
		// the NetworkException is thrown as it is.
		throw (T) thrown;
	}
}
