package com.nornera.android.location.detection;

/**
 * Listener of a Wi-Fi scan: a result goes to handleResult and an error to handleError.
 */
public abstract class WifiScanListener extends WeakCallback<WifiScanEvent>
{
    public WifiScanListener(BaseLocationService owner)
    {
        super(owner);
    }

    @Override
    public void onResult(WifiScanEvent event)
    {
        handleResult(event);
    }

    @Override
    public void onError(ServiceError error)
    {
        handleError(error);
    }

    public abstract void handleResult(WifiScanEvent event);

    public abstract void handleError(ServiceError error);
}
