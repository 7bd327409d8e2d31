/*
 * Value object for the data sent when registering a device. It holds identifiers, an optional user
 * address, the push provider name and token, two flags, the SDK code version and the privacy
 * consent state. The nested builder's build() checks that the application id, vendor id and
 * consent state are non-empty before the private constructor copies every field. toBuilder hands
 * all eleven fields back to a fresh builder so a modified copy can be made. equals, hashCode and
 * toString cover the same eleven fields.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.common.data.UserAddress;
import com.nornera.android.core.util.Validator;

public class RegisterDeviceConfig
{

    public String getAdvertisingId()
    {
        return advertisingId;
    }

    public String getApplicationId()
    {
        return applicationId;
    }

    public String getVendorId()
    {
        return vendorId;
    }

    public String getUserId()
    {
        return userId;
    }

    public UserAddress getUserAddress()
    {
        return userAddress;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        RegisterDeviceConfig that = (RegisterDeviceConfig) o;

        // The two boolean flags are compared directly; each reference field after them uses a
        // null-safe check in which two nulls count as equal.
        if (adTrackingEnabled != that.adTrackingEnabled)
        {
            return false;
        }
        if (pushNotificationsEnabled != that.pushNotificationsEnabled)
        {
            return false;
        }
        if (advertisingId != null ? !advertisingId.equals(that.advertisingId) :
                that.advertisingId != null)
        {
            return false;
        }
        if (applicationId != null ? !applicationId.equals(that.applicationId) :
                that.applicationId != null)
        {
            return false;
        }
        if (vendorId != null ? !vendorId.equals(that.vendorId) :
                that.vendorId != null)
        {
            return false;
        }
        if (userId != null ? !userId.equals(that.userId) : that.userId != null)
        {
            return false;
        }
        if (userAddress != null ? !userAddress.equals(that.userAddress) : that.userAddress != null)
        {
            return false;
        }
        if (pushProvider != null ? !pushProvider.equals(that.pushProvider) :
                that.pushProvider != null)
        {
            return false;
        }
        if (pushProviderToken != null ? !pushProviderToken.equals(that.pushProviderToken) :
                that.pushProviderToken != null)
        {
            return false;
        }
        if (sdkCodeVersion != null ? !sdkCodeVersion.equals(that.sdkCodeVersion) :
                that.sdkCodeVersion != null)
        {
            return false;
        }
        // Consent state is the last field checked, and its result is returned directly.
        return privacyConsentState != null ? privacyConsentState.equals(that.privacyConsentState) : that.privacyConsentState == null;
    }


    public String getPushProvider()
    {
        return pushProvider;
    }

    public String getPushProviderToken()
    {
        return pushProviderToken;
    }

    public String getPrivacyConsentState()
    {
        return privacyConsentState;
    }

    @Override
    public int hashCode()
    {
        // Each step multiplies the running result by 31 and adds the next field's hash, with null
        // counted as 0 and booleans as 1 or 0. Any field added to equals has to be added here too,
        // so that equal configs keep equal hashes.
        int result = advertisingId != null ? advertisingId.hashCode() : 0;
        result = 31 * result + (applicationId != null ? applicationId.hashCode() : 0);
        result = 31 * result + (vendorId != null ? vendorId.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (userAddress != null ? userAddress.hashCode() : 0);
        result = 31 * result + (pushProvider != null ? pushProvider.hashCode() : 0);
        result = 31 * result + (pushProviderToken != null ? pushProviderToken.hashCode() : 0);
        result = 31 * result + (adTrackingEnabled ? 1 : 0);
        result = 31 * result + (pushNotificationsEnabled ? 1 : 0);
        result = 31 * result + (sdkCodeVersion != null ? sdkCodeVersion.hashCode() : 0);
        result = 31 * result + (privacyConsentState != null ? privacyConsentState.hashCode() : 0);
        return result;
    }

    public boolean isPushNotificationsEnabled()
    {
        return pushNotificationsEnabled;
    }

    public boolean isAdTrackingEnabled()
    {
        return adTrackingEnabled;
    }

    /**
     * The value is boxed, so a missing version stays null through the builder, the JSON form and
     * back.
     */
    public Integer getSdkCodeVersion()
    {
        return sdkCodeVersion;
    }

    /**
     * The same UserAddress object is handed over, not a copy. Because this instance already passed
     * build(), calling build() on the unchanged result passes the same checks again.
     */
    public RegisterDeviceConfigBuilder toBuilder()
    {
        return new RegisterDeviceConfigBuilder().setAdvertisingId(advertisingId)
                .setApplicationId(applicationId)
                .setVendorId(vendorId)
                .setUserId(userId)
                .setUserAddress(userAddress)
                .setPushProvider(pushProvider)
                .setPushProviderToken(pushProviderToken)
                .setPushNotificationsEnabled(pushNotificationsEnabled)
                .setAdTrackingEnabled(adTrackingEnabled)
                .setSdkCodeVersion(sdkCodeVersion)
                .setPrivacyConsentState(privacyConsentState);
    }

    @Override
    public String toString()
    {
        // String fields are printed inside quotes, while the address, both flags and the version
        // are printed bare.
        return "RegisterDeviceConfig{" +
               "advertisingId='" + advertisingId + '\'' +
               ", applicationId='" + applicationId + '\'' +
               ", vendorId='" + vendorId + '\'' +
               ", userId='" + userId + '\'' +
               ", userAddress=" + userAddress +
               ", pushProvider='" + pushProvider + '\'' +
               ", pushProviderToken='" + pushProviderToken + '\'' +
               ", adTrackingEnabled=" + adTrackingEnabled +
               ", pushNotificationsEnabled=" + pushNotificationsEnabled +
               ", sdkCodeVersion=" + sdkCodeVersion +
               ", privacyConsentState='" + privacyConsentState + '\'' +
               '}';
    }

    /**
     * Fields start as null or false, so any flag that is never set ends up disabled and an unset
     * version ends up null.
     */
    public static class RegisterDeviceConfigBuilder
    {

        private String advertisingId;
        private String applicationId;
        private String vendorId;
        private String userId;
        private UserAddress userAddress;
        private String pushProvider;
        private String pushProviderToken;
        private boolean pushNotificationsEnabled;
        private boolean adTrackingEnabled;
        private Integer sdkCodeVersion;
        private String privacyConsentState;

        /**
         * Only these three fields are required. The advertising id, user id, address, push
         * provider, token and version may all stay null.
         */
        public RegisterDeviceConfig build()
        {
            Validator.notNullNorEmpty(applicationId, "Application Id");
            Validator.notNullNorEmpty(vendorId, "Vendor Id");
            Validator.notNullNorEmpty(privacyConsentState, "Privacy Consent State");
            return new RegisterDeviceConfig(this);
        }

        public RegisterDeviceConfigBuilder setApplicationId(String applicationId)
        {
            this.applicationId = applicationId;
            return this;
        }

        public RegisterDeviceConfigBuilder setVendorId(String vendorId)
        {
            this.vendorId = vendorId;
            return this;
        }

        public RegisterDeviceConfigBuilder setUserId(String userId)
        {
            this.userId = userId;
            return this;
        }

        public RegisterDeviceConfigBuilder setPushProvider(String pushProvider)
        {
            this.pushProvider = pushProvider;
            return this;
        }

        public RegisterDeviceConfigBuilder setPushProviderToken(String pushProviderToken)
        {
            this.pushProviderToken = pushProviderToken;
            return this;
        }

        public RegisterDeviceConfigBuilder setPrivacyConsentState(String privacyConsentState)
        {
            this.privacyConsentState = privacyConsentState;
            return this;
        }

        public RegisterDeviceConfigBuilder setAdTrackingEnabled(boolean adTrackingEnabled)
        {
            this.adTrackingEnabled = adTrackingEnabled;
            return this;
        }

        public RegisterDeviceConfigBuilder setAdvertisingId(String advertisingId)
        {
            this.advertisingId = advertisingId;
            return this;
        }

        public RegisterDeviceConfigBuilder setUserAddress(UserAddress userAddress)
        {
            this.userAddress = userAddress;
            return this;
        }

        public RegisterDeviceConfigBuilder setPushNotificationsEnabled(boolean pushNotificationsEnabled)
        {
            this.pushNotificationsEnabled = pushNotificationsEnabled;
            return this;
        }

        public RegisterDeviceConfigBuilder setSdkCodeVersion(Integer sdkCodeVersion)
        {
            this.sdkCodeVersion = sdkCodeVersion;
            return this;
        }
    }

    /**
     * These final fields are set once, from a builder that has already passed build().
     */
    private final String advertisingId;
    private final String applicationId;
    private final String vendorId;
    private final String userId;
    private final UserAddress userAddress;
    private final String pushProvider;
    private final String pushProviderToken;
    private final boolean pushNotificationsEnabled;
    private final String privacyConsentState;
    private final boolean adTrackingEnabled;
    private final Integer sdkCodeVersion;


    /**
     * Private, so instances are created by the builder; build() calls this only after its checks
     * pass.
     */
    private RegisterDeviceConfig(RegisterDeviceConfigBuilder builder)
    {
        this.advertisingId = builder.advertisingId;
        this.applicationId = builder.applicationId;
        this.vendorId = builder.vendorId;
        this.userId = builder.userId;
        this.userAddress = builder.userAddress;
        this.pushProvider = builder.pushProvider;
        this.pushProviderToken = builder.pushProviderToken;
        this.pushNotificationsEnabled = builder.pushNotificationsEnabled;
        this.privacyConsentState = builder.privacyConsentState;
        this.adTrackingEnabled = builder.adTrackingEnabled;
        this.sdkCodeVersion = builder.sdkCodeVersion;
    }


}
