/*
 * Maps SecurityConfig to and from JSON. Scalar values sit under short keys, and each of the eight
 * string lists becomes a JSON array. toJson leaves out null scalars and null lists and drops null
 * elements inside a list. fromJson rebuilds each present list as a new ArrayList. The emulator
 * arrays are handled as opaque strings; any encryption happens around these calls, in
 * SecurityConfig.
 */
package com.nornera.android.common.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

public final class SecurityConfigJson
{
    /**
     * Scalars use put(String, Object), so a null wrapper removes the key rather than writing JSON
     * null. Lists are written only when non-null.
     */
    public static JSONObject toJson(SecurityConfig object) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("se", object.sessionEnabled);
            json.put("server_ts", object.serverTimestamp);
            json.put("irr_event_send_interval", object.irrEventSendInterval);
            json.put("irr_safety_event_send_interval", object.irrSafetyEventSendInterval);
            json.put("connectivity_check_enabled", object.connectivityCheckEnabled);

            // An empty list still writes an empty array, which fromJson reads back as an empty
            // list, so "empty" and "absent" stay distinct. Null elements are skipped: ["a", null,
            // "b"] is written as ["a", "b"].
            if (object.rootAppsPackageNames != null)
            {
                JSONArray appsPackageNamesJSONArray = new JSONArray();
                for (String appPackageName : object.rootAppsPackageNames)
                {
                    if (appPackageName != null)
                    {
                        appsPackageNamesJSONArray.put(appPackageName);
                    }
                }
                json.put("root_apps_package_names", appsPackageNamesJSONArray);
            }

            if (object.rootOnlyAppsPackageNames != null)
            {
                JSONArray rootOnlyAppsPackageNamesJSONArray = new JSONArray();
                for (String appPackageName : object.rootOnlyAppsPackageNames)
                {
                    if (appPackageName != null)
                    {
                        rootOnlyAppsPackageNamesJSONArray.put(appPackageName);
                    }
                }
                json.put("root_only_apps_package_names", rootOnlyAppsPackageNamesJSONArray);
            }

            if (object.pathsNotWritable != null)
            {
                JSONArray pathsNotWritableJSONArray = new JSONArray();
                // The loop variable keeps the appPackageName name, but here it holds a path
                // string. The same holds for the props and files loops below.
                for (String appPackageName : object.pathsNotWritable)
                {
                    if (appPackageName != null)
                    {
                        pathsNotWritableJSONArray.put(appPackageName);
                    }
                }
                json.put("paths_not_writable", pathsNotWritableJSONArray);
            }

            if (object.rootProps != null)
            {
                JSONArray rootPropsJSONArray = new JSONArray();
                for (String appPackageName : object.rootProps)
                {
                    if (appPackageName != null)
                    {
                        rootPropsJSONArray.put(appPackageName);
                    }
                }
                json.put("root_props", rootPropsJSONArray);
            }

            if (object.rootFiles != null)
            {
                JSONArray rootFilesJSONArray = new JSONArray();
                for (String appPackageName : object.rootFiles)
                {
                    if (appPackageName != null)
                    {
                        rootFilesJSONArray.put(appPackageName);
                    }
                }
                json.put("root_files", rootFilesJSONArray);
            }

            // In the parseToJSON path these are the already-encrypted strings, written as they
            // are.
            if (object.emulatorMd != null)
            {
                JSONArray emulatorMdJSONArray = new JSONArray();
                for (String emulatorMd : object.emulatorMd)
                {
                    if (emulatorMd != null)
                    {
                        emulatorMdJSONArray.put(emulatorMd);
                    }
                }
                json.put("em_md", emulatorMdJSONArray);
            }

            if (object.emulatorHd != null)
            {
                JSONArray emulatorHdJSONArray = new JSONArray();
                for (String emulatorHd : object.emulatorHd)
                {
                    if (emulatorHd != null)
                    {
                        emulatorHdJSONArray.put(emulatorHd);
                    }
                }
                json.put("em_hd", emulatorHdJSONArray);
            }

            if (object.emulatorPd != null)
            {
                JSONArray emulatorPdJSONArray = new JSONArray();
                for (String emulatorPd : object.emulatorPd)
                {
                    if (emulatorPd != null)
                    {
                        emulatorPdJSONArray.put(emulatorPd);
                    }
                }
                json.put("em_pd", emulatorPdJSONArray);
            }

            // The two scheduling flags follow the arrays. A null flag is left out like the other
            // scalars.
            json.put("job_scheduler_enabled", object.jobSchedulerEnabled);
            json.put("idle_alarms_enabled", object.idleAlarmsEnabled);

            return json;
        } catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * Each key is read only when present and non-null, in this fixed order. A type error rethrows
     * as a NetworkException and leaves every field after it untouched.
     */
    @SneakyThrows
    public static void fromJson(SecurityConfig object, JSONObject json)
    {
        try
        {
            if (!json.isNull("se"))
            {
                object.sessionEnabled = json.getBoolean("se");
            }
            if (!json.isNull("server_ts"))
            {
                // Timestamps and intervals are read as 64-bit longs.
                object.serverTimestamp = json.getLong("server_ts");
            }
            if (!json.isNull("irr_event_send_interval"))
            {
                object.irrEventSendInterval = json.getLong("irr_event_send_interval");
            }
            if (!json.isNull("irr_safety_event_send_interval"))
            {
                object.irrSafetyEventSendInterval = json.getLong("irr_safety_event_send_interval");
            }
            if (!json.isNull("connectivity_check_enabled"))
            {
                object.connectivityCheckEnabled = json.getBoolean("connectivity_check_enabled");
            }
            // A present key always replaces the old list with a fresh empty ArrayList before
            // filling it. optJSONArray returns null when the value is not an array, so
            // {"root_apps_package_names": "x"} yields an empty list instead of an error.
            if (!json.isNull("root_apps_package_names"))
            {
                object.rootAppsPackageNames = new ArrayList<>();

                JSONArray rootAppsPackageNamesJSONArray = json.optJSONArray("root_apps_package_names");
                if (rootAppsPackageNamesJSONArray != null)
                {
                    for (int i = 0; i < rootAppsPackageNamesJSONArray.length(); i++)
                    {
                        // Elements are appended in array order. If getString fails on an element,
                        // this list is left partly filled and the exception ends the whole parse.
                        object.rootAppsPackageNames.add(rootAppsPackageNamesJSONArray.getString(i));
                    }
                }
            }
            if (!json.isNull("root_only_apps_package_names"))
            {
                // Follows the same replace-then-fill steps as root_apps_package_names. A non-array
                // value again yields an empty list.
                object.rootOnlyAppsPackageNames = new ArrayList<>();
                JSONArray rootOnlyAppsPackageNamesJSONArray = json.optJSONArray("root_only_apps_package_names");
                if (rootOnlyAppsPackageNamesJSONArray != null)
                {
                    for (int i = 0; i < rootOnlyAppsPackageNamesJSONArray.length(); i++)
                    {
                        object.rootOnlyAppsPackageNames.add(rootOnlyAppsPackageNamesJSONArray.getString(i));
                    }
                }
            }
            if (!json.isNull("paths_not_writable"))
            {
                object.pathsNotWritable = new ArrayList<>();
                JSONArray pathsNotWritableJSONArray = json.optJSONArray("paths_not_writable");
                if (pathsNotWritableJSONArray != null)
                {
                    for (int i = 0; i < pathsNotWritableJSONArray.length(); i++)
                    {
                        object.pathsNotWritable.add(pathsNotWritableJSONArray.getString(i));
                    }
                }
            }
            if (!json.isNull("root_props"))
            {
                object.rootProps = new ArrayList<>();
                JSONArray rootPropsJSONArray = json.optJSONArray("root_props");
                if (rootPropsJSONArray != null)
                {
                    for (int i = 0; i < rootPropsJSONArray.length(); i++)
                    {
                        object.rootProps.add(rootPropsJSONArray.getString(i));
                    }
                }
            }
            if (!json.isNull("root_files"))
            {
                object.rootFiles = new ArrayList<>();
                JSONArray rootFilesJSONArray = json.optJSONArray("root_files");
                if (rootFilesJSONArray != null)
                {
                    for (int i = 0; i < rootFilesJSONArray.length(); i++)
                    {
                        object.rootFiles.add(rootFilesJSONArray.getString(i));
                    }
                }
            }

            // The emulator arrays are read as they are stored. SecurityConfig.parseFromJSON
            // decrypts them after this method returns.
            if (!json.isNull("em_md"))
            {
                object.emulatorMd = new ArrayList<>();
                JSONArray emulatorMdJSONArray = json.optJSONArray("em_md");
                if (emulatorMdJSONArray != null)
                {
                    for (int i = 0; i < emulatorMdJSONArray.length(); i++)
                    {
                        object.emulatorMd.add(emulatorMdJSONArray.getString(i));
                    }
                }
            }
            if (!json.isNull("em_hd"))
            {
                object.emulatorHd = new ArrayList<>();
                JSONArray emulatorHdJSONArray = json.optJSONArray("em_hd");
                if (emulatorHdJSONArray != null)
                {
                    for (int i = 0; i < emulatorHdJSONArray.length(); i++)
                    {
                        object.emulatorHd.add(emulatorHdJSONArray.getString(i));
                    }
                }
            }
            if (!json.isNull("em_pd"))
            {
                object.emulatorPd = new ArrayList<>();
                JSONArray emulatorPdJSONArray = json.optJSONArray("em_pd");
                if (emulatorPdJSONArray != null)
                {
                    for (int i = 0; i < emulatorPdJSONArray.length(); i++)
                    {
                        object.emulatorPd.add(emulatorPdJSONArray.getString(i));
                    }
                }
            }

            // These flags are read last, so a failure in any list above leaves them at their
            // previous values.
            if (!json.isNull("job_scheduler_enabled"))
            {
                object.jobSchedulerEnabled = json.getBoolean("job_scheduler_enabled");
            }

            if (!json.isNull("idle_alarms_enabled"))
            {
                object.idleAlarmsEnabled = json.getBoolean("idle_alarms_enabled");
            }
        } catch (JSONException e)
        {
            // The message combines a fixed prefix with the JSONException's message, and the cause
            // is kept.
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

}
