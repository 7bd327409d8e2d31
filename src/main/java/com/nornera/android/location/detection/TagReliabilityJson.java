/*
 * Writes a TagReliability as a JSON object with the keys "tag" and "reliability" and reads it
 * back. A JSONException becomes a NetworkException, declared when writing and undeclared when
 * reading.
 */
package com.nornera.android.location.detection;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.NetworkException;

public final class TagReliabilityJson {

	public static JSONObject toJson(final TagReliability model) throws NetworkException {
		try {
			final JSONObject jsonObj = new JSONObject();
			// A null tag or reliability leaves its key out of the object, because put removes the
			// mapping for null.
			jsonObj.put("tag", model.tag);
			jsonObj.put("reliability", model.reliability);
			return jsonObj;
		} catch (final JSONException e) {
			throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
		}
	}

	public static void fromJson(final TagReliability model, final JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("tag")) {
				model.tag = jsonObj.getString("tag");
			}
			// A missing key keeps the field's previous value, so a model reused across objects
			// keeps values from the earlier one.
			if (!jsonObj.isNull("reliability")) {
				model.reliability = jsonObj.getString("reliability");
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
