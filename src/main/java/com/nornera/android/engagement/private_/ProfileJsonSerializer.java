/*
 * Serializes a device registration config into the JSON registration body. putOpt leaves out keys
 * whose values are null, so absent identifiers simply do not appear.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.common.data.AddressRecord;
import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.UserAddress;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.engagement.core.EngageModules;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileJsonSerializer
{

    private static final String logTag = Logger.getTag(ProfileJsonSerializer.class);

    public static JSONObject toJson(RegisterDeviceConfig registerConfig) throws JSONException
    {
        JSONObject json = new JSONObject();
        json.putOpt("mad_id", registerConfig.getAdvertisingId());
        json.putOpt("app_id", registerConfig.getApplicationId());
        json.putOpt("ilm_id", registerConfig.getVendorId());
        json.putOpt("user_id", registerConfig.getUserId());

        // The user address goes under user_attributes.address, and only when present.
        UserAddress address = registerConfig.getUserAddress();
        if (address != null)
        {
            try
            {
                JSONObject userAttributes = new JSONObject();
                userAttributes.putOpt("address", new AddressRecord(address).parseToJSON());
                json.putOpt("user_attributes", userAttributes);
            }
            catch (NetworkException e)
            {
                // An address that fails to serialize is logged, and user_attributes is left out,
                // while the rest of the body is still built and returned.
                ComponentLocator.getErrorReporter().logError(logTag, e, EngageModules.SDK_MODULE, false);
            }
        }
        json.putOpt("provider", registerConfig.getPushProvider());
        json.putOpt("provider_token", registerConfig.getPushProviderToken());
        json.putOpt("push_notifications_enabled", registerConfig.isPushNotificationsEnabled());
        json.putOpt("consent_state", registerConfig.getPrivacyConsentState());
        json.putOpt("ad_tracking_enabled", registerConfig.isAdTrackingEnabled());
        json.putOpt("sdk_code_version", registerConfig.getSdkCodeVersion());

        return json;
    }


}
