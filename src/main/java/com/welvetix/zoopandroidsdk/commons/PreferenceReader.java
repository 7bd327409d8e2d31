/*
 * Reads integer values from the default shared preferences of the context passed to the
 * constructor.
 */
package com.welvetix.zoopandroidsdk.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceReader {
	
	private Context context;
	
	public PreferenceReader( Context context ) {
		this.context = context;
	}
	
	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences( context );
	}
	
	public int getIntPreference( String key ) {
		// A missing key returns 3, while a key stored with a non-int type makes getInt throw
		// ClassCastException.
		return getPreferences().getInt( key, 3 );
	}
	
}
