/*
 * Mirrors an EventContext as a set of serialisable records. The EventContext constructor wraps
 * each sub-scan that is present in its record type, toScan rebuilds an EventContext from them, and
 * ScanSnapshotJson moves the same fields to and from JSON. fromJsonString chains these steps,
 * going from a JSON string through this record to an EventContext.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanSnapshotRecord implements JsonModel
{
    WifiScanRecord wifiScan;
    LocationRecord gpsScan;
    CellInfoBatch mobileNetworkScan;
    BtScanData btScan;
    EnvironmentState environmentScan;
    ActivityScanRecord activityScan;
    long elapsedTs;
    long fpTs;
    String id;


    public ScanSnapshotRecord()
    {

    }

    /**
     * Runs the empty constructor first so all fields start at their defaults before parseFromJSON
     * fills the keys that are present.
     */
    public ScanSnapshotRecord(JSONObject json)
    {
        this();
        parseFromJSON(json);
    }

    public ScanSnapshotRecord(EventContext eventContext)
    {
        // Each sub-scan is wrapped only when its getter returns non-null. Absent scans stay null
        // and are later skipped by both toJson and toScan.
        wifiScan = eventContext.getWifiScan() != null ? new WifiScanRecord(eventContext.getWifiScan()) : null;
        gpsScan = eventContext.getGpsScan() != null ? new LocationRecord(eventContext.getGpsScan()) : null;
        mobileNetworkScan =
                eventContext.getBluetoothSnapshot() != null ? new CellInfoBatch(eventContext.getBluetoothSnapshot()) : null;
        btScan = eventContext.getBluetoothScan() != null ? new BtScanData(eventContext.getBluetoothScan()) : null;
        environmentScan =
                eventContext.getEnvironmentScan() != null ? new EnvironmentState(eventContext.getEnvironmentScan()) : null;
        activityScan =
                eventContext.getActivityScan() != null ? new ActivityScanRecord(eventContext.getActivityScan()) : null;
        elapsedTs = eventContext.getElapsedTimestamp();
        fpTs = eventContext.getCurrentTimestamp();
        id = eventContext.getId();
    }


    public EventContext toScan()
    {
        // id and both timestamps are always set on the builder. Sub-scans are added only when
        // present, so absent ones keep whatever the builder holds when nothing is set.
        EventContext.Builder builder = new EventContext.Builder()
                .id(id)
                .elapsedTimestamp(elapsedTs)
                .currentTimestamp(fpTs);
        if (wifiScan != null)
        {
            builder.wifiScan(wifiScan.toWifiScan());
        }
        if (gpsScan != null)
        {
            builder.gpsScan(gpsScan.toModel());
        }
        if (mobileNetworkScan != null)
        {
            builder.bluetoothSnapshot(mobileNetworkScan.toModel());
        }
        if (btScan != null)
        {
            builder.bluetoothScan(btScan.toSnapshot());
        }
        if (environmentScan != null)
        {
            builder.environmentScan(environmentScan.toEnvironment());
        }
        if (activityScan != null)
        {
            builder.activityScan(activityScan.toActivitySnapshot());
        }
        return builder.build();
    }


    public static EventContext fromJsonString(final String json) throws JSONException, NetworkException
    {
        // A null string yields null rather than an exception. Text that is not a JSON object makes
        // the JSONObject constructor throw JSONException.
        if (json == null)
        {
            return null;
        }
        return new ScanSnapshotRecord(new JSONObject(json)).toScan();
    }


    @Override
    public void parseFromJSON(JSONObject json)
    {
        ScanSnapshotJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return ScanSnapshotJson.toJson(this);
    }
}
