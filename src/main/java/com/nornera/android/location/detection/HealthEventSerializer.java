/*
 * Holds a health snapshot as nullable boxed fields. These can be filled from a HealthEvent, from
 * JSON or field by field, and turned back into a HealthEvent, a JSONObject or a map of
 * Serializable values. The fields are package-private so that HealthEventJson, in the same
 * package, can read and write them directly; parseFromJSON and parseToJSON only forward to it.
 * Consent data changes shape on each conversion: a UserConsent of UserConsentItem entries on the
 * HealthEvent side, a set of ConsentItem here, and a set of per-item maps in toMap.
 */
package com.nornera.android.location.detection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.nornera.android.common.data.ConsentItem;
import com.nornera.android.common.data.UserConsent;
import com.nornera.android.common.data.UserConsentItem;
import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.util.MapUtils;

import org.json.JSONObject;

public class HealthEventSerializer
        implements JsonModel
{
    /**
     * Every field is a boxed type so that null can mean the value was never set; a field whose key
     * is missing from parsed JSON stays null.
     */
    Long lastErrorTimestamp;

    Long lastAlarmTimestamp;

    Long lastLocalizationTimestamp;

    Long lastVisitTimestamp;

    Long lastGpsScanTimestamp;

    Long lastWifiScanTimestamp;

    Long lastBluetoothScanTimestamp;

    Boolean locationSensorsOk;

    Boolean wifiSensorsOk;

    Boolean staticPermissionsOk;

    Boolean runtimePermissionsOk;

    Boolean regularDevice;

    String irregularityInfo;

    Long irregularityBitmap;

    /**
     * The HealthEvent constructor and toHealthEvent hand this list over as is, and this class
     * makes no copy there; only toMap copies it.
     */
    List<String> missingPermissions;

    Boolean deviceToApRttSupported;

    Boolean hasPrivacyConsent;

    String privacyConsentInfo;

    Boolean visitsEnabled;

    String visitsInfo;

    Integer standbyBucket;

    String appSignature;

    String appVersionName;

    Long appVersionCode;

    Long appLastUpdateTimestamp;

    List<String> undeclaredPermissions;

    Boolean backgroundLocationPermissionOk;

    Boolean pushNotificationPermissionOk;

    String deviceModel;

    String deviceManufacturer;

    /**
     * Null means no consent information, while an empty set means consent data with no items.
     * toHealthEvent keeps that distinction by creating a UserConsent only for a non-null set.
     */
    Set<ConsentItem> consentItems;

    /**
     * Leaves every field null; the JSON constructor starts from this state before parsing.
     */
    public HealthEventSerializer()
    {
    }

    /**
     * Builds a map under the same keys as the JSON form. The permission lists are copied into
     * ArrayList because the map's values must be Serializable, which ArrayList is and the List
     * type is not; the copy also keeps later changes to the map's list away from this object.
     */
    public Map<String, Serializable> toMap()
    {
        HashMap<String, Serializable> healthEventMap = new HashMap<>();
        MapUtils.put(healthEventMap, "last_error_ts", lastErrorTimestamp);
        MapUtils.put(healthEventMap, "last_alarm_ts", lastAlarmTimestamp);
        MapUtils.put(healthEventMap, "last_localization_ts", lastLocalizationTimestamp);
        MapUtils.put(healthEventMap, "last_visit_ts", lastVisitTimestamp);
        MapUtils.put(healthEventMap, "last_gps_scan_ts", lastGpsScanTimestamp);
        MapUtils.put(healthEventMap, "last_wifi_scan_ts", lastWifiScanTimestamp);
        MapUtils.put(healthEventMap, "last_bluetooth_scan_ts", lastBluetoothScanTimestamp);
        MapUtils.put(healthEventMap, "location_sensors_ok", locationSensorsOk);
        MapUtils.put(healthEventMap, "wifi_sensors_ok", wifiSensorsOk);
        MapUtils.put(healthEventMap, "static_permissions_ok", staticPermissionsOk);
        MapUtils.put(healthEventMap, "runtime_permissions_ok", runtimePermissionsOk);
        MapUtils.put(healthEventMap, "regular_device", regularDevice);
        MapUtils.put(healthEventMap, "irregularity_info", irregularityInfo);
        MapUtils.put(healthEventMap, "irregularity_bitmap", irregularityBitmap);
        MapUtils.put(healthEventMap, "missing_permissions",(missingPermissions != null) ? new ArrayList<>(missingPermissions) : null);
        MapUtils.put(healthEventMap, "device_to_ap_rtt_supported", deviceToApRttSupported);
        MapUtils.put(healthEventMap, "has_privacy_consent", hasPrivacyConsent);
        MapUtils.put(healthEventMap, "privacy_consent_info", privacyConsentInfo);
        MapUtils.put(healthEventMap, "location_tracking_enabled", visitsEnabled);
        MapUtils.put(healthEventMap, "location_tracking_info", visitsInfo);
        MapUtils.put(healthEventMap, "android_standby_bucket", standbyBucket);
        MapUtils.put(healthEventMap, "app_signature", appSignature);
        MapUtils.put(healthEventMap, "app_version_name", appVersionName);
        MapUtils.put(healthEventMap, "app_version_code", appVersionCode);
        MapUtils.put(healthEventMap, "app_last_update_ts", appLastUpdateTimestamp);
        MapUtils.put(healthEventMap, "undeclared_permissions",(undeclaredPermissions != null) ? new ArrayList<>(undeclaredPermissions) : null);
        MapUtils.put(healthEventMap, "background_location_permission_ok", backgroundLocationPermissionOk);
        MapUtils.put(healthEventMap, "push_notification_permission_ok", pushNotificationPermissionOk);

        // Consents are put on the map directly, and only for a non-null set. Each ConsentItem
        // becomes its own map inside a HashSet, which is itself Serializable.
        if(consentItems != null) {
            HashSet<Object> consents = new HashSet<>();
            for(ConsentItem item : consentItems) {
                consents.add(item.toMap());
            }
            healthEventMap.put("consents", consents);
        }

        MapUtils.put(healthEventMap, "model", deviceModel);
        MapUtils.put(healthEventMap, "manufacturer", deviceManufacturer);

        return healthEventMap;
    }

    /**
     * Copies each HealthEvent value, then converts the consent container: a null UserConsent
     * leaves consentItems null, and otherwise each UserConsentItem is wrapped in a new
     * ConsentItem.
     */
    public HealthEventSerializer(HealthEvent healthEvent)
    {
        lastErrorTimestamp = healthEvent.getLastErrorTimestamp();
        lastAlarmTimestamp = healthEvent.getLastAlarmTimestamp();
        lastLocalizationTimestamp = healthEvent.getLastLocalizationTimestamp();
        lastVisitTimestamp = healthEvent.getLastVisitTimestamp();
        lastGpsScanTimestamp = healthEvent.getLastGpsScanTimestamp();
        lastWifiScanTimestamp = healthEvent.getLastWifiScanTimestamp();
        lastBluetoothScanTimestamp = healthEvent.getLastBluetoothScanTimestamp();
        locationSensorsOk = healthEvent.getLocationSensorsOk();
        wifiSensorsOk = healthEvent.getWifiSensorsOk();
        staticPermissionsOk = healthEvent.getStaticPermissionsOk();
        runtimePermissionsOk = healthEvent.getRuntimePermissionsOk();
        regularDevice = healthEvent.getRegularDevice();
        irregularityInfo = healthEvent.getIrregularityInfo();
        irregularityBitmap  = healthEvent.getIrregularityBitmap();
        missingPermissions = healthEvent.getMissingPermissions();
        deviceToApRttSupported = healthEvent.getDeviceToApRttSupported();
        hasPrivacyConsent = healthEvent.getHasPrivacyConsent();
        privacyConsentInfo = healthEvent.getPrivacyConsentInfo();
        visitsEnabled = healthEvent.getVisitsEnabled();
        visitsInfo = healthEvent.getVisitsInfo();
        standbyBucket = healthEvent.getStandbyBucket();
        appSignature = healthEvent.getAppSignature();
        appVersionName = healthEvent.getAppVersionName();
        appVersionCode = healthEvent.getAppVersionCode();
        appLastUpdateTimestamp = healthEvent.getAppLastUpdateTimestamp();
        undeclaredPermissions = healthEvent.getUndeclaredPermissions();
        backgroundLocationPermissionOk = healthEvent.getBackgroundLocationPermissionOk();
        pushNotificationPermissionOk = healthEvent.getPushNotificationPermissionOk();
        UserConsent userConsent = healthEvent.getUserConsent();
        deviceModel = healthEvent.getDeviceModel();
        deviceManufacturer = healthEvent.getDeviceManufacturer();

        if(userConsent != null) {
            consentItems = new HashSet<>();
            for(UserConsentItem item : userConsent.getConsentItems()) {
                consentItems.add(new ConsentItem(item));
            }
        }
    }

    /**
     * Reverses the HealthEvent constructor. For example, null consentItems gives a HealthEvent
     * with a null UserConsent, while an empty set gives a UserConsent wrapping an empty set, so
     * the difference survives a round trip.
     */
    public HealthEvent toHealthEvent()
    {
        Set<UserConsentItem> userConsentItems = null;

        if(consentItems != null) {
            userConsentItems = new HashSet<>();
            for(ConsentItem item : consentItems) {
                userConsentItems.add(item.toUserConsentItem());
            }
        }

        UserConsent userConsent = (userConsentItems != null) ? new UserConsent(userConsentItems) : null;

        return new HealthEvent.Builder()
                .setLastErrorTimestamp(lastErrorTimestamp)
                .setLastAlarmTimestamp(lastAlarmTimestamp)
                .setLastLocalizationTimestamp(lastLocalizationTimestamp)
                .setLastVisitTimestamp(lastVisitTimestamp)
                .setLastGpsScanTimestamp(lastGpsScanTimestamp)
                .setLastWifiScanTimestamp(lastWifiScanTimestamp)
                .setLastBluetoothScanTimestamp(lastBluetoothScanTimestamp)
                .setLocationSensorsOk(locationSensorsOk)
                .setWifiSensorsOk(wifiSensorsOk)
                .setStaticPermissionsOk(staticPermissionsOk)
                .setRuntimePermissionsOk(runtimePermissionsOk)
                .setRegularDevice(regularDevice)
                .setIrregularityInfo(irregularityInfo)
                .setIrregularityBitmap(irregularityBitmap)
                .setMissingPermissions(missingPermissions)
                .setDeviceToApRttSupported(deviceToApRttSupported)
                .setHasPrivacyConsent(hasPrivacyConsent)
                .setPrivacyConsentInfo(privacyConsentInfo)
                .setVisitsEnabled(visitsEnabled)
                .setVisitsInfo(visitsInfo)
                .setStandbyBucket(standbyBucket)
                .setAppSignature(appSignature)
                .setAppVersionName(appVersionName)
                .setAppVersionCode(appVersionCode)
                .setAppLastUpdateTimestamp(appLastUpdateTimestamp)
                .setUndeclaredPermissions(undeclaredPermissions)
                .setBackgroundLocationPermissionOk(backgroundLocationPermissionOk)
                .setPushNotificationPermissionOk(pushNotificationPermissionOk)
                .setUserConsent(userConsent)
                .setDeviceModel(deviceModel)
                .setDeviceManufacturer(deviceManufacturer).build();
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject)
    {
        HealthEventJson.fromJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return HealthEventJson.toJson(this);
    }

    /**
     * Chains to the no-arg constructor first so that parsing starts from all-null fields; keys
     * missing from jsonObject therefore stay null.
     */
    public HealthEventSerializer(JSONObject jsonObject)
    {
        this();

        this.parseFromJSON(jsonObject);
    }

}
