/*
 * Builds the registration body: the profile JSON plus the config's version under register_count.
 */
package com.nornera.android.engagement.private_;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterJsonSerializer
{

    public static JSONObject toJson(VersionedRegisterDeviceConfig versionedRegisterDeviceConfig) throws JSONException
    {
        RegisterDeviceConfig config = versionedRegisterDeviceConfig.getConfig();
        JSONObject json = ProfileJsonSerializer.toJson(config);
        json.putOpt("register_count", versionedRegisterDeviceConfig.getVersion());
        return json;
    }
}
