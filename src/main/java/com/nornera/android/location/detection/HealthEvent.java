/*
 * Builds a snapshot of device and app status and carries it as a BusEvent. The snapshot covers
 * activity timestamps, sensor and permission flags, consent details, app version and signature,
 * and device identity. A caller fills the nested Builder through chained setters, then calls
 * build(). build() hands the Builder to the private constructor, which copies each of the 31 field
 * references once; the event has no setters after that. equals, hashCode and toString cover all 31
 * fields, and equalsIgnoringTimestamps compares everything except the seven last* activity
 * timestamps, so two snapshots can be judged alike even when only activity times moved.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;
import com.nornera.android.common.data.UserConsent;
import java.util.List;

/**
 * Every field is a boxed type, String, List or UserConsent, so null means the value was never set
 * on the Builder; nothing here fills a default or rejects null.
 */
public class HealthEvent implements BusEvent {
    /**
     * The seven last* Long fields from here down to lastBluetoothScanTimestamp are exactly the
     * ones equalsIgnoringTimestamps skips; because they are Long rather than long, an unset value
     * (null) stays distinct from 0.
     */
    private Long lastErrorTimestamp;
    private Long lastAlarmTimestamp;
    private Long lastLocalizationTimestamp;
    private Long lastVisitTimestamp;
    private Long lastGpsScanTimestamp;
    private Long lastWifiScanTimestamp;
    private Long lastBluetoothScanTimestamp;
    /**
     * The Boolean flags are three-valued: TRUE, FALSE or null, and equals treats null and FALSE as
     * different values.
     */
    private Boolean locationSensorsOk;
    private Boolean wifiSensorsOk;
    private Boolean staticPermissionsOk;
    private Boolean runtimePermissionsOk;
    private Boolean regularDevice;
    private String irregularityInfo;
    /**
     * This class never reads the individual bits of irregularityBitmap; it only stores, compares,
     * hashes and prints it as one Long value.
     */
    private Long irregularityBitmap;
    /**
     * Compared with List.equals, so order matters: ["a","b"] and ["b","a"] make two events unequal
     * even though they hold the same entries.
     */
    private List<String> missingPermissions;
    private Boolean deviceToApRttSupported;
    private Boolean hasPrivacyConsent;
    private String privacyConsentInfo;
    private Boolean visitsEnabled;
    private String visitsInfo;
    /**
     * Integer rather than int, so an unreported value is null instead of 0.
     */
    private Integer standbyBucket;
    private String appSignature;
    private String appVersionName;
    private Long appVersionCode;
    /**
     * Although it is a timestamp, appLastUpdateTimestamp is not one of the last* activity fields,
     * so equalsIgnoringTimestamps still compares it.
     */
    private Long appLastUpdateTimestamp;
    private List<String> undeclaredPermissions;
    private Boolean backgroundLocationPermissionOk;
    private Boolean pushNotificationPermissionOk;
    /**
     * Compared and hashed through UserConsent's own equals and hashCode, so this class's equality
     * holds only as far as those methods agree with each other.
     */
    private UserConsent userConsent;
    private String deviceModel;
    private String deviceManufacturer;

    /**
     * Each getter returns the stored reference as is and may return null when the Builder never
     * set that field.
     */
    public String getVisitsInfo() {
        return visitsInfo;
    }

    public Integer getStandbyBucket() {
        return standbyBucket;
    }

    public UserConsent getUserConsent() {
        return userConsent;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    /**
     * Null here means the Builder was never given this timestamp; the class attaches no unit to
     * the value.
     */
    public Long getLastErrorTimestamp() {
        return lastErrorTimestamp;
    }

    public Long getLastAlarmTimestamp() {
        return lastAlarmTimestamp;
    }

    public Long getLastLocalizationTimestamp() {
        return lastLocalizationTimestamp;
    }

    public Long getLastVisitTimestamp() {
        return lastVisitTimestamp;
    }

    public Long getLastGpsScanTimestamp() {
        return lastGpsScanTimestamp;
    }


    /**
     * Compares all 31 fields with the same null-safe pattern. Two nulls match, a null never
     * matches a non-null, and two non-null values defer to the field type's own equals. For
     * example, if locationSensorsOk is null on one side and Boolean.FALSE on the other, the first
     * arm is skipped, that.locationSensorsOk != null is true, and the method returns false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof keeps equals symmetric: a subclass instance never equals
        // a HealthEvent.
        if (o == null || getClass() != o.getClass()) return false;

        HealthEvent that = (HealthEvent) o;

        // Long.equals compares values, not identity, so two separately boxed 1000L values still
        // match even where == on the objects would not.
        if (lastErrorTimestamp != null ? !lastErrorTimestamp.equals(that.lastErrorTimestamp) : that.lastErrorTimestamp != null)
            return false;
        if (lastAlarmTimestamp != null ? !lastAlarmTimestamp.equals(that.lastAlarmTimestamp) : that.lastAlarmTimestamp != null)
            return false;
        if (lastLocalizationTimestamp != null ? !lastLocalizationTimestamp.equals(that.lastLocalizationTimestamp) : that.lastLocalizationTimestamp != null)
            return false;
        if (lastVisitTimestamp != null ? !lastVisitTimestamp.equals(that.lastVisitTimestamp) : that.lastVisitTimestamp != null)
            return false;
        if (lastGpsScanTimestamp != null ? !lastGpsScanTimestamp.equals(that.lastGpsScanTimestamp) : that.lastGpsScanTimestamp != null)
            return false;
        if (lastWifiScanTimestamp != null ? !lastWifiScanTimestamp.equals(that.lastWifiScanTimestamp) : that.lastWifiScanTimestamp != null)
            return false;
        if (lastBluetoothScanTimestamp != null ? !lastBluetoothScanTimestamp.equals(that.lastBluetoothScanTimestamp) : that.lastBluetoothScanTimestamp != null)
            return false;
        if (locationSensorsOk != null ? !locationSensorsOk.equals(that.locationSensorsOk) : that.locationSensorsOk != null)
            return false;
        if (wifiSensorsOk != null ? !wifiSensorsOk.equals(that.wifiSensorsOk) : that.wifiSensorsOk != null)
            return false;
        if (staticPermissionsOk != null ? !staticPermissionsOk.equals(that.staticPermissionsOk) : that.staticPermissionsOk != null)
            return false;
        if (runtimePermissionsOk != null ? !runtimePermissionsOk.equals(that.runtimePermissionsOk) : that.runtimePermissionsOk != null)
            return false;
        if (regularDevice != null ? !regularDevice.equals(that.regularDevice) : that.regularDevice != null)
            return false;
        if (irregularityInfo != null ? !irregularityInfo.equals(that.irregularityInfo) : that.irregularityInfo != null)
            return false;
        if (irregularityBitmap != null ? !irregularityBitmap.equals(that.irregularityBitmap) : that.irregularityBitmap != null)
            return false;
        // A null list and an empty list are different here: the null side takes the second arm and
        // fails because the other side is non-null.
        if (missingPermissions != null ? !missingPermissions.equals(that.missingPermissions) : that.missingPermissions != null)
            return false;
        if (deviceToApRttSupported != null ? !deviceToApRttSupported.equals(that.deviceToApRttSupported) : that.deviceToApRttSupported != null)
            return false;
        if (hasPrivacyConsent != null ? !hasPrivacyConsent.equals(that.hasPrivacyConsent) : that.hasPrivacyConsent != null)
            return false;
        if (appSignature != null ? !appSignature.equals(that.appSignature) : that.appSignature != null)
            return false;
        if (appVersionName != null ? !appVersionName.equals(that.appVersionName) : that.appVersionName != null)
            return false;
        if (appVersionCode != null ? !appVersionCode.equals(that.appVersionCode) : that.appVersionCode != null)
            return false;
        if (appLastUpdateTimestamp != null ? !appLastUpdateTimestamp.equals(that.appLastUpdateTimestamp) : that.appLastUpdateTimestamp != null)
            return false;
        if (undeclaredPermissions != null ? !undeclaredPermissions.equals(that.undeclaredPermissions) : that.undeclaredPermissions != null)
            return false;
        if (backgroundLocationPermissionOk != null ? !backgroundLocationPermissionOk.equals(that.backgroundLocationPermissionOk) : that.backgroundLocationPermissionOk != null)
            return false;
        if (pushNotificationPermissionOk != null ? !pushNotificationPermissionOk.equals(that.pushNotificationPermissionOk) : that.pushNotificationPermissionOk != null)
            return false;
        if (privacyConsentInfo != null ? !privacyConsentInfo.equals(that.privacyConsentInfo) : that.privacyConsentInfo != null)
            return false;
        if (visitsEnabled != null ? !visitsEnabled.equals(that.visitsEnabled) : that.visitsEnabled != null)
            return false;
        if (visitsInfo != null ? !visitsInfo.equals(that.visitsInfo) : that.visitsInfo != null)
            return false;
        if (standbyBucket != null ? !standbyBucket.equals(that.standbyBucket) : that.standbyBucket != null)
            return false;
        // Delegates to UserConsent.equals, so any change to what that method compares also changes
        // when two HealthEvents are equal.
        if (userConsent != null ? !userConsent.equals(that.userConsent) : that.userConsent != null)
            return false;
        if (deviceModel != null ? !deviceModel.equals(that.deviceModel) : that.deviceModel != null)
            return false;
        // The last field's check is returned directly rather than falling through, so reaching
        // this line means the 30 fields above all matched.
        return deviceManufacturer != null ? deviceManufacturer.equals(that.deviceManufacturer) : that.deviceManufacturer == null;
    }

    public Long getLastWifiScanTimestamp() {
        return lastWifiScanTimestamp;
    }

    public Long getLastBluetoothScanTimestamp() {
        return lastBluetoothScanTimestamp;
    }

    /**
     * Returns the Boolean object itself, so callers that unbox it directly will fail when the
     * field is null.
     */
    public Boolean getLocationSensorsOk() {
        return locationSensorsOk;
    }

    /**
     * Folds all 31 fields into one int using the usual 31-multiplier scheme, with each null field
     * counted as 0. The fields hashed here are the same ones equals compares, which keeps equal
     * events landing on equal hashes. An event with every field null hashes to 0, because each
     * step computes 31 * 0 + 0. Int overflow from the repeated multiplication simply wraps, as
     * Java defines.
     */
    @Override
    public int hashCode() {
        // The first field seeds result directly; every later field first multiplies the running
        // value by 31, so earlier fields carry the most factors of 31.
        int result = lastErrorTimestamp != null ? lastErrorTimestamp.hashCode() : 0;
        result = 31 * result + (lastAlarmTimestamp != null ? lastAlarmTimestamp.hashCode() : 0);
        result = 31 * result + (lastLocalizationTimestamp != null ? lastLocalizationTimestamp.hashCode() : 0);
        result = 31 * result + (lastVisitTimestamp != null ? lastVisitTimestamp.hashCode() : 0);
        result = 31 * result + (lastGpsScanTimestamp != null ? lastGpsScanTimestamp.hashCode() : 0);
        result = 31 * result + (lastWifiScanTimestamp != null ? lastWifiScanTimestamp.hashCode() : 0);
        result = 31 * result + (lastBluetoothScanTimestamp != null ? lastBluetoothScanTimestamp.hashCode() : 0);
        result = 31 * result + (locationSensorsOk != null ? locationSensorsOk.hashCode() : 0);
        result = 31 * result + (wifiSensorsOk != null ? wifiSensorsOk.hashCode() : 0);
        result = 31 * result + (staticPermissionsOk != null ? staticPermissionsOk.hashCode() : 0);
        result = 31 * result + (runtimePermissionsOk != null ? runtimePermissionsOk.hashCode() : 0);
        result = 31 * result + (regularDevice != null ? regularDevice.hashCode() : 0);
        result = 31 * result + (irregularityInfo != null ? irregularityInfo.hashCode() : 0);
        result = 31 * result + (irregularityBitmap != null ? irregularityBitmap.hashCode() : 0);
        result = 31 * result + (missingPermissions != null ? missingPermissions.hashCode() : 0);
        result = 31 * result + (deviceToApRttSupported != null ? deviceToApRttSupported.hashCode() : 0);
        result = 31 * result + (hasPrivacyConsent != null ? hasPrivacyConsent.hashCode() : 0);
        result = 31 * result + (appSignature != null ? appSignature.hashCode() : 0);
        result = 31 * result + (appVersionName != null ? appVersionName.hashCode() : 0);
        // The order of terms matters to the final value but not to correctness. Moving a term
        // changes every hash but keeps equal events hashing alike, as long as each field compared
        // in equals still appears exactly once.
        result = 31 * result + (appVersionCode != null? appVersionCode.hashCode(): 0);
        result = 31 * result + (appLastUpdateTimestamp != null? appLastUpdateTimestamp.hashCode(): 0);
        result = 31 * result + (undeclaredPermissions != null ? undeclaredPermissions.hashCode() : 0);
        result = 31 * result + (backgroundLocationPermissionOk != null ? backgroundLocationPermissionOk.hashCode() : 0);
        result = 31 * result + (pushNotificationPermissionOk != null ? pushNotificationPermissionOk.hashCode() : 0);
        result = 31 * result + (privacyConsentInfo != null ? privacyConsentInfo.hashCode() : 0);
        result = 31 * result + (visitsEnabled != null ? visitsEnabled.hashCode() : 0);
        result = 31 * result + (visitsInfo != null ? visitsInfo.hashCode() : 0);
        result = 31 * result + (standbyBucket != null ? standbyBucket.hashCode() : 0);
        result = 31 * result + (userConsent != null ? userConsent.hashCode() : 0);
        result = 31 * result + (deviceModel != null ? deviceModel.hashCode() : 0);
        // The last field is added without a further multiplier. Two events that differ only in
        // deviceManufacturer therefore have hashes that differ by exactly the difference of the
        // two manufacturer hashes, modulo int wraparound.
        result = 31 * result + (deviceManufacturer != null ? deviceManufacturer.hashCode() : 0);
        return result;
    }

    public Boolean getWifiSensorsOk() {
        return wifiSensorsOk;
    }

    public Boolean getStaticPermissionsOk() {
        return staticPermissionsOk;
    }

    public Boolean getRuntimePermissionsOk() {
        return runtimePermissionsOk;
    }

    public Boolean getRegularDevice() {
        return regularDevice;
    }

    public String getIrregularityInfo() {
        return irregularityInfo;
    }

    public Long getIrregularityBitmap() {
        return irregularityBitmap;
    }

    /**
     * Returns the same List object the Builder was given, not a copy, so what the caller sees is
     * whatever that list holds now.
     */
    public List<String> getMissingPermissions() {
        return missingPermissions;
    }

    public Boolean getDeviceToApRttSupported() {
        return deviceToApRttSupported;
    }

    public Boolean getHasPrivacyConsent() {
        return hasPrivacyConsent;
    }

    public String getAppSignature() {
        return appSignature;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public Long getAppVersionCode() {
        return appVersionCode;
    }

    /**
     * Part of equals, hashCode and equalsIgnoringTimestamps alike, unlike the last* timestamp
     * getters' fields.
     */
    public Long getAppLastUpdateTimestamp() { return appLastUpdateTimestamp; }

    public List<String> getUndeclaredPermissions() {
        return undeclaredPermissions;
    }

    public Boolean getBackgroundLocationPermissionOk() {
        return backgroundLocationPermissionOk;
    }

    public Boolean getPushNotificationPermissionOk() {
        return pushNotificationPermissionOk;
    }

    public String getPrivacyConsentInfo() { return privacyConsentInfo; }

    public Boolean getVisitsEnabled() { return visitsEnabled; }

    /**
     * A mutable holder that mirrors the event's 31 fields one for one; every field starts as null.
     * Each setter overwrites its field, so calling one twice keeps only the second value. Each
     * setter returns this so calls can chain. No setter validates its argument, and null is
     * accepted everywhere. Adding a field to the event means adding it here, in the private
     * constructor, in equals, in hashCode, in toString and, unless it is an activity timestamp, in
     * equalsIgnoringTimestamps.
     */
    public static class Builder {
        private Long lastErrorTimestamp;
        private Long lastAlarmTimestamp;
        private Long lastLocalizationTimestamp;
        private Long lastVisitTimestamp;
        private Long lastGpsScanTimestamp;
        private Long lastWifiScanTimestamp;
        private Long lastBluetoothScanTimestamp;
        private Boolean locationSensorsOk;
        private Boolean wifiSensorsOk;
        private Boolean staticPermissionsOk;
        private Boolean runtimePermissionsOk;
        private Boolean regularDevice;
        private String irregularityInfo;
        private Long irregularityBitmap;
        private List<String> missingPermissions;
        private Boolean deviceToApRttSupported;
        private Boolean hasPrivacyConsent;
        private String privacyConsentInfo;
        private Boolean visitsEnabled;
        private String visitsInfo;
        private Integer standbyBucket;
        private String appSignature;
        private String appVersionName;
        private Long appVersionCode;
        private Long appLastUpdateTimestamp;
        private List<String> undeclaredPermissions;
        private Boolean backgroundLocationPermissionOk;
        private Boolean pushNotificationPermissionOk;
        private UserConsent userConsent;
        private String deviceModel;
        private String deviceManufacturer;

        /**
         * Passing null clears any value set earlier, since the assignment is unconditional.
         */
        public Builder setLastErrorTimestamp(Long lastErrorTimestamp) {
            this.lastErrorTimestamp = lastErrorTimestamp;
            return this;
        }

        public Builder setLastAlarmTimestamp(Long lastAlarmTimestamp) {
            this.lastAlarmTimestamp = lastAlarmTimestamp;
            return this;
        }

        public Builder setLastLocalizationTimestamp(Long lastLocalizationTimestamp) {
            this.lastLocalizationTimestamp = lastLocalizationTimestamp;
            return this;
        }

        public Builder setLastVisitTimestamp(Long lastVisitTimestamp) {
            this.lastVisitTimestamp = lastVisitTimestamp;
            return this;
        }

        public Builder setLastGpsScanTimestamp(Long lastGpsScanTimestamp) {
            this.lastGpsScanTimestamp = lastGpsScanTimestamp;
            return this;
        }

        public Builder setLastWifiScanTimestamp(Long lastWifiScanTimestamp) {
            this.lastWifiScanTimestamp = lastWifiScanTimestamp;
            return this;
        }

        public Builder setLastBluetoothScanTimestamp(Long lastBluetoothScanTimestamp) {
            this.lastBluetoothScanTimestamp = lastBluetoothScanTimestamp;
            return this;
        }

        /**
         * Stores the whole Long as given; nothing masks or checks its bits.
         */
        public Builder setIrregularityBitmap(Long irregularityBitmap) {
            this.irregularityBitmap = irregularityBitmap;
            return this;
        }

        public Builder setAppVersionCode(Long appVersionCode) {
            this.appVersionCode = appVersionCode;
            return this;
        }

        public Builder setAppLastUpdateTimestamp(Long appLastUpdateTimestamp) {
            this.appLastUpdateTimestamp = appLastUpdateTimestamp;
            return this;
        }

        public Builder setLocationSensorsOk(Boolean locationSensorsOk) {
            this.locationSensorsOk = locationSensorsOk;
            return this;
        }

        public Builder setWifiSensorsOk(Boolean wifiSensorsOk) {
            this.wifiSensorsOk = wifiSensorsOk;
            return this;
        }

        public Builder setStaticPermissionsOk(Boolean staticPermissionsOk) {
            this.staticPermissionsOk = staticPermissionsOk;
            return this;
        }

        public Builder setRuntimePermissionsOk(Boolean runtimePermissionsOk) {
            this.runtimePermissionsOk = runtimePermissionsOk;
            return this;
        }

        public Builder setRegularDevice(Boolean regularDevice) {
            this.regularDevice = regularDevice;
            return this;
        }

        public Builder setDeviceToApRttSupported(Boolean deviceToApRttSupported) {
            this.deviceToApRttSupported = deviceToApRttSupported;
            return this;
        }

        public Builder setHasPrivacyConsent(Boolean hasPrivacyConsent) {
            this.hasPrivacyConsent = hasPrivacyConsent;
            return this;
        }

        public Builder setVisitsEnabled(Boolean visitsEnabled) {
            this.visitsEnabled = visitsEnabled;
            return this;
        }

        public Builder setBackgroundLocationPermissionOk(Boolean backgroundLocationPermissionOk) {
            this.backgroundLocationPermissionOk = backgroundLocationPermissionOk;
            return this;
        }

        public Builder setPushNotificationPermissionOk(Boolean pushNotificationPermissionOk) {
            this.pushNotificationPermissionOk = pushNotificationPermissionOk;
            return this;
        }

        public Builder setIrregularityInfo(String irregularityInfo) {
            this.irregularityInfo = irregularityInfo;
            return this;
        }

        public Builder setPrivacyConsentInfo(String privacyConsentInfo) {
            this.privacyConsentInfo = privacyConsentInfo;
            return this;
        }

        public Builder setVisitsInfo(String visitsInfo) {
            this.visitsInfo = visitsInfo;
            return this;
        }

        public Builder setAppSignature(String appSignature) {
            this.appSignature = appSignature;
            return this;
        }

        public Builder setAppVersionName(String appVersionName) {
            this.appVersionName = appVersionName;
            return this;
        }

        public Builder setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        public Builder setDeviceManufacturer(String deviceManufacturer) {
            this.deviceManufacturer = deviceManufacturer;
            return this;
        }

        /**
         * Keeps the caller's list reference; the built event ends up holding that same List
         * object.
         */
        public Builder setMissingPermissions(List<String> missingPermissions) {
            this.missingPermissions = missingPermissions;
            return this;
        }

        public Builder setUndeclaredPermissions(List<String> undeclaredPermissions) {
            this.undeclaredPermissions = undeclaredPermissions;
            return this;
        }

        /**
         * Any Integer, including null or a negative value, is stored unchanged.
         */
        public Builder setStandbyBucket(Integer standbyBucket) {
            this.standbyBucket = standbyBucket;
            return this;
        }

        /**
         * Holds the UserConsent reference as passed; the event later compares and hashes it with
         * UserConsent's own methods.
         */
        public Builder setUserConsent(UserConsent userConsent) {
            this.userConsent = userConsent;
            return this;
        }

        /**
         * Each call creates a new HealthEvent from the Builder's current values, so one Builder
         * can produce several events. Setting a Long, Boolean, String or Integer after build()
         * does not change an event already built, because the constructor has already copied those
         * references. The lists and the UserConsent, however, are the same objects in both places.
         */
        public HealthEvent build() {
            return new HealthEvent(this);
        }
    }

    /**
     * String fields are wrapped in single quotes and other fields are not. A null String therefore
     * prints as deviceModel='null', while a null Boolean prints as locationSensorsOk=null without
     * quotes. Lists print through their own toString, for example missingPermissions=[a, b].
     */
    @Override
    public String toString() {
        return "HealthEvent{" +
                "lastErrorTimestamp=" + lastErrorTimestamp +
                ", lastAlarmTimestamp=" + lastAlarmTimestamp +
                ", lastLocalizationTimestamp=" + lastLocalizationTimestamp +
                ", lastVisitTimestamp=" + lastVisitTimestamp +
                ", lastGpsScanTimestamp=" + lastGpsScanTimestamp +
                ", lastWifiScanTimestamp=" + lastWifiScanTimestamp +
                ", lastBluetoothScanTimestamp=" + lastBluetoothScanTimestamp +
                ", locationSensorsOk=" + locationSensorsOk +
                ", wifiSensorsOk=" + wifiSensorsOk +
                ", staticPermissionsOk=" + staticPermissionsOk +
                ", runtimePermissionsOk=" + runtimePermissionsOk +
                ", regularDevice=" + regularDevice +
                ", irregularityInfo='" + irregularityInfo + '\'' +
                ", irregularityBitmap=" + irregularityBitmap +
                ", missingPermissions=" + missingPermissions +
                ", deviceToApRttSupported=" + deviceToApRttSupported +
                ", hasPrivacyConsent=" + hasPrivacyConsent +
                ", appSignature='" + appSignature + '\'' +
                ", appVersionName='" + appVersionName + '\'' +
                ", appVersionCode=" + appVersionCode +
                ", appLastUpdateTimestamp=" + appLastUpdateTimestamp +
                ", undeclaredPermissions=" + undeclaredPermissions +
                ", backgroundLocationPermissionOk=" + backgroundLocationPermissionOk +
                ", pushNotificationPermissionOk=" + pushNotificationPermissionOk +
                ", privacyConsentInfo='" + privacyConsentInfo + '\'' +
                ", visitsEnabled=" + visitsEnabled +
                ", visitsInfo='" + visitsInfo + '\'' +
                ", standbyBucket=" + standbyBucket +
                ", userConsent=" + userConsent +
                ", deviceModel='" + deviceModel + '\'' +
                ", deviceManufacturer='" + deviceManufacturer + '\'' +
                '}';
    }

    // Same as equals, but skips the last* activity timestamps.
    public boolean equalsIgnoringTimestamps(Object o) {
        // Unlike equals, this method has no matching hash. Two events it calls equal can still
        // have different hashCode values, for example when only lastErrorTimestamp differs, so it
        // is not a basis for hash-based collections.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HealthEvent that = (HealthEvent) o;

        // The comparison starts at locationSensorsOk because the seven last* timestamps are
        // declared before it and are left out entirely; the remaining fields follow the same
        // null-safe pattern and order as equals.
        if (locationSensorsOk != null ? !locationSensorsOk.equals(that.locationSensorsOk) : that.locationSensorsOk != null)
            return false;
        if (wifiSensorsOk != null ? !wifiSensorsOk.equals(that.wifiSensorsOk) : that.wifiSensorsOk != null)
            return false;
        if (staticPermissionsOk != null ? !staticPermissionsOk.equals(that.staticPermissionsOk) : that.staticPermissionsOk != null)
            return false;
        if (runtimePermissionsOk != null ? !runtimePermissionsOk.equals(that.runtimePermissionsOk) : that.runtimePermissionsOk != null)
            return false;
        if (regularDevice != null ? !regularDevice.equals(that.regularDevice) : that.regularDevice != null)
            return false;
        if (irregularityInfo != null ? !irregularityInfo.equals(that.irregularityInfo) : that.irregularityInfo != null)
            return false;
        if (irregularityBitmap != null ? !irregularityBitmap.equals(that.irregularityBitmap) : that.irregularityBitmap != null)
            return false;
        // As in equals, list order matters here and a null list does not match an empty one.
        if (missingPermissions != null ? !missingPermissions.equals(that.missingPermissions) : that.missingPermissions != null)
            return false;
        if (deviceToApRttSupported != null ? !deviceToApRttSupported.equals(that.deviceToApRttSupported) : that.deviceToApRttSupported != null)
            return false;
        if (hasPrivacyConsent != null ? !hasPrivacyConsent.equals(that.hasPrivacyConsent) : that.hasPrivacyConsent != null)
            return false;
        if (appSignature != null ? !appSignature.equals(that.appSignature) : that.appSignature != null)
            return false;
        if (appVersionName != null ? !appVersionName.equals(that.appVersionName) : that.appVersionName != null)
            return false;
        if (appVersionCode != null ? !appVersionCode.equals(that.appVersionCode) : that.appVersionCode != null)
            return false;
        // appLastUpdateTimestamp is still compared, so an app update alone makes two otherwise
        // matching events unequal under this method.
        if (appLastUpdateTimestamp != null ? !appLastUpdateTimestamp.equals(that.appLastUpdateTimestamp) : that.appLastUpdateTimestamp != null)
            return false;
        if (undeclaredPermissions != null ? !undeclaredPermissions.equals(that.undeclaredPermissions) : that.undeclaredPermissions != null)
            return false;
        if (backgroundLocationPermissionOk != null ? !backgroundLocationPermissionOk.equals(that.backgroundLocationPermissionOk) : that.backgroundLocationPermissionOk != null)
            return false;
        if (pushNotificationPermissionOk != null ? !pushNotificationPermissionOk.equals(that.pushNotificationPermissionOk) : that.pushNotificationPermissionOk != null)
            return false;
        if (privacyConsentInfo != null ? !privacyConsentInfo.equals(that.privacyConsentInfo) : that.privacyConsentInfo != null)
            return false;
        if (visitsEnabled != null ? !visitsEnabled.equals(that.visitsEnabled) : that.visitsEnabled != null)
            return false;
        if (visitsInfo != null ? !visitsInfo.equals(that.visitsInfo) : that.visitsInfo != null)
            return false;
        if (standbyBucket != null ? !standbyBucket.equals(that.standbyBucket) : that.standbyBucket != null)
            return false;
        if (userConsent != null ? !userConsent.equals(that.userConsent) : that.userConsent != null)
            return false;
        if (deviceModel != null ? !deviceModel.equals(that.deviceModel) : that.deviceModel != null)
            return false;
        // Reaching this line means the 23 fields above all matched; the result rests on
        // deviceManufacturer alone.
        return deviceManufacturer != null ? deviceManufacturer.equals(that.deviceManufacturer) : that.deviceManufacturer == null;
    }

    /**
     * Private, so Builder.build() is the only way to create an event. It copies every Builder
     * field into the field of the same name. A field the Builder never set arrives as null.
     */
    private HealthEvent(Builder builder) {
        lastErrorTimestamp = builder.lastErrorTimestamp;
        lastAlarmTimestamp = builder.lastAlarmTimestamp;
        lastLocalizationTimestamp = builder.lastLocalizationTimestamp;
        lastVisitTimestamp = builder.lastVisitTimestamp;
        lastGpsScanTimestamp = builder.lastGpsScanTimestamp;
        lastWifiScanTimestamp = builder.lastWifiScanTimestamp;
        lastBluetoothScanTimestamp = builder.lastBluetoothScanTimestamp;
        locationSensorsOk = builder.locationSensorsOk;
        wifiSensorsOk = builder.wifiSensorsOk;
        staticPermissionsOk = builder.staticPermissionsOk;
        runtimePermissionsOk = builder.runtimePermissionsOk;
        regularDevice = builder.regularDevice;
        irregularityInfo = builder.irregularityInfo;
        irregularityBitmap = builder.irregularityBitmap;
        // Assigns the Builder's list reference, so the builder, the caller who passed the list and
        // this event all refer to the same List object.
        missingPermissions = builder.missingPermissions;
        deviceToApRttSupported = builder.deviceToApRttSupported;
        hasPrivacyConsent = builder.hasPrivacyConsent;
        privacyConsentInfo = builder.privacyConsentInfo;
        visitsEnabled = builder.visitsEnabled;
        visitsInfo = builder.visitsInfo;
        standbyBucket = builder.standbyBucket;
        appSignature = builder.appSignature;
        appVersionName = builder.appVersionName;
        appVersionCode = builder.appVersionCode;
        appLastUpdateTimestamp = builder.appLastUpdateTimestamp;
        undeclaredPermissions = builder.undeclaredPermissions;
        backgroundLocationPermissionOk = builder.backgroundLocationPermissionOk;
        pushNotificationPermissionOk = builder.pushNotificationPermissionOk;
        // Stores the same UserConsent reference the Builder held, so equals and hashCode on this
        // event read that object's current state.
        userConsent = builder.userConsent;
        deviceModel = builder.deviceModel;
        deviceManufacturer = builder.deviceManufacturer;
    }
}
