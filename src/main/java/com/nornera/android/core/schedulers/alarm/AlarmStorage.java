/*
 * Persists the alarm map and the last registered trigger time in one PreferenceCache entry,
 * serializing alarms as JSON through AlarmCollection. Every read or write first checks for a
 * reboot by comparing the elapsed-realtime clock with the last value recorded. If the clock has
 * gone backwards, the whole entry is discarded; the current clock is then recorded.
 */
package com.nornera.android.core.schedulers.alarm;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.Alarm;
import com.nornera.android.core.private_.AlarmCollection;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.private_.PreferenceCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmStorage {
    private static final String TAG = Logger.getTag(AlarmStorage.class);

    static final String NEXT_ALARM_KEY = "db_next_alarm_ts";
    static final String ALARM_MAP_KEY = "db_alarm_map";
    static final String LAST_ELAPSED_KEY = "db_last_elapsed_time";

    AlarmStorage(Context context) {
        AppContext.setContext(context);
    }

    private long getLastElapsedTime() {
        PreferenceCache.PreferenceEntry prefs = getPreferences();
        return prefs.getLong(LAST_ELAPSED_KEY, 0);
    }

    /**
     * Checks if the device was rebooted since the last recorded elapsed time.
     */
    private boolean isDeviceRebooted() {
        long lastElapsedTime = getLastElapsedTime();
        long elapsedRealTime = SystemClock.elapsedRealtime();
        // Elapsed realtime restarts at boot, so a stored 500000 ms against a current 20000 ms
        // means the device rebooted.
        boolean rebooted = elapsedRealTime < lastElapsedTime;
        return rebooted;
    }

    private void checkReboot() {
        if (isDeviceRebooted()) {
            // If the device was rebooted then clear previous alarms
            clear();
        }
        // Written after the check on every access, so the next comparison uses the latest value,
        // including right after a clear.
        setLastElapsedTime(SystemClock.elapsedRealtime());
    }

    private PreferenceCache.PreferenceEntry getPreferences() {

        try {
            return PreferenceCache.getInstance(AppContext.get())
                    .getEntry("com.nornera.android.core.schedulers.alarm.AlarmHelper");
        } catch (IllegalArgumentException e) {
            return PreferenceCache.getInstance(AppContext.get())
                    .getEntry("com.nornera.android.core.schedulers.alarm.AlarmHelper");
        }


    }


    long getNextAlarmTime() {
        checkReboot();
        // Returns 0 when nothing is stored or after a reboot cleared the entry.
        return getPreferences().getLong(NEXT_ALARM_KEY, 0);
    }

    Map<String, Alarm> loadAlarms() {
        checkReboot();
        PreferenceCache.PreferenceEntry prefs = getPreferences();
        try {
            String alarmMapString = prefs.getString(ALARM_MAP_KEY);
            // A missing map yields an empty HashMap below.
            if (alarmMapString != null) {
                AlarmCollection alarmCollection = new AlarmCollection(new JSONObject(alarmMapString));
                return alarmCollection.toMap();
            }
        } catch (JSONException e) {
            // Unparseable data is removed so the next load does not fail the same way; an empty
            // map is returned.
            prefs.remove(ALARM_MAP_KEY).save();
        } catch (NetworkException e) {
            prefs.remove(ALARM_MAP_KEY).save();
        }
        return new HashMap<>();
    }

    public void clear() {
        getPreferences().discard();
    }

    void setNextAlarmTime(long time) {
        checkReboot();
        getPreferences().putLong(NEXT_ALARM_KEY, time).save();
    }

    private void setLastElapsedTime(long time) {
        getPreferences().putLong(LAST_ELAPSED_KEY, time).save();
    }

    void saveAlarms(Map<String, Alarm> alarms) {
        checkReboot();
        PreferenceCache.PreferenceEntry prefs = getPreferences();
        try {
            // The whole map is rewritten each time. If serializing fails, the stored map is
            // removed rather than left stale.
            JSONObject alarmsJson = new AlarmCollection(alarms).parseToJSON();
            prefs.putString(ALARM_MAP_KEY, alarmsJson.toString()).save();
        } catch (NetworkException e) {
            prefs.remove(ALARM_MAP_KEY).save();
        }
    }
}
