/*
 * Assembles request JSON from an AuthCredentials, a DeviceInfo and a UtmTracker that callers set
 * beforehand. The result is either one combined object or a device-only variant in the new or
 * legacy format.
 */
package app.model2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds JSONs with the "OAuth", "Aparelho" and "ReferralUrl" keys
 */
public class RequestBuilder {

    private AuthCredentials auth = null;
    private DeviceInfo device = null;
    private UtmTracker referral = null;

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public void setAuth(AuthCredentials auth) {
        this.auth = auth;
    }

    public void setReferral(UtmTracker referral) {
        this.referral = referral;
    }

    /**
     * All three setters must have been called first, since each part is dereferenced here. The
     * device part always uses the legacy key format.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("OAuth", auth.toJson());
        json.put("Aparelho", device.toLegacyJson());
        json.put("ReferralUrl", referral.toJson());
        return json;
    }

    public JSONObject toDeviceJson() throws JSONException {
        return device.toJson();
    }

    public JSONObject toLegacyDeviceJson() throws JSONException {
        return device.toLegacyJson();
    }

    public JSONObject toDeviceSummaryJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Aparelho", device.toLegacyJson());
        return json;
    }
}
