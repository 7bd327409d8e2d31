/*
 * Holds string constants grouped by topic into nested interfaces, and the outer interface declares
 * nothing but these groups. Every field in an interface is implicitly public, static and final,
 * and each value here is a compile-time constant. Callers therefore get the string copied in when
 * they are compiled, and a changed value reaches them only once they are recompiled too. Several
 * values repeat across groups, for example "app_id", "mad_id", "ts" and "mdl", so a value alone
 * does not show which constant produced it.
 */
package com.nornera.android.common.data;

public interface AnalyticsKeys {

    interface AddressType {
        String billingAddress = "billing";
        String shippingAddress = "shipping";
        String homeAddress = "home";
    }

    /**
     * userAddress has the same value as UserKeys.userAddress, and type has the same value as
     * EventKeys.type and ErrorLogKeys.type, so each of these pairs produces identical keys.
     */
    interface AccountKeys {
        String accountId = "account_id";
        String signUpId = "sign_up_id";
        String loginId = "login_id";
        String operationId = "operation_id";
        String userAddress = "user_address";
        String version = "version";
        String metadata = "metadata";
        String transactionId = "transaction_id";
        String transactionAddresses = "transaction_addresses";
        String type = "type";
        String address = "address";
        String povSignUpEvent = "pov_sign_up_event";
        String povLoginEvent = "pov_login_event";
        String povTransactionEvent = "pov_transaction_event";
    }

    /**
     * A group with a single key, kept as its own interface so callers write BitmapKeys.irrBitmap
     * in the same style as the larger groups.
     */
    interface BitmapKeys {
        String irrBitmap = "irr_bitmap";
    }

    /**
     * Values here are short abbreviations rather than the snake_case words of the account group.
     * fingerprint, model, hardware, device, manufacturer and supportedAbis also exist in
     * HardwareKeys, but only model ("mdl") and device ("dvc") have the same value in both groups.
     * The others produce different keys.
     */
    interface DeviceInfoKeys {
        String usr = "usr";
        String runtimePackages = "rt_pkgs";
        String runtimeOnlyPackages = "rt_only_pkgs";
        String runtimeFiles = "rt_fls";
        String systemProperties = "sys_prop";
        String writePaths = "wt_pths";
        String fakeLocation = "fk_loc";
        String pathWithSu = "pth_w_su";
        String installedPackages = "inst_pkg";
        String buildTags = "bd_tags";
        String fingerprint = "fgpt";
        String model = "mdl";
        String hardware = "hdw";
        String product = "pdt";
        String board = "brd";
        String buildTld = "btld";
        String brand = "brnd";
        String manufacturer = "mnfct";
        String device = "dvc";
        String appSignature = "app_sig";
        String appVersionName = "app_v_nm";
        String appVersionCode = "app_v_cd";
        String supportedAbis = "spp_abis";
        String host = "hst";
        String buildId = "bd_id";
        String radio = "rdo";
        String serial = "srl";
    }

    /**
     * firstInstallTs is "first_install_ts", while EpochKeys.firstInstallTime is "fit", so the two
     * constants are distinct keys despite similar names.
     */
    interface InstallStateKeys {
        String state = "state";
        String firstInstallTs = "first_install_ts";
        String systemTs = "system_ts";
    }

    /**
     * Five distinct values with no overlap. InstallStateKeys.state and this group share no values.
     */
    interface InstallTypeKeys {
        String none = "none";
        String freshInstall = "fresh_install";
        String backup = "backup";
        String upgrade = "upgrade";
        String error = "error";
    }

    /**
     * The periodic and retry entries come in matching action, description and id triples, followed
     * by timing keys and a retry limit. Every value is a full snake_case word.
     */
    interface PeriodicTaskKeys {
        String periodicAction = "periodic_action";
        String periodicDescription = "periodic_description";
        String periodicId = "periodic_id";
        String period = "period";
        String periodFlex = "period_flex";
        String retryAction = "retry_action";
        String retryDescription = "retry_description";
        String retryId = "retry_id";
        String maxRetries = "max_retries";
        String backoffTime = "backoff_time";
        String opportunisticUpdatesEnabled = "opportunistic_updates_enabled";
    }

    /**
     * Display, network, runtime, NFC, user agent, RAM and identity groups all use two- to
     * four-letter values, so a typo in one of them is easy to miss. Each value within a group is
     * distinct.
     */
    interface DisplayKeys {
        String windowSize = "whs";
        String windowWidth = "wid";
    }

    interface NetworkKeys {
        String simCountryName = "scn";
        String networkCountryName = "ncn";
        String simCarrierInfo = "sci";
        String networkCarrierInfo = "nci";
        String networkOperator = "nwop";
        String networkType = "nwtp";
        String phoneType = "phtp";
    }

    interface RuntimeKeys {
        String runtimeName = "rtn";
        String runtimeAppName = "rtan";
        String runtimeNodeName = "rtnn";
        String registrationMode = "rgrm";
    }

    interface NfcKeys {
        String nfcEnabled = "nfcen";
    }

    interface UserAgentKeys {
        String userAgent = "ua";
        String webPlatform = "wp";
    }

    interface TramKeys {
        String totalRam = "tram";
    }

    interface IdentityKeys {
        String timeInSeconds = "tis";
        String advertisingIdInfo = "aii";
    }

    /**
     * firstInstallTime ("fit") and lastUpdateTime ("lut") differ from the snake_case install keys
     * in InstallStateKeys.
     */
    interface EpochKeys {
        String epochNumber = "epn";
        String epochVersion = "epv";
        String firstInstallTime = "fit";
        String lastUpdateTime = "lut";
    }

    interface EiaKeys {
        String eiaFlag = "eia";
    }

    /**
     * Only two sensor keys. HardwareKeys.sensorData is a separate key ("snsdt") with the same
     * "sns" prefix.
     */
    interface SensorKeys {
        String sensorName = "snsname";
        String sensorVendor = "snsvend";
    }

    /**
     * The three ABI keys share the "suppabis" prefix, and the 32 and 64 variants append their
     * number. This group's fingerprint, hardware and manufacturer values differ from the
     * same-named constants in DeviceInfoKeys.
     */
    interface HardwareKeys {
        String fingerprint = "fp";
        String hardware = "hw";
        String batteryLevel = "btl";
        String supportedAbis = "suppabis";
        String supportedAbis32 = "suppabis32";
        String supportedAbis64 = "suppabis64";
        String sensorData = "snsdt";
        String model = "mdl";
        String manufacturer = "mfctr";
        String device = "dvc";
    }

    /**
     * batteryCharging ("btc") is a different key from BatteryKeys.batteryCharge ("bch"). The blank
     * line separates the first five keys from the settings-style keys below. Every value in the
     * group is distinct.
     */
    interface DeviceKeys {
        String deviceBrand = "devb";
        String devicePlatform = "devp";
        String deviceAndId = "devandid";
        String batteryCharging = "btc";
        String hardwareSdkDisplay = "hsd";

        String screenBrightness = "scrb";
        String screenBrightnessMode = "scrbm";
        String dtmfTone = "dtmfto";
        String dtmfTonePeriod = "dtmftotp";
        String soundEffectsEnabled = "sfxen";
        String userRotation = "urot";
        String hardwareConfig = "hcfg";
        String fontScale = "ftscl";
        String easyButtonBehavior = "ebtnbhv";
        String vibrationEnabled = "viben";
        String vibrationWriteReady = "vibenwr";
        String deviceProvisioned = "devprov";
        String headphones = "hp";
        String deviceStayOnEnabled = "devstten";
        String autoTimeEnabled = "aten";
        String airplaneMode = "airmr";
        String dataRoaming = "dtrm";
        String adbEnabled = "adben";
        String emergencyRingtone = "ert";
        String clockTimeMode = "ctm";
    }

    interface DrmKeys {
        String drmId = "drmid";
    }

    interface DeviceIdKeys {
        String deviceId = "did";
        String deviceResolution = "dres";
        String deviceDensity = "dden";
    }

    interface AppLanguageKeys {
        String accessibilityEnabled = "aen";
        String adIdEnabled = "adien";
        String language = "lang";
    }

    /**
     * batteryTemperature ("bte") and batteryTemperatureRaw ("btem") are different keys, so both
     * can sit in one map without overwriting each other.
     */
    interface BatteryKeys {
        String batteryTemperature = "bte";
        String batteryPercent = "bper";
        String batteryTemperatureRaw = "btem";
        String batteryVoltage = "bvol";
        String batteryPresent = "bpres";
        String batteryCharge = "bch";
        String batteryChargeSource = "bcharsrc";
        String batteryHealth = "bhlth";
    }

    /**
     * Declares no constants of its own. Its values are reached one level down, as
     * StandbyKeys.StandbyBucketKeys.unknown.
     */
    interface StandbyKeys {
        interface StandbyBucketKeys {
            String unknown = "unknown";
            String standbyBucketChanged = "standby_bucket_changed";
        }
    }

    interface CustomEventKeys {
        String eventName = "event_name";
        String customProperties = "custom_properties";
    }

    /**
     * Shares "session_start_time" and "session_end_time" with SessionKeys; only the id key differs
     * ("user_session_id" against "session_id").
     */
    interface UserSessionKeys {
        String userSessionId = "user_session_id";
        String sessionStartTime = "session_start_time";
        String sessionEndTime = "session_end_time";
    }

    /**
     * "start_time" and "end_time" have no prefix, unlike the session keys, so they do not collide
     * with the session constants.
     */
    interface ScreenKeys {
        String screenName = "screen_name";
        String startTime = "start_time";
        String endTime = "end_time";
    }

    /**
     * Most values end in "_en". appsSplSize and cltPer do not. nfcEnabledFlag ("nfc_en") differs
     * from NfcKeys.nfcEnabled ("nfcen").
     */
    interface ModuleToggleKeys {
        String appsSplSize = "apps_spl_size";
        String cltPer = "clt_per";
        String deviceEnabled = "dvc_en";
        String batteryEnabled = "btt_en";
        String configEnabled = "cfg_en";
        String displayEnabled = "dsp_en";
        String drmEnabled = "drm_en";
        String generalEnabled = "gnr_en";
        String hardwareEnabled = "hdw_en";
        String appsEnabled = "apps_en";
        String memoryEnabled = "mem_en";
        String storageEnabled = "str_en";
        String networkEnabled = "net_en";
        String nfcEnabledFlag = "nfc_en";
        String ringtoneEnabled = "rgt_en";
        String telephonyEnabled = "tel_en";
        String wallpaperEnabled = "wpp_en";
    }

    interface IntervalKeys {
        String sessionUpdateInterval = "sess_upd_inter";
        String appOpenInterval = "app_open_inter";
    }

    /**
     * adTrackingEnabled has the same value as RequestKeys.adTrackingEnabled.
     */
    interface RegistrationKeys {
        String registrationVersion = "registration_version";
        String adTrackingEnabled = "ad_tracking_enabled";
        String consentState = "consent_state";
        String properties = "properties";
    }

    interface UserKeys {
        String userId = "user_id";
        String userAddress = "user_address";
    }

    /**
     * Provides one key for each Address field that AddressUtils compares, in the same order, plus
     * areCoordinatesFromGeocoder.
     */
    interface LocationKeys {
        String locale = "locale";
        String countryName = "country_name";
        String countryCode = "country_code";
        String adminArea = "admin_area";
        String subAdminArea = "sub_admin_area";
        String locality = "locality";
        String subLocality = "sub_locality";
        String thoroughfare = "thoroughfare";
        String subThoroughfare = "sub_thoroughfare";
        String postalCode = "postal_code";
        String latitude = "latitude";
        String longitude = "longitude";
        String addressLine = "address_line";
        String areCoordinatesFromGeocoder = "are_coordinates_from_geocoder";
    }

    interface SessionKeys {
        String sessionId = "session_id";
        String sessionStartTime = "session_start_time";
        String sessionEndTime = "session_end_time";
    }

    /**
     * Every value ends in "_event" and all sixteen values are distinct.
     */
    interface EventNameKeys {
        String generalDataEvent = "general_data_event";
        String dependenciesInfoEvent = "dependencies_info_event";
        String requestPerformedEvent = "request_performed_event";
        String storageOperationEvent = "storage_operation_event";
        String schedulerTriggeredEvent = "scheduler_triggered_event";
        String sdkInitializationTimeEvent = "sdk_initialization_time_event";
        String userSessionEvent = "user_session_event";
        String appOpenEvent = "app_open_event";
        String screenViewEvent = "screen_view_event";
        String customEvent = "custom_event";
        String firstOpeningEvent = "first_opening_event";
        String privacyEvent = "privacy_event";
        String registrationEvent = "registration_event";
        String deviceInfoEvent = "device_info_event";
        String backupDetectionEvent = "backup_detection_event";
        String irregularityEvent = "irregularity_event";
    }

    /**
     * sdt, eventTimestamp, eventTimeZone, sdkCodeVersion, type, appId and madId reappear in
     * ErrorLogKeys with identical values.
     */
    interface EventKeys {
        String sdt = "sdt";
        String eventTimestamp = "event_timestamp";
        String eventTimeZone = "event_time_zone";
        String eventType = "event_type";
        String appSessionId = "app_session_id";
        String madId = "mad_id";
        String appId = "app_id";
        String sdkCodeVersion = "sdk_code_version";
        String eventId = "event_id";
        String sdkAnalytics = "sdk_analytics";
        String type = "type";
    }

    /**
     * consentTs and consentTimestamp both hold "consent_ts", and consentTz and consentTimezone
     * both hold "consent_tz". Either name of each pair writes the same key, and RequestKeys
     * repeats both values.
     */
    interface PrivacyKeys {
        String privacyConsentStatus = "privacy_consent_status";
        String privacyConsentRequired = "privacy_consent_required";
        String localOptOut = "local_opt_out";
        String remoteOptOut = "remote_opt_out";
        String sdkOptOut = "sdk_opt_out";
        String consents = "consents";
        String consentTypes = "consent_types";
        String consentTs = "consent_ts";
        String consentTz = "consent_tz";
        String consentType = "consent_type";
        String consentStatus = "consent_status";
        String consentTimestamp = "consent_ts";
        String consentTimezone = "consent_tz";
    }

    interface PlayServicesKeys {
        String hasGooglePlayServices = "has_google_play_services";
        String hasGooglePlayAds = "has_google_play_ads";
        String hasGooglePlayLocation = "has_google_play_location";
        String googlePlayServicesVersion = "google_play_services_version";
    }

    /**
     * permissionAppId and appId both hold "app_id". connection, timezone and timestamp use short
     * forms ("con", "tz", "ts"), and timestamp matches ConfigKeys.timestamp.
     */
    interface RequestKeys {
        String permissions = "permissions";
        String runtimePermissions = "runtime_permissions";
        String permissionAppId = "app_id";
        String sdks = "sdks";
        String hour = "hour";
        String sdkVersion = "sdk_version";
        String sdkCodeVersion = "sdk_code_version";
        String appPackageName = "app_package_name";
        String os = "os";
        String osVersion = "os_version";
        String model = "model";
        String device = "device";
        String simCountryIsoList = "sim_country_iso_list";
        String netCountryIsoList = "net_country_iso_list";
        String simOperatorList = "sim_operator_list";
        String netOperatorList = "net_operator_list";
        String connection = "con";
        String mobileConnectionType = "mob_con_type";
        String manufacturer = "manufacturer";
        String densityRatio = "density_ratio";
        String madId = "mad_id";
        String ilmId = "ilm_id";
        String appId = "app_id";
        String adTrackingEnabled = "ad_tracking_enabled";
        String timezone = "tz";
        String timestamp = "ts";
        String privacyConsent = "privacy_consent";
        String consentTypes = "consent_types";
        String consentTs = "consent_ts";
        String consentTz = "consent_tz";
    }

    /**
     * Values mix full words and abbreviations ("analytics", "ch", "dvc_inf"). All eight are
     * distinct.
     */
    interface ModuleKeys {
        String analytics = "analytics";
        String criticalEvents = "critical_events";
        String english = "en";
        String privacy = "privacy";
        String core = "core";
        String channel = "ch";
        String usage = "us";
        String deviceInfo = "dvc_inf";
    }

    interface ConfigKeys {
        String timestamp = "ts";
        String configs = "configs";
    }

    interface SettingsKeys {
        String appId = "app_id";
        String visitsEnabledByDefault = "visits_enabled_by_default";
        String screenTrackingEnabled = "screen_tracking_enabled";
        String privacyConsentRequired = "privacy_consent_required";
        String logEnabled = "log_enabled";
        String developmentDevices = "development_devices";
        String backgroundWakeupEnabled = "background_wakeup_enabled";
    }

    /**
     * androidApi is the only value with capitals and a hyphen, "Android-API". A case-sensitive
     * comparison such as String.equals treats it as different from a lowercase spelling.
     */
    interface ErrorLogKeys {
        String type = "type";
        String sdkErrorLog = "sdk_error_log";
        String sdt = "sdt";
        String eventTimestamp = "event_timestamp";
        String eventTimeZone = "event_time_zone";
        String deviceModel = "device_model";
        String deviceManufacturer = "device_manufacturer";
        String osVersion = "os_version";
        String os = "os";
        String sdkCodeVersion = "sdk_code_version";
        String dev = "dev";
        String appPackageName = "app_package_name";
        String module = "module";
        String senderName = "sender_name";
        String androidApi = "Android-API";
        String tag = "tag";
        String appId = "app_id";
        String madId = "mad_id";
        String ilmId = "ilm_id";
        String errorMsg = "error_msg";
        String stackTrace = "stacktrace";
    }
}
