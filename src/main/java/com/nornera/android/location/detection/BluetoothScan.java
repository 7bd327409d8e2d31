/*
 * Pairs a collection of Bluetooth scan results with the time of the scan, both fixed at
 * construction. Two scans are equal when their timestamps match and their collections are equal by
 * the collection's own equals, so whether order matters depends on the collection type passed in.
 */
package com.nornera.android.location.detection;

import java.util.Collection;

public class BluetoothScan {

    private Collection<BluetoothScanResult> bluetoothScanResults;

    private long timestamp;

    /**
     * Keeps the given collection reference rather than a copy, so later changes the caller makes
     * to it show through the getter, equals and hashCode.
     */
    public BluetoothScan(Collection<BluetoothScanResult> bluetoothScanResults, long timestamp) {
        this.bluetoothScanResults = bluetoothScanResults;
        this.timestamp = timestamp;
    }

    public Collection<BluetoothScanResult> getBluetoothScanResults() {
        return bluetoothScanResults;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BluetoothScan that = (BluetoothScan) o;

        if (timestamp != that.timestamp) return false;
        return bluetoothScanResults.equals(that.bluetoothScanResults);

    }

    @Override
    public int hashCode() {
        int result = bluetoothScanResults.hashCode();
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BluetoothScan{");
        sb.append("bluetoothScanResults=").append(bluetoothScanResults);
        sb.append(", timestamp=").append(timestamp);
        sb.append('}');
        return sb.toString();
    }
}
