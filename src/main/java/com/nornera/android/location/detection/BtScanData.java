/*
 * Holds one Bluetooth scan as a list of BtDevice entries plus a timestamp, converting from and to
 * a BluetoothScan. JSON is delegated to BtScanDataJson, which in turn calls each BtDevice's own
 * JSON methods.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

public class BtScanData implements JsonModel
{
    Collection<BtDevice> devices;
    long timestamp;


    public BtScanData()
    {

    }

    public BtScanData(BluetoothScan snapshot)
    {
        devices = new ArrayList<>();
        for (BluetoothScanResult scanResult : snapshot.getBluetoothScanResults())
        {
            // Null entries in the snapshot are dropped, so the device list can be shorter than the
            // source list.
            if (scanResult == null)
            {
                continue;
            }
            devices.add(new BtDevice(scanResult));
        }
        timestamp = snapshot.getTimestamp();
    }

    public BluetoothScan toSnapshot()
    {
        // devices is null after the no-arg constructor when the JSON had no bt_results. Replacing
        // it with an empty list yields a scan with zero results and also changes the field itself.
        if (devices == null)
        {
            devices = new ArrayList<>();
        }

        Collection<BluetoothScanResult> results = new ArrayList<>();
        for (BtDevice device : devices)
        {
            results.add(device.toDeviceResult());
        }
        return new BluetoothScan(results, timestamp);
    }


    @Override
    public void parseFromJSON(JSONObject json)
    {
        BtScanDataJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return BtScanDataJson.toJson(this);
    }
}
