/*
 * Writes a LocationPoint's three numbers under "latitude", "longitude" and "accuracy" and reads
 * them back, leaving any field whose key is missing or null untouched.
 */
package com.nornera.android.location.detection;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.NetworkException;

public final class LocationPointJson {

	public static JSONObject toJson(final LocationPoint model) throws NetworkException {
		try {
			final JSONObject jsonObj = new JSONObject();
			// org.json rejects NaN and infinite doubles with a JSONException, which becomes the
			// NetworkException below.
			jsonObj.put("latitude", model.latitude);
			jsonObj.put("longitude", model.longitude);
			// The float widens to double, so 0.1f is written as 0.10000000149011612, while 12.5f
			// stays 12.5.
			jsonObj.put("accuracy", model.accuracy);
			return jsonObj;
		} catch (final JSONException e) {
			throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
		}
	}

	public static void fromJson(final LocationPoint model, final JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("latitude")) {
				model.latitude = jsonObj.getDouble("latitude");
			}
			if (!jsonObj.isNull("longitude")) {
				model.longitude = jsonObj.getDouble("longitude");
			}
			if (!jsonObj.isNull("accuracy")) {
				// The value is narrowed back to float, so a number written from a float reads back
				// as the same float.
				model.accuracy = (float) jsonObj.getDouble("accuracy");
			}
		} catch (final JSONException e) {
			throw rethrow(new NetworkException("Failed to parse json: " + e.getMessage(), e));
		}
	}

	// Lets the checked NetworkException leave fromJson without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
