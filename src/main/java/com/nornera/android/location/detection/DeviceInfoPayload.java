/*
 * Serializable form of DeviceInfo. It copies DeviceInfo's fields, turns the last location into a
 * LocationInfo, and exposes the data as a string-keyed map or, through SecurityInfoJson, as JSON.
 * The fields are package-private so that serializer, which is in this package, can read and fill
 * them.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceInfoPayload implements JsonModel
{
	Long rootDetectionBitmap;
	String deviceModel;
	Boolean adTrackingEnabled;
	LocationInfo lastLocation;
	String recaptchaToken;
	String attestationToken;

	public Map<String, Serializable> toMap()
	{
		Map<String, Serializable> map = new HashMap<>();
		MapUtils.put(map, "root_detection_bitmap", rootDetectionBitmap);
		MapUtils.put(map, "device_model", deviceModel);
		MapUtils.put(map, "ad_tracking_enabled", adTrackingEnabled);
		MapUtils.put(map, "recaptcha_token", recaptchaToken);
		MapUtils.put(map, "attestation_token", attestationToken);
		// The nested map is copied into a HashMap because HashMap is Serializable, which the map's
		// value type requires. A null location adds no key at all.
		if (lastLocation != null)
		{
			MapUtils.put(map, "last_location", new HashMap<>(lastLocation.toMap()));
		}

		return map;
	}

	@Override
	public void parseFromJSON(JSONObject json)
	{
		SecurityInfoJson.fromJson(this, json);
	}

	@Override
	public JSONObject parseToJSON() throws NetworkException
	{
		return SecurityInfoJson.toJson(this);
	}

	public DeviceInfoPayload()
	{
	}

	public DeviceInfoPayload(DeviceInfo deviceInfo)
	{
		rootDetectionBitmap = deviceInfo.getRootDetectionBitmap();
		deviceModel = deviceInfo.getDeviceModel();
		adTrackingEnabled = deviceInfo.getAdTrackingEnabled();
		// A null last location stays null rather than being wrapped.
		lastLocation = deviceInfo.getLastLocation() != null ? new LocationInfo(deviceInfo.getLastLocation()) : null;
		recaptchaToken = deviceInfo.getRecaptchaToken();
		attestationToken = deviceInfo.getAttestationToken();
	}

}
