/*
 * Flattens a UserRequestParams into the field layout sent to the server, either as a JSONObject
 * through RequestPayloadJson or as a Map of Serializable values. The static toJson and toMap each
 * build a fresh payload from the params and then convert it. The fields are package-private so
 * RequestPayloadJson can read and write them directly. The public no-argument constructor together
 * with parseFromJSON restores a payload from JSON.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.util.MapUtils;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class RequestPayload implements JsonModel
{

    /**
     * Boxed types let null mark a value that was not collected; the JSON writer and buildMap each
     * decide separately whether to emit such nulls.
     */
    String timeZone;
    String packageName;
    String sdkVersion;
    String osName;
    String osVersion;
    String model;
    String manufacturer;
    String device;
    String madId;
    String ilmId;
    String appId;
    Set<String> sdks;
    Set<String> consentTypes;
    List<String> simCountryIsos;
    List<String> netCountryIsos;
    List<String> simOperators;
    List<String> netOperators;
    List<String> permissions;
    Set<String> runtimePermissions;
    Long timestamp;
    Float densityRatio;
    Boolean adTrackingEnabled;
    String mobileConnectionType;
    String connectionType;
    Integer hour;
    String privacyConsent;
    Long consentTimestamp;
    Integer sdkCodeVersion;
    String consentTimeZone;

    /**
     * Used when a payload is restored with parseFromJSON; every field starts as null.
     */
    public RequestPayload() {}

    public static JSONObject toJson(UserRequestParams info) throws NetworkException {
        final RequestPayload requestPayload = new RequestPayload(info);
        return requestPayload.parseToJSON();
    }

    public static Map<String, Serializable> toMap(UserRequestParams info) {
        final RequestPayload requestPayload = new RequestPayload(info);
        return requestPayload.buildMap();
    }

    @Override
    public void parseFromJSON(JSONObject json)
    {
        RequestPayloadJson.parseFromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return RequestPayloadJson.toJson(this);
    }

    /**
     * Collections are taken by reference from the params, not copied. buildMap copies them only
     * when it builds its map.
     */
    private RequestPayload(UserRequestParams params) {
        this.timeZone = params.getTimeZone();
        this.timestamp = params.getTimestamp();
        this.packageName = params.getPackageName();
        this.hour = params.getHour();
        this.sdkCodeVersion = params.getSdkCodeVersion();
        this.sdkVersion = params.getSdkVersion();
        this.osName = params.getOsName();
        // String.valueOf on the boxed Integer turns version 33 into "33", and a null version into
        // the text "null" instead of null.
        this.osVersion = String.valueOf(params.getOsVersion());
        this.model = params.getModel();
        this.manufacturer = params.getManufacturer();
        this.densityRatio = params.getDensityRatio();
        this.device = params.getDevice();
        this.madId = params.getMadId();
        this.ilmId = params.getIlmId();
        this.appId = params.getAppId();
        this.adTrackingEnabled = params.getAdTrackingEnabled();
        this.simOperators = params.getSimOperators();
        this.simCountryIsos = params.getSimCountryIsos();
        this.netCountryIsos = params.getNetCountryIsos();
        this.netOperators = params.getNetOperators();
        this.connectionType = params.getConnectionType();
        this.mobileConnectionType = params.getMobileConnectionType();
        this.privacyConsent = params.getPrivacyConsent();
        // The consent object is unpacked into three fields. When it is null they all stay null,
        // and both writers then leave those keys out.
        UserConsent userConsent = params.getConsentInfo();
        if(userConsent != null) {
            this.consentTypes = userConsent.getGivenConsentTypes();
            this.consentTimestamp = userConsent.getLatestTimestamp();
            this.consentTimeZone = userConsent.getLatestTimeZone();
        }
        this.permissions = params.getPermissions();
        this.runtimePermissions = params.getRuntimePermissions();
        this.sdks = params.getSdks();
    }

    /**
     * Every scalar key is written even when its value is null, since HashMap accepts null values;
     * the conditional entries below are skipped instead.
     */
    private Map<String, Serializable> buildMap() {
        final Map<String, Serializable> map = new HashMap<String, Serializable>();
        map.put("tz", timeZone);
        map.put("ts", timestamp);
        map.put("app_package_name", packageName);
        map.put("hour", hour);
        map.put("sdk_code_version", sdkCodeVersion);
        map.put("sdk_version", sdkVersion);
        map.put("os", osName);
        map.put("os_version", osVersion);
        map.put("model", model);
        map.put("manufacturer", manufacturer);
        map.put("device", device);
        map.put("density_ratio", densityRatio);
        map.put("mad_id", madId);
        map.put("ilm_id", ilmId);
        map.put("app_id", appId);
        map.put("ad_tracking_enabled", adTrackingEnabled);
        map.put("privacy_consent", privacyConsent);
        // The consent time fields are added only when set, unlike the scalars above.
        MapUtils.putIfNotNull(map, "consent_ts", consentTimestamp);
        MapUtils.putIfNotNull(map, "consent_tz", consentTimeZone);

        // Consent types are added when non-null even if empty, whereas the lists below also need
        // at least one element.
        if(consentTypes != null) {
            map.put("consent_types", new HashSet<String>(consentTypes));
        }

        // Lists and sets are copied into ArrayList or HashSet because those classes are
        // Serializable and the List and Set interfaces are not. The copy also detaches the map
        // from the params' collections.
        if(!Validator.isNullOrEmpty(simCountryIsos)) {
            map.put("sim_country_iso_list", new ArrayList<String>(simCountryIsos));
        }
        if(!Validator.isNullOrEmpty(netCountryIsos)) {
            map.put("net_country_iso_list", new ArrayList<String>(netCountryIsos));
        }

        if(!Validator.isNullOrEmpty(simOperators)) {
            map.put("sim_operator_list", new ArrayList<String>(simOperators));
        }
        if(!Validator.isNullOrEmpty(netOperators)) {
            map.put("net_operator_list", new ArrayList<String>(netOperators));
        }

        // Connection strings are left out when empty as well as when null, as with no active
        // network.
        if(!Validator.isNullOrEmpty(connectionType)) {
            map.put("con", connectionType);
        }
        if(!Validator.isNullOrEmpty(mobileConnectionType)) {
            map.put("mob_con_type", mobileConnectionType);
        }

        if(!Validator.isNullOrEmpty(permissions)) {
            map.put("permissions", new ArrayList<String>(permissions));
        }
        if(!Validator.isNullOrEmpty(runtimePermissions)) {
            map.put("runtime_permissions", new HashSet<String>(runtimePermissions));
        }

        if(!Validator.isNullOrEmpty(sdks)) {
            map.put("sdks", new HashSet<String>(sdks));
        }

        return map;
    }
}
