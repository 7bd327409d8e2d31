package com.welvetix.zoopandroidsdk.api;

public class ApiVersion {
	/**
	 * @return the string that identifies the Api version
	 */
	public static String getVersion() {
		// Appended to flag names by ParameterStore.insertIfMissing. A new value makes every
		// per-version flag read as unset again.
		return "73";
	}
}
