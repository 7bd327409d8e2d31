package com.welvetix.zoopandroidsdk.commons;

import android.content.Context;

/**
 * Holds the Android context object that provides access to the environment
 * provided by the Android OS.
 */
public class AppContext {
	
	/** The Android context object provided by the OS. */
	public static Context context;

	/**
	 * Null until setContext has been called.
	 */
	public static Context getContext() {
		return AppContext.context;
	}

	public static void setContext(Context context) {
		AppContext.context = context;
	}
	
}
