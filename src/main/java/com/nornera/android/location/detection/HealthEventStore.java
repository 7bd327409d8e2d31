/*
 * Persists health events as JSON strings in one preference entry, under separate keys for the
 * current snapshot, the last published event and that event's publish time. Every read and write
 * looks up the entry again through getDatabase(). Reads turn an unreadable entry into null and
 * delete it, and writes remove the key when serialization fails.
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

import org.json.JSONObject;

public class HealthEventStore {

    private static final String TAG = Logger.getTag(HealthEventStore.class);

    private ErrorReporter logger;

    public HealthEventStore(Context context) {

        // Sets the global context that getDatabase() later reads through AppContext.get().
        AppContext.setContext(context);
        logger = ComponentLocator.getErrorReporter();
    }

    private PreferenceCache.PreferenceEntry getDatabase() {

        // An IllegalArgumentException is logged and the lookup is retried once; if the retry
        // throws too, the exception reaches the caller.
        try {
            return PreferenceCache.getInstance(AppContext.get()).getEntry("com.nornera.android.location.health.HealthDb");
        } catch (IllegalArgumentException e) {
            logger.logError(TAG, e, LocationModules.LOCATION_MODULE, false);

            return PreferenceCache.getInstance(AppContext.get()).getEntry("com.nornera.android.location.health.HealthDb");
        }
    }

    public HealthEvent getLastHealthEvent() {

        HealthEvent healthEvent = null;

        try {

            // A missing key returns null. Any Throwable while reading or parsing deletes the key,
            // so later calls return null straight away instead of failing again.
            if (getDatabase().getString("last_health_event") != null) {
                HealthEventSerializer serializer = new HealthEventSerializer(new JSONObject(getDatabase().getString("last_health_event")));
                healthEvent = serializer.toHealthEvent();
            }

        } catch (Throwable npe) { // Stored health event crashed the deserialisation, the event is not readable anymore.
            getDatabase().remove("last_health_event").save();
        }

        return healthEvent;
    }

    public HealthEvent getCurrentHealthEvent() {
        HealthEvent healthEvent = null;

        try {
            if (getDatabase().getString("current_health_event") != null) {
                HealthEventSerializer serializer = new HealthEventSerializer(new JSONObject(getDatabase().getString("current_health_event")));
                healthEvent = serializer.toHealthEvent();
            }
        } catch (Throwable npe) { // Stored health event crashed the deserialisation, the event is not readable anymore.
            getDatabase().remove("current_health_event").save();
        }

        return healthEvent;
    }

    /**
     * The value stored here is an elapsedRealtime reading written by the manager; what comes back
     * for a missing key is decided by PreferenceCache.
     */
    public long getLastHealthEventTimestamp() {

        return getDatabase().getLong("last_health_event_timestamp");
    }

    public void saveLastHealthEvent(HealthEvent healthEvent) {

        // A null event is ignored and leaves the stored value as it was. If serialization throws
        // NetworkException, the key is removed, so an outdated event does not remain after the
        // failed write.
        if (healthEvent != null) {
            try {
                String healthEventSerialized = new HealthEventSerializer(healthEvent).parseToJSON().toString();
                getDatabase().putString("last_health_event", healthEventSerialized).save();
            } catch (NetworkException e) {
                getDatabase().remove("last_health_event").save();
            }
        }
    }

    public void saveCurrentHealthEvent(HealthEvent healthEvent) {

        if (healthEvent != null) {
            try {
                String healthEventSerialized = new HealthEventSerializer(healthEvent).parseToJSON().toString();
                getDatabase().putString("current_health_event", healthEventSerialized).save();
            } catch (NetworkException e) {
                getDatabase().remove("current_health_event").save();
            }
        }
    }

    public void saveLastHealthEventTimestamp(long timestamp) {

        getDatabase().putLong("last_health_event_timestamp", timestamp).save();
    }
}
