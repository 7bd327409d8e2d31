/*
 * Converts a PlaceVisit to and from a JSONObject, mapping its fields to fixed wire keys: name to
 * event_id, label to sdk_event_type, location to location, and the four reliability collections to
 * places, labels, contexts and store_chains. serializeEvent and parseEvent use the same key for
 * each field, and each element's own parseToJSON or parseFromJSON handles the inner shape. Both
 * wrap any JSONException in a NetworkException that carries its message.
 */
package com.nornera.android.location.detection;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

public final class EventSerializer
{

	/**
	 * Null collections and a null location are left out of the output rather than written as JSON
	 * null, and null elements inside a collection are skipped, so an array can be shorter than its
	 * source set; name and label are put without a null check.
	 */
	public static JSONObject serializeEvent(PlaceVisit placeVisit) throws NetworkException
	{
		try
		{
			JSONObject data = new JSONObject();

			data.put("event_id", placeVisit.name);
			if (placeVisit.namedReliabilities != null)
			{
				JSONArray jsonArray = new JSONArray();
				for (NamedReliability namedReliability : placeVisit.namedReliabilities)
				{
					if (namedReliability != null)
						jsonArray.put(namedReliability.parseToJSON());
				}
				data.put("places", jsonArray);
			}
			data.put("sdk_event_type", placeVisit.label);
			if (placeVisit.idReliabilities != null)
			{
				JSONArray jsonArray = new JSONArray();
				for (IdReliability idReliability : placeVisit.idReliabilities)
				{
					if (idReliability != null)
						jsonArray.put(idReliability.parseToJSON());
				}
				data.put("labels", jsonArray);
			}
			if (placeVisit.tagReliabilities != null)
			{
				JSONArray jsonArray = new JSONArray();
				for (TagReliability tagReliability : placeVisit.tagReliabilities)
				{
					if (tagReliability != null)
						jsonArray.put(tagReliability.parseToJSON());
				}
				data.put("contexts", jsonArray);
			}
			if (placeVisit.location != null)
			{
				data.put("location", placeVisit.location.parseToJSON());
			}
			if (placeVisit.nameReliabilities != null)
			{
				JSONArray jsonArray = new JSONArray();
				for (NameReliability nameReliability : placeVisit.nameReliabilities)
				{
					if (nameReliability != null)
						jsonArray.put(nameReliability.parseToJSON());
				}
				data.put("store_chains", jsonArray);
			}
			return data;
		} catch (JSONException e)
		{
			throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
		}
	}

	@SneakyThrows
	public static void parseEvent(PlaceVisit placeVisit, JSONObject data)
	{
		try
		{
			if (!data.isNull("event_id"))
			{
				placeVisit.name = data.getString("event_id");
			}
			if (!data.isNull("places"))
			{
				placeVisit.namedReliabilities = new HashSet<>();
				// Once the key is present, the set is replaced by a new empty one before reading;
				// if the value is not an array, optJSONArray returns null and the field ends up an
				// empty set rather than keeping its old contents.
				JSONArray jsonArray = data.optJSONArray("places");
				if (jsonArray != null){
					for (int i = 0; i < jsonArray.length(); i++)
					{
						NamedReliability namedReliability = new NamedReliability();
						// getJSONObject throws JSONException when an element is not an object,
						// which aborts the parse midway and leaves the fields read so far already
						// assigned.
						namedReliability.parseFromJSON(jsonArray.getJSONObject(i));
						placeVisit.namedReliabilities.add(namedReliability);
					}
				}

			}
			if (!data.isNull("sdk_event_type"))
			{
				placeVisit.label = data.getString("sdk_event_type");
			}
			if (!data.isNull("labels"))
			{
				placeVisit.idReliabilities = new HashSet<>();
				JSONArray jsonArray = data.optJSONArray("labels");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++)
					{
						IdReliability idReliability = new IdReliability();
						idReliability.parseFromJSON(jsonArray.getJSONObject(i));
						placeVisit.idReliabilities.add(idReliability);
					}
				}
			}
			if (!data.isNull("contexts"))
			{
				placeVisit.tagReliabilities = new HashSet<>();
				JSONArray jsonArray = data.optJSONArray("contexts");
				if (jsonArray != null){
					for (int i = 0; i < jsonArray.length(); i++)
					{
						TagReliability tagReliability = new TagReliability();
						tagReliability.parseFromJSON(jsonArray.getJSONObject(i));
						placeVisit.tagReliabilities.add(tagReliability);
					}
				}
			}
			if (!data.isNull("location"))
			{
				placeVisit.location = new LocationPoint();
				// Unlike the array keys, location is read with getJSONObject, so a value that is
				// not an object throws instead of being ignored.
				placeVisit.location.parseFromJSON(data.getJSONObject("location"));
			}
			if (!data.isNull("store_chains"))
			{
				placeVisit.nameReliabilities = new HashSet<>();
				JSONArray jsonArray = data.optJSONArray("store_chains");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++)
					{
						NameReliability nameReliability = new NameReliability();
						nameReliability.parseFromJSON(jsonArray.getJSONObject(i));
						placeVisit.nameReliabilities.add(nameReliability);
					}
				}
			}
		} catch (JSONException e)
		{
			throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
		}
	}
}
