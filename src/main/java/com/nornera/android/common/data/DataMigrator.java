/*
 * Registers a versioned set of one-time data upgrades with a MigrationManager and then runs them.
 * Migrations convert stored configs, reload preferences, rebuild user consent and move legacy
 * user, address and push data into registration properties. Post-migration tasks delete old
 * databases, the user profile, an IV field and several obsolete preference entries. The manager
 * gets the target version and a version store named by migrationManagerClass, and each task
 * carries the version number it belongs to. Nothing executes until run() is called after every
 * task has been added.
 */
package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.common.core.SdkVersion;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.DatabaseCleaner;
import com.nornera.android.core.private_.Migration;
import com.nornera.android.core.private_.MigrationManager;
import com.nornera.android.core.private_.PreferenceCache;
import com.nornera.android.core.private_.SharedPrefsVersionStore;
import com.nornera.android.core.private_.StringCipher;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.profile.UserProfile;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to handle data migrations.
 */
public class DataMigrator
{
    /**
     * Fields removed from the TimeProvider registry by the last version 6 cleanup task.
     */
    static final String timeIntervalKey = "time_interval";
    static final String systemCurrentTimeKey = "system_current_time";

    /**
     * Target version handed to the MigrationManager; the highest Migration number registered in
     * runMigrations is also 6.
     */
    private static final int migrationVersion = 6;
    /**
     * Used only as the name given to the SharedPrefsVersionStore that backs the MigrationManager.
     */
    private static final String migrationManagerClass = "com.nornera.android.common.core.migration.CommonMigrationManager";

    /**
     * Registry whose "user" payload migration 4 prefers over the one in the device registry.
     */
    static final String userRegistryClass = "com.nornera.android.common.core.user.UserRegistry";
    /**
     * Registry that migration 4 reads the user, address and push values from before removing them.
     */
    static final String deviceRegistryClass = "com.nornera.android.engagement.core.data.local.DeviceRegistry";
    static final String userAddressKey = "user_address";
    static final String userKey = "user";
    static final String userIdKey = "user_id";

    /**
     * Both of these preference entries are deleted outright by the version 5 post-migration task.
     */
    static final String remoteConfigFetcherRegistryClass = "com.nornera.android.common.core.remoteconfig.fetcher.RemoteConfigFetcherRegistry";
    static final String cyclicReloaderClass = "com.nornera.android.core.config.CyclicReloader";

    /**
     * Property keys under which migration 4 stores the push values; the push_notifications_enabled
     * key is also read directly from the device registry.
     */
    static final String pushProviderNameKey = "push_provider_name";
    static final String pushProviderTokenKey = "push_provider_token";
    static final String pushNotificationsEnabledKey = "push_notifications_enabled";

    /**
     * Device registry key whose value is a JSON object holding the push provider name and token.
     */
    static final String pushProviderKey = "push_provider";

    /**
     * Entry whose encrypted "object" payload migration 1 converts; this entry and the next two are
     * removed afterwards.
     */
    static final String locationSdkConfigClass = "com.nornera.LocationSdkConfig";
    static final String adsSdkConfigClass = "com.nornera.AdsSdkConfig";
    static final String engageSdkConfigClass = "com.nornera.EngageSdkConfig";
    /**
     * Keys walked by migration 1: the decrypted object holds a "privacy" object, and that holds
     * the boolean "opt_out".
     */
    static final String objectKey = "object";
    static final String privacyKey = "privacy";
    static final String optOutKey = "opt_out";


    /**
     * Unused in the code shown here; migration 2 reads the consent payload through the literal
     * "user_consent".
     */
    static final String userConsentKey = "user_consent";
    /**
     * Array of strings inside the stored consent JSON that migration 2 turns into a set.
     */
    static final String consentTypesKey = "consent_types";
    /**
     * Field that the version 3 post-migration task removes from its preference entry.
     */
    static final String ivKey = "iv";
    /**
     * Field names read from inside the push_provider JSON; their values are stored in the
     * properties map under pushProviderNameKey and pushProviderTokenKey.
     */
    static final String legacyPushProviderNameKey = "push_provider_name";
    static final String legacyPushProviderTokenKey = "push_provider_token";
    static final String legacyPushNotificationsEnabledKey = "push_notifications_enabled";
    /**
     * Preference entry deleted whole by the first version 6 post-migration task.
     */
    static final String wakeUpDbClass = "com.nornera.android.core.util.wakeup.WakeUpDb";

    private static final String logTag = Logger.getTag(DataMigrator.class);

    /**
     * Opens the PreferenceCache entry with the given name; migration 4 and the TimeProvider
     * cleanup use it.
     */
    private static PreferenceCache.PreferenceEntry openRegistry(Context context, String registryName)
    {
        return PreferenceCache.getInstance(context).getEntry(registryName);
    }

    /**
     * Passed to DatabaseCleaner.createDatabaseCleanupTask by the version 1 "Delete DBs"
     * post-migration task.
     */
    static final List<String> criticalErrorTypes =
            Collections.singletonList("NorneRaCriticalError");

    /**
     * Single consent type that every branch of migration 2 sets to "undefined" through
     * UserConsent.updateConsentTypes.
     */
    static final Set<String> covidAidSet =
            new HashSet<>(Collections.singletonList("covid_19_aid"));

    /**
     * Runs the pending data migrations.
     *
     * @param context application context
     */
    public static void runMigrations(final Context context)
    {
        SharedPrefsVersionStore migrationVersionStore;
        migrationVersionStore = new SharedPrefsVersionStore(context, migrationManagerClass);
        MigrationManager migrationManager;
        // Migrations and post-migration tasks are only registered here; nothing runs before
        // migrationManager.run() at the end.
        migrationManager = new MigrationManager(migrationVersion, migrationVersionStore);

        // Version 1: when the location config holds a payload, its privacy opt-out flag is carried
        // into a new common config stored through RemoteConfigStorage.
        migrationManager.addMigration(new Migration(1, "Migrate configs",
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final PreferenceCache preferenceCache = PreferenceCache.getInstance(context);

                        final PreferenceCache.PreferenceEntry configDbEntry =
                                preferenceCache.getEntry(locationSdkConfigClass);

                        RemoteConfigStorage storage = new RemoteConfigStorage();

                        // Save the old version of the configs before updating

                        String object = configDbEntry.getString(objectKey);
                        // With no stored object, the conversion is skipped, but the three config
                        // entries below are still removed.
                        if (object != null)
                        {
                            try
                            {
                                // Decrypting, parsing, a missing "privacy" object or a missing
                                // "opt_out" flag all throw and end in the catch block below.
                                String objectDecrypted = StringCipher.decrypt(object);
                                JSONObject objectJson = new JSONObject(objectDecrypted);
                                JSONObject jsonObject = objectJson
                                        .getJSONObject(privacyKey);

                                Boolean optOut = jsonObject.getBoolean(optOutKey);
                                // Only the opt-out flag carries over; the second PrivacyConfig
                                // argument is passed as null.
                                final PrivacyConfig privacyConfig = new PrivacyConfig(optOut, null);

                                final CommonSdkConfig commonSdkConfig =
                                        new CommonSdkConfig.CommonSdkConfigBuilder()
                                                .setPrivacyConfig(privacyConfig)
                                                .build();


                                // Builds {"ts":0,"configs":{"common":{...}}}, the JSON that
                                // ConfigsJsonParser.fromJson is given here.
                                JSONObject commonConfig = new CommonConfig(commonSdkConfig).parseToJSON();

                                JSONObject jsonCommonConfig = new JSONObject();
                                jsonCommonConfig.put("common", commonConfig);

                                JSONObject configsJson = new JSONObject();
                                configsJson.put("ts", 0L);
                                configsJson.put("configs", jsonCommonConfig);

                                storage.save(ConfigsJsonParser.fromJson(configsJson));
                            }
                            catch (Throwable throwable)
                            {
                                // Any failure during conversion or saving clears
                                // RemoteConfigStorage rather than leaving it half-written.
                                storage.clear();
                            }
                        }

                        // Reached on success, on failure and when there is no payload, so the old
                        // config entries are always dropped.
                        preferenceCache.removeEntry(locationSdkConfigClass);
                        preferenceCache.removeEntry(adsSdkConfigClass);
                        preferenceCache.removeEntry(engageSdkConfigClass);

                    }
                }));

        // Also tagged version 1; the cleanup task built by DatabaseCleaner receives
        // criticalErrorTypes.
        migrationManager.addPostMigrationTask(new Migration(
                1, "Delete DBs", DatabaseCleaner.createDatabaseCleanupTask(context, criticalErrorTypes)));

        // Version 1 migration that calls PreferenceCache.loadAll(); any Throwable is swallowed, so
        // a failure here does not escape the Runnable.
        migrationManager.addMigration(new Migration(1,"Encrypt Shared Preferences", new Runnable()
        {
            @Override
            public void run()
            {
                final PreferenceCache preferenceCache = PreferenceCache.getInstance(context);

                try
                {
                    preferenceCache.loadAll();
                }
                catch (Throwable ignored)
                {

                }
            }
        }));

        // Version 2 migration that always ends by calling setConsent, choosing its source from one
        // of three cases.
        migrationManager.addMigration(new Migration(
                2, "Migrates user consents", new Runnable()
        {
            @Override
            public void run()
            {
                final SdkOptionsManager sdkOptionsManager = SdkOptionsManager.getInstance(context);

                // Case 1: the existing consent is kept and only the covidAidSet type is changed to
                // "undefined".
                if(sdkOptionsManager.wasMigratedFromVersion4())
                {
                    UserConsent userConsent = sdkOptionsManager.getConsent();

                    UserConsent newConsent = UserConsent.updateConsentTypes(
                            userConsent, covidAidSet, "undefined");

                    sdkOptionsManager.setConsent(newConsent);
                }
                else
                {
                    final PreferenceCache.PreferenceEntry preferenceEntry =
                            PreferenceCache.getInstance(context).getEntry(
                                    "com.nornera.android.core.data.local.SdkPreferencesProvider");

                    final String consentUnsavedPayload = preferenceEntry.getString(userConsentKey);

                    // Case 2: no consent was saved in the SDK preferences entry, so a fresh
                    // consent is created with null types.
                    if (consentUnsavedPayload == null)
                    {
                        SortedSet<Integer> sdkHistory = Device.getDeviceSdkHistory(AppContext.get());

                        // A new install means the SDK history holds exactly one version and it is
                        // the current one; for example {VERSION_CODE} gives true, and {older,
                        // VERSION_CODE} gives false.
                        boolean isNewInstall = sdkHistory.size() == 1 &&
                                sdkHistory.contains(SdkVersion.VERSION_CODE);

                        // The create flag is true only on a new install when privacy consent is
                        // required; otherwise it is false.
                        boolean optOut = isNewInstall && sdkOptionsManager.isPrivacyConsentRequired();

                        UserConsent newConsent = UserConsent.updateConsentTypes(
                                UserConsent.create(null, optOut), covidAidSet, "undefined");

                        sdkOptionsManager.setConsent(newConsent);
                    }
                    else
                    {
                        try
                        {
                            // Case 3: consent types are read from the stored JSON array into a
                            // set, so duplicate entries collapse.
                            final JSONObject consentJson = new JSONObject(consentUnsavedPayload);

                            final JSONArray consentTypesArray =
                                    consentJson.getJSONArray(consentTypesKey);

                            Set<String> consentTypesSet = new HashSet<>();
                            for (int i = 0; i < consentTypesArray.length(); i++)
                            {
                                consentTypesSet.add(consentTypesArray.getString(i));
                            }

                            UserConsent newConsent = UserConsent.updateConsentTypes(
                                    UserConsent.create(consentTypesSet, true),
                                    covidAidSet,
                                    "undefined");

                            sdkOptionsManager.setConsent(newConsent);
                        }
                        catch (JSONException e)
                        {
                            // If the payload is not valid JSON or lacks "consent_types", a consent
                            // with null types and a false flag is stored instead.
                            UserConsent emptyConsent = UserConsent.updateConsentTypes(
                                    UserConsent.create(null, false), covidAidSet, "undefined");

                            sdkOptionsManager.setConsent(emptyConsent);
                        }
                    }
                }
            }
        }));

        // Version 2 post-migration task that clears the stored UserProfile.
        migrationManager.addPostMigrationTask(new Migration(
                2, "Delete User Profile", new Runnable() {
           @Override
           public void run()
           {
                new UserProfile().clear(context);
           }
        }));

        // Version 3 post-migration task: removes only the "iv" field from the named entry and
        // keeps the rest of that entry.
        migrationManager.addPostMigrationTask(new Migration(
                3, "Delete Installation ID IV", new Runnable() {
            @Override
            public void run()
            {
                PreferenceCache.getInstance(context).
                        getEntry("7OLmdmz8vjKtQQKjEuy0").remove(ivKey).save();
            }
        }));

        // Version 4: copies user id, user address, push enabled flag and push provider into the
        // registration properties, then deletes those legacy keys.
        migrationManager.addMigration(new Migration(
                4, "Migrate user to registration properties", new Runnable() {
            @Override
            public void run() {
                final PropertiesStorage pref = new PreferencesPropertiesStorage();

                final PreferenceCache.PreferenceEntry preferenceEntry =
                        openRegistry(context, deviceRegistryClass);

                final PreferenceCache.PreferenceEntry userRegistryPrefs = openRegistry(context, userRegistryClass);

                HashMap<String, Serializable> propertiesMap = pref.getProperties();
                // No stored properties yet, so the migrated values start an empty map.
                if (propertiesMap == null)
                {
                    propertiesMap = new HashMap<>();
                }

                String userPayload;

                // If both registries hold a user payload, the one in the user registry wins.
                if (userRegistryPrefs.getString(userKey) != null)
                {
                    userPayload = userRegistryPrefs.getString(userKey);
                }
                else
                {
                    userPayload = preferenceEntry.getString(userKey);
                }

                if (userPayload != null)
                {
                    try
                    {
                        // Only user_id is taken from the user JSON; invalid JSON or a missing
                        // user_id leaves the map unchanged.
                        JSONObject userJsonObject = new JSONObject(userPayload);
                        propertiesMap.put(
                                userIdKey,
                                userJsonObject.getString(userIdKey)
                        );
                    }
                    catch (Exception e)
                    {

                    }
                }

                final String userAddressPayload =
                        preferenceEntry.getString(userAddressKey);
                // The address may be stored as JSON or in another string form; JSON is tried
                // first.
                if (userAddressPayload != null)
                {
                    JSONObject userAddressJsonObject = null;

                    try
                    {
                        userAddressJsonObject = new JSONObject(userAddressPayload);
                    }
                    catch (JSONException e)
                    {
                        // Not JSON: fall back to the plain address payload
                        try
                        {
                            // Fallback when the payload is not JSON: AddressRecord parses the raw
                            // string, and any error is ignored.
                            final AddressRecord addressInfo =
                                    new AddressRecord(userAddressPayload);
                            propertiesMap.put(
                                    userAddressKey,
                                    addressInfo.toMap()
                            );
                        }
                        catch (Exception ex1)
                        {

                        }
                    }

                    // Non-null only when the payload parsed as JSON; the JSON is then mapped field
                    // by field through AddressRecord.
                    if (userAddressJsonObject != null)
                    {
                        try
                        {
                            AddressRecord addressRecord = new AddressRecord();
                            addressRecord.parseFromJSON(userAddressJsonObject);
                            propertiesMap.put(
                                userAddressKey,
                                addressRecord.toMap()
                            );
                        }
                        catch (Exception e)
                        {

                        }
                    }
                }

                // The contains check keeps getBoolean from running when the key is absent; a read
                // error is ignored.
                if (preferenceEntry.contains(pushNotificationsEnabledKey))
                {
                    try
                    {
                        Boolean pushNotificationsEnabled =
                                preferenceEntry.getBoolean(pushNotificationsEnabledKey);

                        propertiesMap.put(
                                pushNotificationsEnabledKey,
                                pushNotificationsEnabled
                        );
                    }
                    catch (Exception e)
                    {

                    }
                }


                final String pushProviderPayload =
                        preferenceEntry.getString(pushProviderKey);
                if (pushProviderPayload != null)
                {
                    try {
                        final JSONObject pushProviderJson = new JSONObject(pushProviderPayload);

                        // Both fields are read before either is put, so if either is missing
                        // neither name nor token is migrated.
                        String pushProviderName = pushProviderJson.getString(legacyPushProviderNameKey);
                        String pushProviderToken = pushProviderJson.getString(legacyPushProviderTokenKey);

                        propertiesMap.put(
                                pushProviderNameKey,
                                pushProviderName
                        );

                        propertiesMap.put(
                                pushProviderTokenKey,
                                pushProviderToken
                        );
                    }
                    catch (Exception e)
                    {

                    }
                }

                // The properties are written back only when the map has entries; when nothing was
                // stored and nothing was found, the properties store is not touched.
                if (!propertiesMap.isEmpty())
                {
                    pref.setProperties(propertiesMap);
                }

                // The legacy keys are removed even if parsing failed above, so unreadable data is
                // dropped rather than retried.
                userRegistryPrefs.remove(userKey);
                preferenceEntry.remove(userKey);
                preferenceEntry.remove(userAddressKey);
                preferenceEntry.remove(pushNotificationsEnabledKey);
                preferenceEntry.remove(pushProviderNameKey);
                preferenceEntry.remove(pushProviderTokenKey);

                // The removals on both entries take effect through these save calls.
                userRegistryPrefs.save();
                preferenceEntry.save();

            }
        }));

        // Version 5 post-migration task that deletes the old scheduler and reloader preference
        // entries.
        migrationManager.addPostMigrationTask(new Migration(
                5, "Delete old scheduling Shared Preferences", new Runnable() {
            @Override
            public void run()
            {
                final PreferenceCache preferenceCache = PreferenceCache.getInstance(context);

                preferenceCache.removeEntry(remoteConfigFetcherRegistryClass);
                preferenceCache.removeEntry(cyclicReloaderClass);
            }
        }));

        // Two post-migration tasks share version 6: one deletes the whole wake-up entry, and the
        // next removes two fields from the TimeProvider entry.
        migrationManager.addPostMigrationTask(new Migration(
                6, "Delete old wake up Shared Preferences", new Runnable() {
            @Override
            public void run() {
                PreferenceCache.getInstance(context).removeEntry(wakeUpDbClass);
            }
        }));

        migrationManager.addPostMigrationTask(new Migration(
                6, "Delete old wake up Time Provider fields", new Runnable() {
            @Override
            public void run() {
                openRegistry(context, "com.nornera.android.core.util.time.TimeProvider")
                        .remove(timeIntervalKey)
                        .remove(systemCurrentTimeKey)
                        .save();
            }
        }));

        // Runs the registered migrations and post-migration tasks with the stored and target
        // versions.
        migrationManager.run();
    }
}
