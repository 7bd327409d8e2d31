/*
 * Reads and writes the persisted limited-mode boolean in a named PreferenceCache entry; the value
 * reads as false when nothing is stored.
 */
package com.nornera.android.location.detection;

import android.content.Context;

import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.ErrorReporter;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.PreferenceCache;
import com.nornera.android.location.core.LocationModules;

public class LimitedModePreferences
{
	private static final String TAG = Logger.getTag(LimitedModePreferences.class);
	private ErrorReporter logger;

	protected LimitedModePreferences(Context context)
	{
		// Sets the shared app context, which getPreferences later reads through AppContext.get().
		AppContext.setContext(context);
		logger = ComponentLocator.getErrorReporter();
	}

	private PreferenceCache.PreferenceEntry getPreferences()
	{
		// On IllegalArgumentException the error is reported to the location module and the same
		// entry is requested once more; a second failure propagates to the caller.
		try {
			return PreferenceCache
					.getInstance(AppContext.get())
					.getEntry("com.nornera.android.location.privacy.LimitedModeManager");
		} catch (IllegalArgumentException iae) {
			logger.logError(TAG, iae, LocationModules.LOCATION_MODULE, false);
			return PreferenceCache
					.getInstance(AppContext.get())
					.getEntry("com.nornera.android.location.privacy.LimitedModeManager");
		}
	}

	protected void setLimitedMode(boolean limitedMode)
	{
		// Each change is saved immediately, so isLimitedMode sees it on the next read.
		getPreferences()
				.putBoolean("limited_mode", limitedMode)
				.save();
	}

	protected boolean isLimitedMode()
	{
		return getPreferences().getBoolean("limited_mode", false);
	}

}
