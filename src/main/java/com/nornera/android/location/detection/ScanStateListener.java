package com.nornera.android.location.detection;

/**
 * Listener of a GPS scan: a result goes to handleResult and an error to handleError.
 */
public abstract class ScanStateListener extends WeakCallback<GpsScanEvent>
{
    public ScanStateListener(BaseLocationService owner)
    {
        super(owner);
    }

    @Override
    public void onResult(GpsScanEvent event)
    {
        handleResult(event);
    }

    @Override
    public void onError(ServiceError error)
    {
        handleError(error);
    }

    public abstract void handleResult(GpsScanEvent event);

    public abstract void handleError(ServiceError error);
}
