/*
 * Time-of-day pair that converts to MeaningfulTimeData and to and from JSON through
 * HourMinuteSerializer.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

import org.json.JSONObject;

public class HourMinute implements JsonModel
{
	int hour;
	int minute;

	public HourMinute()
	{
	}

	public MeaningfulTimeData toTimeRecord()
	{
		return new MeaningfulTimeData(hour, minute);
	}

	/**
	 * Keys that are missing or null in the JSON leave the field unchanged, so a fresh instance
	 * keeps 0 for them.
	 */
	@Override
	public void parseFromJSON(JSONObject json)
	{
		HourMinuteSerializer.fromJson(this, json);
	}

	@Override
	public JSONObject parseToJSON() throws NetworkException
	{
		return HourMinuteSerializer.toJson(this);
	}

	public HourMinute(MeaningfulTimeData meaningfulTimeData)
	{
		hour = meaningfulTimeData.getHour();
		minute = meaningfulTimeData.getMinute();
	}
}
