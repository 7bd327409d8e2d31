package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.common.ConsentTypes;
import com.nornera.android.common.InLocoOptions;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.private_.PreferenceCache;
import com.nornera.android.core.private_.ResourceLoader;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Validator;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that manages operations related to the SDK internal preferences.
 */
public class SdkOptionsManager
{

  public static final String PREFERENCES_PROVIDER_CLASS = "com.nornera.android.core.data.local.SdkPreferencesProvider";
  private static final String LOG_TAG = Logger.getTag(SdkOptionsManager.class);

  static final String OPTIONS_PREFERENCE_KEY = "in_loco_options";
  static final String OPT_OUT_KEY = "sdk_opt_out";
  static final String LOCATION_TRACKING_RUNTIME_KEY = "location_tracking_enabled_at_runtime";
  static final String DETAILED_CONSENT_KEY = "detailed_user_consent";
  static final String RECOVERY_COMPLETE_KEY = "recovery_complete";
  static final String OPTIONS_MIGRATED_KEY = "options_migrated_from_version_4";
  static final String READ_OPTIONS_FROM_FILE_KEY = "read_options_from_file";

  static final String PRIVACY_PROVIDER_CLASS = "com.nornera.android.core.privacy.SdkPrivacyProvider";
  static final String LOCATION_OPTIONS_CLASS = "com.nornera.android.location.InLocoOptions";
  static final String MEDIA_OPTIONS_CLASS = "com.nornera.android.ads.NorneRaOptions";
  static final String ENGAGEMENT_OPTIONS_CLASS = "com.nornera.android.engagement.InLocoEngagementOptions";

  private static AtomicReference<SdkOptionsManager> instance = new AtomicReference<>();
  private AtomicReference<InLocoOptions> options;
  private AtomicReference<Boolean> optOut;
  private AtomicReference<UserConsent> consent;
  private AtomicReference<Boolean> locationTrackingEnabledAtRuntime;

  /**
   * Whether the options are read from the resource file instead of the preferences.
   */
  private AtomicBoolean readOptionsFromFile;

  /**
   * Instantiates the options manager passing the specified context.
   *
   * @param context The context.
   */
  private SdkOptionsManager(Context context)
  {
    // Sets the shared context first, because every later preference read goes through it.
    AppContext.setContext(context);
    // Read before loadState or recover, since loadState chooses between the resource file and
    // preferences based on this flag.
    readOptionsFromFile = new AtomicBoolean(getPreferences().getBoolean(READ_OPTIONS_FROM_FILE_KEY, false));
    // Recovery runs only until RECOVERY_COMPLETE_KEY is stored; after that, state always comes
    // from this manager's own preferences.
    if (getPreferences().getBoolean(RECOVERY_COMPLETE_KEY, false))
    {
      loadState();
    }
    else
    {
      recover();
    }
  }

  private boolean hasStoredMediaOptions()
  {
    // Media options have no visits, screen tracking or background wakeup keys, so those arguments
    // are null and are skipped.
    return migrateOptionsFromPreferences(
        MEDIA_OPTIONS_CLASS,
        "com.nornera.android.ads.NorneRaOptions#ADS_KEY",
        "com.nornera.android.ads.NorneRaOptions#DEVELOPMENT",
        "com.nornera.android.ads.NorneRaOptions#LOGS_ENABLED",
        null,
        null,
        "com.nornera.android.ads.NorneRaOptions#USER_PRIVACY_CONSENT_GIVEN",
        "com.nornera.android.ads.NorneRaOptions#REQUIRES_USER_PRIVACY_CONSENT",
        null);
  }

  private boolean hasStoredEngagementOptions()
  {
    return migrateOptionsFromPreferences(
        ENGAGEMENT_OPTIONS_CLASS,
        "com.nornera.android.engagement.InLocoEngagementOptions#LOCATION_KEY",
        "com.nornera.android.engagement.InLocoEngagementOptions#DEVELOPMENT",
        "com.nornera.android.engagement.InLocoEngagementOptions#LOGS_ENABLED",
        "com.nornera.android.engagement.InLocoEngagementOptions#LOCATION_TRACKING_ENABLED",
        "com.nornera.android.engagement.InLocoEngagementOptions#SCREEN_TRACKING_ENABLED",
        "com.nornera.android.engagement.InLocoEngagementOptions#USER_PRIVACY_CONSENT_GIVEN",
        "com.nornera.android.engagement.InLocoEngagementOptions#REQUIRES_USER_PRIVACY_CONSENT",
        "com.nornera.android.engagement.InLocoEngagementOptions#BACKGROUND_WAKEUP_ENABLED");
  }

  /**
   * Create a new instance if none exist or return the existing one.
   *
   * @param context The context.
   * @return The new instance.
   */
  public static SdkOptionsManager getInstance(Context context)
  {
    // Two threads may each build a manager, but compareAndSet keeps only the first one and both
    // return it. The constructor of the losing instance still runs and touches preferences.
    SdkOptionsManager localInstance = instance.get();
    if (localInstance == null)
    {
      instance.compareAndSet(null, new SdkOptionsManager(context));
      localInstance = instance.get();
    }
    return localInstance;
  }

  private void loadState()
  {
    // The resource file wins over stored JSON whenever readOptionsFromFile is set.
    options = new AtomicReference<>(
        readOptionsFromFile.get() ? readOptionsFromResources() : readOptionsFromPreferences());
    // The value is null when the key was never written, so "unset" stays distinct from false.
    optOut = new AtomicReference<>(readOptionalPreference(OPT_OUT_KEY));
    consent = new AtomicReference<>(readConsentFromPreferences());
    locationTrackingEnabledAtRuntime = new AtomicReference<>(readOptionalPreference(LOCATION_TRACKING_RUNTIME_KEY));
  }

  private InLocoOptions readOptionsFromPreferences()
  {
    InLocoOptions parsedOptions = null;
    // A missing key yields null options, and getOptions then falls back to default built options.
    String optionsData = getPreferences().getString(OPTIONS_PREFERENCE_KEY, null);
    if(optionsData != null)
    {
      try
      {
        InLocoOptionsConfig config = new InLocoOptionsConfig(new JSONObject(optionsData));
        parsedOptions = config.toInLocoOptions();
      }
      catch(NetworkException | JSONException e)
      {
        // Unparsable stored JSON is deleted so the same failure does not recur on every start.
        getPreferences().remove(OPTIONS_PREFERENCE_KEY).save();
      }
    }
    return parsedOptions;
  }

  private InLocoOptions readOptionsFromResources()
  {
    InLocoOptions parsedOptions = null;
    try
    {
      Map<String, Object> configs = ResourceLoader.loadResources(AppContext.get(), ConfigDefaults.keyTypes);
      InLocoOptionsConfig config = new InLocoOptionsConfig(configs);
      parsedOptions = config.toInLocoOptions();
    }
    catch(Throwable throwable)
    {
      // Any failure, including runtime errors, is logged and gives null options, never an
      // exception.
      DevLogger.e("Error reading options from resources: " + throwable.getMessage());
    }
    return parsedOptions;
  }

  private UserConsent readConsentFromPreferences()
  {
    UserConsent consent = null;
    String consentData = getPreferences().getString(DETAILED_CONSENT_KEY, null);
    if(consentData != null)
    {
      try
      {
        ConsentCollection config = new ConsentCollection(new JSONObject(consentData));
        consent = config.toUserConsent();
      }
      catch(NetworkException | JSONException e)
      {
        // Corrupt consent data is removed, and the default consent is returned below.
        getPreferences().remove(DETAILED_CONSENT_KEY).save();
      }
    }
    // Never returns null, so isConsentGiven can dereference the consent after a normal load.
    return consent == null ? defaultConsent() : consent;
  }

  private UserConsent defaultConsent()
  {
    // Leaves the consent types null, with the requirement taken from the current options.
    return UserConsent.create(null, isPrivacyConsentRequired());
  }

  private void saveOptions()
  {
    InLocoOptions currentOptions = options.get();
    if(currentOptions != null)
    {
      try
      {
        JSONObject json = new InLocoOptionsConfig(currentOptions).parseToJSON();
        getPreferences().putString(OPTIONS_PREFERENCE_KEY, json.toString()).save();
      }
      catch(NetworkException e)
      {
        // If serialization fails, the key is removed so no stale options outlive the new in-memory
        // value.
        getPreferences().remove(OPTIONS_PREFERENCE_KEY).save();
      }
    }
    else
    {
      getPreferences().remove(OPTIONS_PREFERENCE_KEY).save();
    }
  }

  private void clearOptions()
  {
    getPreferences().remove(OPTIONS_PREFERENCE_KEY).save();
  }

  private void saveOptOut()
  {
    writeOptionalBoolean(OPT_OUT_KEY, optOut.get());
  }

  private void saveConsent()
  {
    UserConsent currentConsent = consent.get();
    if(currentConsent != null)
    {
      try
      {
        JSONObject json = new ConsentCollection(currentConsent).parseToJSON();
        getPreferences().putString(DETAILED_CONSENT_KEY, json.toString()).save();
      }
      catch(NetworkException e)
      {
        getPreferences().remove(DETAILED_CONSENT_KEY).save();
      }
    }
    else
    {
      getPreferences().remove(DETAILED_CONSENT_KEY).save();
    }
  }

  private void markOptionsMigrated()
  {
    getPreferences()
        .putBoolean(OPTIONS_MIGRATED_KEY, true)
        .save();
  }

  private void saveLocationTrackingEnabled()
  {
    writeOptionalBoolean(LOCATION_TRACKING_RUNTIME_KEY, locationTrackingEnabledAtRuntime.get());
  }

  private PreferenceCache.PreferenceEntry getPreferences()
  {
    return getNamedPreferences(PREFERENCES_PROVIDER_CLASS);
  }

  /**
   * This is a one-time migration from the older per-module preference files. Afterward, those
   * files are discarded and recovery is marked complete.
   */
  private void recover()
  {
    migrateOptOut();
    // Short-circuits at the first module with a stored app ID, so location beats media, which
    // beats engagement. Each successful migrate call sets options and consent itself.
    if (!hasStoredLocationOptions() && !hasStoredMediaOptions() && !hasStoredEngagementOptions())
    {
      // If nothing was migrated, options and consent start null. getConsent then returns null
      // until setConsent is called.
      options = new AtomicReference<>(null);
      consent = new AtomicReference<>(null);
    }
    locationTrackingEnabledAtRuntime = new AtomicReference<>(null);

    // The old files are discarded only after all reads above, because migrateOptOut and the has*
    // calls read from them.
    getNamedPreferences(PRIVACY_PROVIDER_CLASS).discard();
    getNamedPreferences(LOCATION_OPTIONS_CLASS).discard();
    getNamedPreferences(MEDIA_OPTIONS_CLASS).discard();
    getNamedPreferences(ENGAGEMENT_OPTIONS_CLASS).discard();
    // Written last, so a crash before this point reruns recovery on the next start.
    writeOptionalBoolean(RECOVERY_COMPLETE_KEY, true);
  }

  private void migrateOptOut()
  {
    Boolean optOutValue = readOptionalBooleanFrom(
        getNamedPreferences(PRIVACY_PROVIDER_CLASS),
        OPT_OUT_KEY);
    optOut = new AtomicReference<>(optOutValue);
    saveOptOut();
  }

  private boolean hasStoredLocationOptions()
  {
    return migrateOptionsFromPreferences(
        LOCATION_OPTIONS_CLASS,
        "com.nornera.android.location.InLocoOptions#LOCATION_KEY",
        "com.nornera.android.location.InLocoOptions#DEVELOPMENT",
        "com.nornera.android.location.InLocoOptions#LOGS_ENABLED",
        "com.nornera.android.location.InLocoOptions#LOCATION_TRACKING_ENABLED",
        "com.nornera.android.location.InLocoOptions#SCREEN_TRACKING_ENABLED",
        "com.nornera.android.location.InLocoOptions#USER_PRIVACY_CONSENT_GIVEN",
        "com.nornera.android.location.InLocoOptions#REQUIRES_USER_PRIVACY_CONSENT",
        "com.nornera.android.location.InLocoOptions#BACKGROUND_WAKEUP_ENABLED");
  }

  /**
   * Load options parsing old values if none is save in preferences.
   *
   * @param providerClass The dedicated class which stores its data in a preference file.
   * @param appIdKey The key to get the App ID in this preference file.
   * @param developmentKey The key to get the development status in this preference file.
   * @param logEnabledKey The key to get the log status in this preference file.
   * @param visitsEnabledKey The key to get the visits status in this preference file.
   * @param screenTrackingKey The key to get the Screen Tracking status in this preference file.
   * @param consentGivenKey The key to get the user consent status in this preference file.
   * @param requiresConsentKey The key to get the user consent requirement status in this preference file.
   * @param backgroundWakeupKey The key to get the Engagement background wake up status in this preference file.
   * @return True if has old preferences, false otherwise.
   **/
  private boolean migrateOptionsFromPreferences(String providerClass, String appIdKey, String developmentKey,
                                       String logEnabledKey, String visitsEnabledKey, String screenTrackingKey,
                                       String consentGivenKey, String requiresConsentKey, String backgroundWakeupKey)
  {
    PreferenceCache.PreferenceEntry oldPrefs = getNamedPreferences(providerClass);
    // The app ID key decides whether this old file counts as present. Without it, no other key is
    // looked at.
    if(!oldPrefs.contains(appIdKey))
    {
      return false;
    }
    InLocoOptions.Builder optionsBuilder = new InLocoOptions.Builder()
      .appId(oldPrefs.getString(appIdKey));

    if(visitsEnabledKey != null && oldPrefs.contains(visitsEnabledKey))
    {
      optionsBuilder.visitsEnabledByDefault(
        oldPrefs.getBoolean (visitsEnabledKey));
    }
    if(screenTrackingKey != null && oldPrefs.contains(screenTrackingKey))
    {
      optionsBuilder.screenTrackingEnabled(
          oldPrefs.getBoolean(screenTrackingKey));
    }
    if(requiresConsentKey != null && oldPrefs.contains(requiresConsentKey))
    {
      optionsBuilder.privacyConsentRequired(
          oldPrefs.getBoolean(requiresConsentKey));
    }
    if(logEnabledKey != null && oldPrefs.contains(logEnabledKey))
    {
      optionsBuilder.logEnabled(
          oldPrefs.getBoolean(logEnabledKey));
    }
    // The old development flag becomes a single-entry device set holding this device's development
    // ID.
    if(developmentKey != null && oldPrefs.getBoolean(developmentKey, false))
    {
      String currentDevice = Device.getDevelopmentDeviceId(AppContext.get());
      HashSet<String> devices = new HashSet<>(Collections.singleton(currentDevice));
      optionsBuilder.developmentDevices(devices);
    }
    if(backgroundWakeupKey != null && oldPrefs.contains(backgroundWakeupKey))
    {
      optionsBuilder.backgroundWakeupEnabled(
          oldPrefs.getBoolean(backgroundWakeupKey));
    }

    Boolean requiresConsent = requiresConsentKey != null ?
      readOptionalBooleanFrom(oldPrefs, requiresConsentKey) : null;
    Boolean consentGiven = consentGivenKey != null ?
      readOptionalBooleanFrom(oldPrefs, consentGivenKey) : null;

    // A stored consent flag of true maps to ALL and false to NONE. If no flag is stored, the types
    // stay undefined. A missing requirement flag counts as not required.
    UserConsent consent = UserConsent.create(
        consentGiven != null
            ? consentGiven ? ConsentTypes.ALL : ConsentTypes.NONE
            : null, requiresConsent != null && requiresConsent);
    options = new AtomicReference<>(optionsBuilder.build());
    this.consent = new AtomicReference<>(consent);
    // Options are persisted before consent, and the migration mark comes last.
    saveOptions();
    saveConsent();
    markOptionsMigrated();
    return true;
  }

  /**
   * Load resources instead of using saved old or new values. If the values exists inside preferences, they are
   * replaced with the new ones.
   **/
  public void reloadOptionsFromResources()
  {
    // Acts only on the first switch to file mode. Later calls leave options unchanged even if the
    // resources have changed.
    if ( readOptionsFromFile.compareAndSet(false, true) )
    {
      writeOptionalBoolean(READ_OPTIONS_FROM_FILE_KEY, readOptionsFromFile.get());
      // The stored JSON is cleared so that a later switch back does not revive old options.
      clearOptions();
      options.set(readOptionsFromResources());
    }
  }

  /**
   * Check if SDK was opt out by the user.
   *
   * @return True if the user requested it, false otherwise.
   */
  public boolean isOptOut()
  {
    Boolean value = optOut.get();
    // An opt-out that was never set reads as false.
    return value != null ? value : false;
  }


  /**
   * Check if the visits recognition feature is currently being manually overridden.
   *
   * @return True if it was enabled at runtime, False if it was disabled at runtime,
   * or null if the value  is the default one.
   */
  public Boolean getLocationTrackingOverride()
  {
    return locationTrackingEnabledAtRuntime.get();
  }
  /**
   * Returns the current user consent.
   *
   * @return The user consent.
   */
  public UserConsent getConsent()
  {
    return consent.get();
  }

  /**
   * Check if the specific device the SDK is being initialized should be used for development.
   *
   * @return True if should, false otherwise.
   */
  public boolean isDevelopmentDevice()
  {
    Set<String> deviceCodes = getOptions().getDevelopmentDevices();
    if ( Validator.isNullOrEmpty(deviceCodes) )
    {
      return false;
    }
    else
    {
      String deviceId = Device.getDevelopmentDeviceId(AppContext.get());
      return Validator.isNullOrEmpty(deviceId) ? false : deviceCodes.contains(deviceId);
    }

  }

  /**
   * Check if privacy consent is required and the current consent is undefined.
   *
   * @return True if both hold, false otherwise.
   */
  public boolean isConsentGiven()
  {
    boolean requiresUserConsent = getOptions().isPrivacyConsentRequired();
    UserConsent currentConsent = getConsent();
    // Despite the name, this returns true only when consent is required and still undefined. It
    // treats a null consent, which can happen after a recovery with no migrated options, as undefined.
    return requiresUserConsent && (currentConsent == null || currentConsent.isUndefined());
  }

  /**
   * Check if the user should be asked to consent the SDK or not.
   *
   * @return True if the SDK requires user consent, false otherwise.
   */
  public boolean isPrivacyConsentRequired()
  {
    return getOptions().isPrivacyConsentRequired();
  }

  /**
   * Checks if visits  are enabled.
   *
   * @return True if visits are enabled, false otherwise.
   */
  public boolean isVisitsEnabled()
  {
    Boolean locationTrackingOverride = getLocationTrackingOverride();
    // A runtime override, when set, takes precedence over the default visits setting in the
    // options.
    return locationTrackingOverride != null ? locationTrackingOverride : getOptions().isVisitsEnabledByDefault();
  }

  /**
   * Checks if the options were migrated from the version 4 preferences.
   *
   * @return True if they were migrated, false otherwise.
   */
  public boolean wasMigratedFromVersion4()
  {
    return getPreferences().getBoolean(OPTIONS_MIGRATED_KEY, false);
  }

  /**
   * Check if the App ID is available in resources.
   *
   * @return True if it is, false otherwise.
   */
  public boolean hasAppIdInResources()
  {
    try
    {
      Map<String, Object> configs = ResourceLoader.loadResources(AppContext
        .get(), ConfigDefaults.keyTypes);
      // True only if the app ID is present and is a String. Any load error gives false.
      return configs.containsKey("inloco_app_id") && configs.get("inloco_app_id") instanceof String;
    }
    catch (Throwable throwable)
    {
      return false;
    }
  }

  /**
   * Returns the current SDK options.
   *
   * @return The current options.
   */
  public InLocoOptions getOptions()
  {
    InLocoOptions inLocoOptions = options.get();
    // Never returns null. With no options, a fresh default build is returned each call.
    return (inLocoOptions == null) ? new InLocoOptions.Builder().build() : inLocoOptions;
  }

  /**
   * Set the new value set at SDK runtime.
   *
   * @param enabled True if visits collection is manually enabled, false otherwise.
   */
  public void setLocationTrackingEnabledAtRuntime(boolean enabled)
  {
    Boolean oldValue = locationTrackingEnabledAtRuntime.getAndSet(enabled);
    // The value is always persisted the first time, even if it matches the default.
    boolean changed = oldValue == null || oldValue != enabled;
    if(changed)
    {
      saveLocationTrackingEnabled();
    }
  }

  /**
   * Updates the SDK options.
   *
   * @param options The new options.
   */
  public void setOptions(InLocoOptions options)
  {
    // Leaving file mode always saves the given options and clears the flag. Otherwise, options are
    // saved only when they differ from the previous value.
    if ( readOptionsFromFile.compareAndSet(true, false) )
    {
      writeOptionalBoolean(READ_OPTIONS_FROM_FILE_KEY, readOptionsFromFile.get());
      this.options.set(options);
      saveOptions();
    }
    else if(!options.equals(this.options.getAndSet(options)))
    {
      saveOptions();
    }
  }

  private PreferenceCache.PreferenceEntry getNamedPreferences(String className)
  {
    try
    {
      return PreferenceCache.getInstance(AppContext.get()).getEntry(className);
    }
    catch (IllegalArgumentException e)
    {
      // An IllegalArgumentException is retried once with the same call; a second failure
      // propagates.
      return PreferenceCache.getInstance(AppContext.get()).getEntry(className);
    }
  }

  /**
   * Static method to be used to reset all the preferences.
   * Restore the initial value of the instance variable.
   *
   * @param context The context for discard the preferences
   */
  public static void reset(Context context)
  {
    SdkOptionsManager sdkOptionsManager = getInstance(context);
    sdkOptionsManager.getPreferences().discard();
    sdkOptionsManager.getNamedPreferences(PRIVACY_PROVIDER_CLASS).discard();
    sdkOptionsManager.getNamedPreferences(LOCATION_OPTIONS_CLASS).discard();
    sdkOptionsManager.getNamedPreferences(MEDIA_OPTIONS_CLASS).discard();
    sdkOptionsManager.getNamedPreferences(ENGAGEMENT_OPTIONS_CLASS).discard();
    // Clearing the instance makes the next getInstance rebuild the manager and rerun recovery,
    // since the recovery mark was discarded too.
    instance.set(null);
  }

  /**
   * Set if the user wants to opt out or not.
   *
   * @param optOut True if the user wants to opt out, false otherwise.
   */
  public void setOptOut(boolean optOut)
  {
    Boolean oldValue = this.optOut.getAndSet(optOut);
    boolean changed = oldValue == null || oldValue != optOut;
    if (changed)
    {
      saveOptOut();
    }
  }

  /**
   * Set the current stored consent value for the user.
   *
   * @param consent The consent to be saved.
   */
  public void setConsent(UserConsent consent)
  {
    UserConsent oldValue = this.consent.getAndSet(consent);
    // Saves when either equals or isSameAs differs, so a change caught by only one of them still
    // persists. A null argument throws.
    boolean changed = !consent.equals(oldValue) || !consent.isSameAs(oldValue);
    if (changed)
    {
      saveConsent();
    }
  }

  private Boolean readOptionalPreference(String key)
  {
    return readOptionalBooleanFrom(getPreferences(), key);
  }

  private Boolean readOptionalBooleanFrom(PreferenceCache.PreferenceEntry entry, String key)
  {
    if (!entry.contains(key))
    {
      return null;
    }
    return entry.getBoolean(key);
  }

  private void writeOptionalBoolean(String key, Boolean value)
  {
    if (value != null)
    {
      // Null means "unset" and removes the key, rather than storing false.
      getPreferences().putBoolean(key, (boolean) value).save();
    }
    else
    {
      getPreferences().remove(key).save();
    }
  }
}
