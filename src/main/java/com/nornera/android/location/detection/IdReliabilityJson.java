/*
 * Maps an IdReliability to and from a JSON object with the keys "id" and "reliability". Writing
 * reports JSON errors as a declared NetworkException, and reading throws the same exception type
 * without declaring it.
 */
package com.nornera.android.location.detection;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.NetworkException;

public final class IdReliabilityJson {

	public static JSONObject toJson(final IdReliability model) throws NetworkException {
		try {
			final JSONObject jsonObj = new JSONObject();
			// org.json removes a key whose value is null, so unset fields are left out of the
			// output instead of being written as JSON null.
			jsonObj.put("id", model.id);
			jsonObj.put("reliability", model.reliability);
			return jsonObj;
		} catch (final JSONException e) {
			throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
		}
	}

	public static void fromJson(final IdReliability model, final JSONObject jsonObj) {
		try {
			// A missing or JSON-null key leaves the field at its current value rather than
			// clearing it.
			if (!jsonObj.isNull("id")) {
				model.id = jsonObj.getString("id");
			}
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
