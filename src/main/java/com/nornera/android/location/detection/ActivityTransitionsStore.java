/*
 * Stores a set of SdkActivityTransition values in a preference entry and reads it back. Each
 * transition is wrapped in ActivityTransitionInfo, turned into a JSON string and kept under the
 * single "transitions_set" key; loading reverses these steps. Both operations find the entry
 * through openDb. Any conversion failure deletes the stored key, so the next load starts from an
 * empty set.
 */
package com.nornera.android.location.detection;

import android.content.Context;

import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.ErrorReporter;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.private_.PreferenceCache;
import com.nornera.android.location.core.LocationModules;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTransitionsStore
{

	private static final String logTag = Logger.getTag(ActivityTransitionsStore.class);

	private ErrorReporter logger;

	/**
	 * The context is registered globally first, because openDb later reads it back through
	 * AppContext.get().
	 */
	public ActivityTransitionsStore(Context context)
	{
		AppContext.setContext(context);
		logger = ComponentLocator.getErrorReporter();
	}

	private PreferenceCache.PreferenceEntry openDb()
	{
		PreferenceCache.PreferenceEntry entry;
		try
		{
			entry = PreferenceCache.getInstance(AppContext.get())
					.getEntry("com.nornera.android.location.activityRecognition.ActivityTransitionsDb");
		}
		catch (IllegalArgumentException e)
		{
			// The error is logged and the same lookup is tried once more; if that second attempt
			// also throws, the exception reaches the caller.
			logger.logError(logTag, e, LocationModules.LOCATION_MODULE, false);
			entry = PreferenceCache.getInstance(AppContext.get())
					.getEntry("com.nornera.android.location.activityRecognition.ActivityTransitionsDb");
		}
		return entry;
	}

	public void saveTransitions(Set<SdkActivityTransition> transitionSet)
	{
		try
		{
			// The whole string set is built before anything is written, so a failure part way
			// never stores a partial set. Identical JSON strings collapse into one entry.
			Set<String> stringSet = new HashSet<>();
			for (SdkActivityTransition transition : transitionSet)
			{
				stringSet.add(new ActivityTransitionInfo(transition).parseToJSON().toString());
			}

			openDb()
					.putSet("transitions_set", stringSet)
					.save();
		}
		catch (NetworkException e)
		{
			// A conversion failure removes the stored set instead of leaving an older one in
			// place.
			openDb()
					.remove("transitions_set")
					.save();
		}
	}

	public Set<SdkActivityTransition> loadTransitions()
	{
		try
		{
			Set<SdkActivityTransition> activityTransitions = new HashSet<>();
			// A missing key returns the empty default, so loading before any save gives an empty
			// set.
			Set<String> entitySet = openDb().getSet("transitions_set", new HashSet<String>());
			for (String entityString : entitySet)
			{
				activityTransitions.add(new ActivityTransitionInfo(new JSONObject(entityString)).toActivityTransition());
			}
			return activityTransitions;
		}
		catch (NetworkException | JSONException e)
		{
			// One unreadable entry discards the whole stored set, and the caller gets an empty
			// set.
			openDb()
					.remove("transitions_set")
					.save();
			return new HashSet<>();
		}
	}
}
