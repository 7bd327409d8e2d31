/*
 * Converts a ScanSnapshotRecord, which bundles up to six optional sub-scans with two timestamps
 * and an id, into one JSON object and back. Each sub-scan serialises itself through its own
 * parseToJSON. On reading, a fresh instance of the matching record type is created and filled by
 * its own parseFromJSON, so a failure in any nested object surfaces here as a NetworkException.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.NetworkException;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps ScanSnapshotRecord to and from JSON. Each scan is nested under its own key and left out when
 * null.
 */
public final class ScanSnapshotJson
{
    public static JSONObject toJson(ScanSnapshotRecord obj) throws NetworkException
    {
        try
        {
            JSONObject json = new JSONObject();

            if (obj.wifiScan != null)
            {
                // The nested call can throw NetworkException itself, which passes straight through
                // because only JSONException is caught here.
                json.put("wifi_scan", obj.wifiScan.parseToJSON());
            }
            if (obj.gpsScan != null)
            {
                json.put("gps_scan", obj.gpsScan.parseToJSON());
            }
            if (obj.mobileNetworkScan != null)
            {
                json.put("mobile_network_scan", obj.mobileNetworkScan.parseToJSON());
            }
            if (obj.btScan != null)
            {
                json.put("bt_scan", obj.btScan.parseToJSON());
            }
            if (obj.environmentScan != null)
            {
                json.put("environment_scan", obj.environmentScan.parseToJSON());
            }
            if (obj.activityScan != null)
            {
                json.put("activity_scan", obj.activityScan.parseToJSON());
            }

            // The timestamps are longs and always written, even when 0. A null id drops the "id"
            // key because put with null removes it.
            json.put("elapsed_ts", obj.elapsedTs);
            json.put("fp_ts", obj.fpTs);
            json.put("id", obj.id);

            return json;
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * Fields whose keys are missing or null keep their current values, so parsing into a record
     * that already holds data merges into it rather than replacing it.
     */
    @SneakyThrows
    public static void fromJson(ScanSnapshotRecord obj, JSONObject json)
    {
        try
        {
            if (!json.isNull("wifi_scan"))
            {
                obj.wifiScan = new WifiScanRecord();
                // getJSONObject throws when the value is not an object, such as "wifi_scan": "x".
                // The record then keeps the new empty WifiScanRecord, and the remaining keys are
                // never read.
                obj.wifiScan.parseFromJSON(json.getJSONObject("wifi_scan"));
            }
            if (!json.isNull("gps_scan"))
            {
                obj.gpsScan = new LocationRecord();
                obj.gpsScan.parseFromJSON(json.getJSONObject("gps_scan"));
            }
            if (!json.isNull("mobile_network_scan"))
            {
                obj.mobileNetworkScan = new CellInfoBatch();
                obj.mobileNetworkScan.parseFromJSON(json.getJSONObject("mobile_network_scan"));
            }
            if (!json.isNull("bt_scan"))
            {
                obj.btScan = new BtScanData();
                obj.btScan.parseFromJSON(json.getJSONObject("bt_scan"));
            }
            if (!json.isNull("environment_scan"))
            {
                obj.environmentScan = new EnvironmentState();
                obj.environmentScan.parseFromJSON(json.getJSONObject("environment_scan"));
            }
            if (!json.isNull("activity_scan"))
            {
                obj.activityScan = new ActivityScanRecord();
                obj.activityScan.parseFromJSON(json.getJSONObject("activity_scan"));
            }
            if (!json.isNull("elapsed_ts"))
            {
                obj.elapsedTs = json.getLong("elapsed_ts");
            }
            if (!json.isNull("fp_ts"))
            {
                obj.fpTs = json.getLong("fp_ts");
            }
            if (!json.isNull("id"))
            {
                obj.id = json.getString("id");
            }
        }
        catch (JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
