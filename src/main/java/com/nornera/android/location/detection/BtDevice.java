/*
 * Holds one Bluetooth scan result as plain fields. The constructor copies address, signal
 * strength, name, uuid and major/minor out of a BluetoothScanResult, toDeviceResult rebuilds one
 * through its Builder, and BtDeviceJson does the JSON conversion on the same fields.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

import org.json.JSONObject;

public class BtDevice implements JsonModel
{
    String macAddress;
    /**
     * Primitive, so a device parsed from JSON without "rssi" carries 0, while the boxed major and
     * minor stay null instead.
     */
    int rssi;
    String name;
    String uuid;
    Integer major;
    Integer minor;


    public BtDevice()
    {

    }

    public BtDevice(BluetoothScanResult scanResult)
    {
        macAddress = scanResult.getAddress();
        rssi = scanResult.getRssi();
        name = scanResult.getName();
        uuid = scanResult.getUuid();
        major = scanResult.getMajor();
        minor = scanResult.getMinor();
    }


    public BluetoothScanResult toDeviceResult()
    {
        return new BluetoothScanResult.Builder()
                .withAddress(macAddress)
                .withRssi(rssi)
                .withName(name)
                .withUuid(uuid)
                .withMajor(major)
                .withMinor(minor)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject json)
    {
        BtDeviceJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return BtDeviceJson.toJson(this);
    }
}
