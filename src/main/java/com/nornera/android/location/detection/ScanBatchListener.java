package com.nornera.android.location.detection;

import java.util.Collection;

/**
 * Listener of a Bluetooth scan: the results and their timestamp go to handleScans and an error to
 * handleError.
 */
public abstract class ScanBatchListener extends WeakCallback<ScanSnapshot>
{
    public ScanBatchListener(BaseLocationService owner)
    {
        super(owner);
    }

    @Override
    public void onResult(ScanSnapshot event)
    {
        handleScans(event.getScanResults(), event.getTimestamp());
    }

    @Override
    public void onError(ServiceError error)
    {
        handleError(error);
    }

    public abstract void handleScans(Collection<BluetoothScanResult> scanResults, long timestamp);

    public abstract void handleError(ServiceError error);
}
