/*
 * Converts a ResultsPayload to and from a JSON object whose "results" array holds one object per
 * PlaceVisit. Each element is serialized or parsed by PlaceVisit itself.
 */
package com.nornera.android.location.detection;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.NetworkException;

public final class ResultsJsonParser {

	public static JSONObject toJson(final ResultsPayload model) throws NetworkException {
		try {
			final JSONObject jsonObj = new JSONObject();
			// A null set writes no "results" key, while an empty set writes an empty array.
			if (model.places != null) {
				final JSONArray results = new JSONArray();
				for (final PlaceVisit place : model.places) {
					// Null entries are skipped, so the array can be shorter than the set.
					if (place != null) {
						results.put(place.parseToJSON());
					}
				}
				jsonObj.put("results", results);
			}
			return jsonObj;
		} catch (final JSONException e) {
			throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
		}
	}

	public static void fromJson(final ResultsPayload model, final JSONObject jsonObj) {
		try {
			// A present key replaces the set with a new one, discarding places parsed earlier.
			if (!jsonObj.isNull("results")) {
				model.places = new HashSet<PlaceVisit>();
				// optJSONArray returns null when "results" is not an array, which leaves the set
				// empty instead of failing.
				final JSONArray results = jsonObj.optJSONArray("results");
				if (results != null) {
					for (int i = 0; i < results.length(); i++) {
						final PlaceVisit place = new PlaceVisit();
						// An element that is not an object makes getJSONObject throw, which ends
						// the parse with a NetworkException; places added before it stay in the
						// set.
						place.parseFromJSON((JSONObject) results.getJSONObject(i));
						model.places.add(place);
					}
				}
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
