/*
 * Converts between RegisterDeviceConfig and its encrypted JSON form used for storage. The config
 * constructor copies each field, wrapping the address in an AddressRecord. toEncryptedJson has
 * RegisterDeviceJsonMapper turn the fields into a JSONObject and then encrypts that object's text
 * with StringCipher. The String constructor runs the reverse path of decrypt, parse and mapper
 * fill. After that, toRegisterDeviceConfig rebuilds a config through the builder's checks.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.common.data.AddressRecord;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.StringCipher;
import com.nornera.android.engagement.private_.RegisterDeviceConfig.RegisterDeviceConfigBuilder;

import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDeviceJson implements JsonModel
{

    /**
     * Used by the String constructor through this() before the fields are filled from JSON.
     */
    public RegisterDeviceJson()
    {
    }

    /**
     * Goes through build(), so JSON missing the app id, vendor id or consent state is rejected
     * here rather than producing an incomplete config.
     */
    public RegisterDeviceConfig toRegisterDeviceConfig()
    {
        return new RegisterDeviceConfigBuilder()
                .setAdvertisingId(advertisingId)
                .setApplicationId(applicationId)
                .setVendorId(vendorId)
                .setUserId(userId)
                .setPushProvider(pushProvider)
                .setPushProviderToken(pushProviderToken)
                .setPushNotificationsEnabled(pushNotificationsEnabled)
                .setSdkCodeVersion(sdkCodeVersion)
                .setPrivacyConsentState(privacyConsentState)
                .setAdTrackingEnabled(adTrackingEnabled)
                .setUserAddress(address != null ? address.toAddressInfo() : null)
                .build();
    }

    public String toEncryptedJson() throws NetworkException, GeneralSecurityException
    {
        // JSON conversion errors arrive as NetworkException from the mapper, and encryption errors
        // as GeneralSecurityException.
        return StringCipher.encrypt(parseToJSON().toString());
    }

    @Override
    public void parseFromJSON(JSONObject json)
    {
        RegisterDeviceJsonMapper.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return RegisterDeviceJsonMapper.toJson(this);
    }

    /**
     * Decryption errors surface as GeneralSecurityException and malformed text as JSONException.
     * The mapper can also throw NetworkException without declaring it, which is why
     * DeviceRegistrationStore.getConfig catches all three.
     */
    public RegisterDeviceJson(String json) throws GeneralSecurityException, JSONException
    {
        this();
        decryptAndParse(json);
    }


    public RegisterDeviceJson(RegisterDeviceConfig config)
    {
        this.pushProvider = config.getPushProvider();
        this.pushProviderToken = config.getPushProviderToken();
        this.pushNotificationsEnabled = config.isPushNotificationsEnabled();

        this.userId = config.getUserId();
        this.advertisingId = config.getAdvertisingId();
        this.applicationId = config.getApplicationId();
        this.vendorId = config.getVendorId();
        this.sdkCodeVersion = config.getSdkCodeVersion();

        this.privacyConsentState = config.getPrivacyConsentState();

        this.adTrackingEnabled = config.isAdTrackingEnabled();

        // The address is stored as an AddressRecord so it can be written as a nested JSON object,
        // and it stays null when the config has none.
        this.address = config.getUserAddress() != null ? new AddressRecord(
                config.getUserAddress()) : null;

    }


    private void decryptAndParse(String json) throws GeneralSecurityException, JSONException
    {
        // The decrypted text has to be one JSON object; other content makes the JSONObject
        // constructor throw JSONException.
        String decrypted = StringCipher.decrypt(json);
        JSONObject jsonObject = new JSONObject(decrypted);
        parseFromJSON(jsonObject);
    }

    /**
     * These fields are package-private so RegisterDeviceJsonMapper can read and write them
     * directly. The two booleans default to false and the rest to null when JSON leaves them out.
     */
    String pushProvider;
    String pushProviderToken;
    boolean pushNotificationsEnabled;
    String userId;
    String advertisingId;
    String applicationId;
    String vendorId;
    Integer sdkCodeVersion;
    String privacyConsentState;
    boolean adTrackingEnabled;
    AddressRecord address;


}
