/*
 * Storable form of a Wi-Fi scan. It holds the access point readings as WifiAccessPoint records,
 * the scan time and a nullable band-support flag, converts to and from WifiScan, and is written to
 * JSON through WifiScanRecordJson.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

/**
 * Encapsulates the result of a Wi-Fi scan
 */
public class WifiScanRecord implements JsonModel {

    Collection<WifiAccessPoint> apMeasures;

    long timestamp;

    Boolean fiveGhzBandSupported;

    public WifiScanRecord() {
    }

    public WifiScan toWifiScan() {
        // A record read from JSON without ap_measures has a null list; replacing it with an empty
        // one here means the scan built below always gets a collection.
        if (apMeasures == null) apMeasures = new ArrayList<>();
        Collection<NetworkScanResult> coll = new ArrayList<>();
        for (WifiAccessPoint accessPoint : apMeasures) {
            coll.add(accessPoint.toModel());
        }

        return new WifiScan.Builder()
                .setNetworkScanResults(coll)
                .setTimestamp(timestamp)
                .setFiveGHzBandSupported(fiveGhzBandSupported)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject json) {
        WifiScanRecordJson.fillFromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException {
        return WifiScanRecordJson.toJson(this);
    }

    public WifiScanRecord(WifiScan wifiScan) {
        this.apMeasures = new ArrayList<>();
        // Null scan results are skipped, so the stored list can be shorter than the scan's.
        for (NetworkScanResult networkScanResult : wifiScan.getNetworkScanResults()) {
            if (networkScanResult != null) apMeasures.add(new WifiAccessPoint(networkScanResult));
        }
        this.timestamp = wifiScan.getTimestamp();
        this.fiveGhzBandSupported= wifiScan.getFiveGHzBandSupported();
    }
}
