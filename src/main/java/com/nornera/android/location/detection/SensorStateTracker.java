package com.nornera.android.location.detection;

public interface SensorStateTracker
{

	WifiState getWifiState();

	LocationState getLocationState();

	/**
	 * Checks if the sensor state has changed since the previous check
	 * @return true if any of the sensor states has changed
	 */
	boolean hasChanged();

	/**
	 * Checks if the sensors state information is stale (i.e. older than maxAge)
	 * @param maxAge in ms
	 * @return true if any of the sensors state information is older than maxAge in ms
	 */
	boolean isStale(long maxAge);

}
