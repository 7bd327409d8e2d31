/*
 * Records the device's Wi-Fi and location-provider state in a PreferenceCache entry, so later
 * calls can tell whether that state changed or aged. The two getters read the live state through
 * LocationServiceLocator, save it as JSON and stamp it with elapsedRealtime. hasChanged compares
 * the live state with the saved copies without updating them. isStale checks the saved timestamps
 * against a maximum age.
 */
package com.nornera.android.location.detection;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.private_.PreferenceCache;
import com.nornera.android.core.util.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorStateStore implements SensorStateTracker
{

	private static final String TAG = Logger.getTag(SensorStateStore.class);

	public SensorStateStore(Context context)
	{
		AppContext.setContext(context);
	}

	private WifiState currentWifiState()
	{
		final DeviceStateProvider device = LocationServiceLocator.getDeviceStateProvider();
		final boolean scanEnabled = device.isBackgroundScanEnabled();
		// Tri-state value: 1 when Wi-Fi is enabled, 0 when disabled, and -1 when the device does
		// not know.
		final int active = device.isWifiKnown() ? device.isWifiEnabled() ? 1 : 0 : -1;

		return new WifiState(active, scanEnabled);
	}

	private LocationState currentLocationState()
	{
		final PlatformLocationService locationService = LocationServiceLocator.getPlatformLocationService();
		return new LocationState(
				locationService.isProviderEnabled("gps"),
				locationService.isProviderEnabled("network")
		);
	}

	private void resetStore()
	{
		// Discards the whole preference entry, removing both saved states and both timestamps
		// together.
		getPrefs().discard();
	}

	@Override
	public WifiState getWifiState()
	{
		final WifiState wifiState = currentWifiState();
		saveWifiState(wifiState);
		// elapsedRealtime counts from boot, so stored stamps are comparable only within one boot;
		// isStale also checks them for consistency with the current time.
		setWifiTimestamp(SystemClock.elapsedRealtime());
		return wifiState;
	}

	@Override
	public LocationState getLocationState()
	{
		final LocationState locationState = currentLocationState();
		saveLocationState(locationState);
		setLocationTimestamp(SystemClock.elapsedRealtime());
		return locationState;
	}

	@Override
	public boolean hasChanged()
	{

		final WifiState currentWifiState = currentWifiState();
		final WifiState readWifiState = readWifiState();

		final LocationState currentLocationState = currentLocationState();
		final LocationState readLocationState = readLocationState();

		// Saves nothing, so it keeps reporting a change until a getter stores the new state. A
		// missing or unreadable saved state is null and therefore counts as changed.
		return !currentWifiState.equals(readWifiState)
				|| !currentLocationState.equals(readLocationState);
	}

	long getWifiTimestamp()
	{
		// Reads as zero when no timestamp has been saved.
		return getPrefs().getLong("com.nornera.android.location.WifiStateInfoTimestamp", 0);
	}

	long getLocationTimestamp()
	{
		return getPrefs().getLong("com.nornera.android.location.LocationStateInfoTimestamp", 0);
	}

	WifiState readWifiState()
	{
		final PreferenceCache.PreferenceEntry prefs = getPrefs();
		final String wifiData = prefs.getString("com.nornera.android.location.WifiStateInfo", null);
		WifiState wifiState = null;
		if (wifiData != null)
		{
			try
			{
				wifiState = WifiStatus.fromJson(new JSONObject(wifiData));
			}
			catch (JSONException | NetworkException e)
			{
				// Unparseable Wi-Fi data discards the whole entry, so the next read finds nothing
				// and returns null.
				resetStore();
			}
		}
		return wifiState;
	}

	LocationState readLocationState()
	{
		final PreferenceCache.PreferenceEntry prefs = getPrefs();
		final String locationData = prefs.getString("com.nornera.android.location.LocationStateInfo", null);
		LocationState locationState = null;
		if (locationData != null)
		{
			try
			{
				// Unparseable location data yields null and leaves the entry in place.
				locationState = LocationProvidersStatus.fromJson(new JSONObject(locationData));
			}
			catch (JSONException | NetworkException e)
			{
			}
		}
		return locationState;
	}

	PreferenceCache.PreferenceEntry getPrefs()
	{
		return PreferenceCache.getInstance(AppContext.get()).getEntry("com.nornera.android.location.SensorsState");
	}

	void setLocationTimestamp(long timestamp)
	{
		getPrefs()
				.putLong("com.nornera.android.location.LocationStateInfoTimestamp", timestamp)
				.save();
	}

	@Override
	public boolean isStale(long maxAge)
	{
		final long now = SystemClock.elapsedRealtime();
		final long wifiTimestamp = getWifiTimestamp();
		final long locationTimestamp = getLocationTimestamp();

		// Any one of the four checks is enough to report stale. A missing timestamp reads as zero
		// and goes through the same checks.
		return
				TimeUtils.isTimeInconsistent(wifiTimestamp, now) ||
						TimeUtils.isOlderThan(wifiTimestamp, now, maxAge) ||
						TimeUtils.isTimeInconsistent(locationTimestamp, now) ||
						TimeUtils.isOlderThan(locationTimestamp, now, maxAge);
	}

	void setWifiTimestamp(long timestamp)
	{
		getPrefs()
				.putLong("com.nornera.android.location.WifiStateInfoTimestamp", timestamp)
				.save();
	}

	private void saveWifiState(WifiState wifiState)
	{
		try
		{
			final String json = WifiStatus.toJson(wifiState).toString();
			getPrefs()
					.putString("com.nornera.android.location.WifiStateInfo", json)
					.save();
		}
		catch (NetworkException e)
		{
			// A Wi-Fi state that cannot be converted to JSON discards the whole entry, including
			// the saved location state.
			resetStore();
		}
	}

	private void saveLocationState(LocationState locationState)
	{
		try
		{
			final String json = LocationProvidersStatus.toJson(locationState).toString();
			getPrefs()
					.putString("com.nornera.android.location.LocationStateInfo", json)
					.save();
		}
		catch (NetworkException e)
		{
			resetStore();
		}
	}
}
