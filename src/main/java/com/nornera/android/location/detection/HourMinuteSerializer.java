package com.nornera.android.location.detection;

import com.nornera.android.core.private_.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializer for HourMinute to/from JSON.
 */
public final class HourMinuteSerializer
{
	/**
	 * Create json from the HourMinute
	 *
	 * @param hourMinute the instance whose data is going to be used to build the JSONObject
	 * @return a JSONObject with HourMinute data
	 * @throws NetworkException case the parsing fails for some reason.
	 */
	public static JSONObject toJson(HourMinute hourMinute) throws NetworkException
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("hour", hourMinute.hour);
			json.put("minute", hourMinute.minute);
			return json;
		}
		catch (JSONException e)
		{
			throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
		}
	}

	/**
	 * Fill in the HourMinute with the data provided by the JSONObject
	 *
	 * @param hourMinute the model to be filled with the data from the JSONObject
	 * @param json       the JSONObject containing the data to be transfered to the HourMinute
	 * @throws NetworkException case the parsing fails for some reason.
	 */
	public static void fromJson(HourMinute hourMinute, JSONObject json)
	{
		try
		{
			try
			{

				// Keys that are missing or null leave the current field values unchanged.
				if (!json.isNull("hour"))
				{
					hourMinute.hour = json.getInt("hour");
				}

				if (!json.isNull("minute"))
				{
					hourMinute.minute = json.getInt("minute");
				}
			}
			catch (JSONException e)
			{
				throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
			}
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	// Rethrows the given exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
