/*
 * Turns Visit objects into the JSON sent to the server, either one at a time or as a bulk body.
 * serializeBulkRequest groups visits into arrays whose elements come from serializeVisitEvent,
 * which starts from VisitEvent's JSON and adds user_data, app_data and request_ts. Device and app
 * fields come from the RequestParamsSource, and the timestamp from the TimeSource held by
 * ComponentLocator.
 */
package com.nornera.android.location.detection;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.RequestParamsSource;
import com.nornera.android.common.data.UserRequestParams;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.private_.TimeSource;

public class VisitRequestSerializer
{

	public static JSONObject serializeBulkRequest(RequestParamsSource requestParamsSource, BulkVisitRequest bulkRequest) throws NetworkException
	{
		try
		{
			JSONObject request = new JSONObject();
			// The events array is written every time, empty when the bulk set is empty;
			// current_events is added only when realtime visits exist, so otherwise the server
			// sees no such key.
			putEventArray("events", request, requestParamsSource, bulkRequest.getBulkEvents());

			Set<Visit> realTimeEvents = bulkRequest.getRealtimeEvents();
			if(realTimeEvents != null && !realTimeEvents.isEmpty())
			{
				putEventArray("current_events", request, requestParamsSource, realTimeEvents);
			}
			return request;
		}
		catch (JSONException e)
		{
			throw new NetworkException("VisitEvent Collection server serialization has failed", e);
		}
	}

	public static JSONObject serializeVisitEvent(RequestParamsSource requestParamsSource, Visit event) throws NetworkException
	{
		try
		{
			JSONObject data = new VisitEvent(event).parseToJSON();

			// get current time
			final UserRequestParams requestParams = requestParamsSource.createUserRequestParams();
			final TimeSource timeSource = ComponentLocator.getTimeSource();

			putUserData(requestParams, event, data);
			putAppData(requestParams, data);

			// Params and clock are read once per visit, so events serialized into one bulk body
			// can carry differing request_ts values.
			data.put("request_ts", timeSource.getCurrentTimeMillis());
			return data;

		} catch (JSONException e)
		{
			throw new NetworkException("VisitEvent server serialization has failed", e);
		}
	}

	private static void putAppData(UserRequestParams requestParams, JSONObject data) throws JSONException
	{
		JSONObject appData = new JSONObject();
		appData.put("app_id", requestParams.getAppId());
		appData.put("package_name", requestParams.getPackageName());
		data.put("app_data", appData);
	}

	private static void putUserData(UserRequestParams requestParams, Visit event, JSONObject data) throws JSONException
	{
		JSONObject userData = new JSONObject();
		userData.put("mad_id", requestParams.getMadId());
		userData.put("sdk_code_version", requestParams.getSdkCodeVersion());
		userData.put("ilm_id", requestParams.getIlmId());
		userData.put("ad_tracking_enabled", requestParams.getAdTrackingEnabled());
		userData.put("os", requestParams.getOsName());
		userData.put("os_version", requestParams.getOsVersion());
		userData.put("model", requestParams.getModel());
		userData.put("manufacturer", requestParams.getManufacturer());
		// putOpt skips the key when the bitmap is null, so ib appears only for visits that have
		// one.
		userData.putOpt("ib", event.getIrregularityBitmap());
		data.put("user_data", userData);
	}

	private static void putEventArray(String key, JSONObject parentJson, RequestParamsSource requestParamsSource, Set<Visit> events) throws NetworkException, JSONException
	{
		JSONArray eventJsonArray = new JSONArray();
		for (Visit event : events)
		{
			// A NetworkException from serializing one visit propagates unwrapped and abandons the
			// whole array.
			eventJsonArray.put(serializeVisitEvent(requestParamsSource, event));
		}
		parentJson.put(key, eventJsonArray);
	}
}
