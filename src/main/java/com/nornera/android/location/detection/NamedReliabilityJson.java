/*
 * Maps a NamedReliability to and from a JSON object keyed "name", "id" and "reliability". Each key
 * is handled on its own, so a partial object fills only the fields it carries.
 */
package com.nornera.android.location.detection;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.NetworkException;

public final class NamedReliabilityJson {

	public static JSONObject toJson(final NamedReliability model) throws NetworkException {
		try {
			final JSONObject jsonObj = new JSONObject();
			// put drops any key whose field is null rather than writing it as JSON null.
			jsonObj.put("name", model.name);
			jsonObj.put("id", model.id);
			jsonObj.put("reliability", model.reliability);
			return jsonObj;
		} catch (final JSONException e) {
			throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
		}
	}

	public static void fromJson(final NamedReliability model, final JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("name")) {
				model.name = jsonObj.getString("name");
			}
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
		// T is inferred as RuntimeException at the call site, so the cast is never checked and the
		// NetworkException itself propagates.
		throw (T) thrown;
	}
}
