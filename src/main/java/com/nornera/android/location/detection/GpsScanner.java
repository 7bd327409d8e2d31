package com.nornera.android.location.detection;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.nornera.android.common.data.BusEvent;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.util.CancelableTimer;
import com.nornera.android.core.util.TimerCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Answers GpsScanRequest events: a passive scan takes the last known fix, an active scan asks the
 * GPS (or, without it, the network) provider for one fix and waits up to the GPS scan timeout.
 */
public class GpsScanner extends BaseLocationService
{
    private final PlatformLocationService locationService;
    private final LocationPermissions permissions;
    private final LocationComponentsProvider configProvider;

    Set<ServiceLocationListener<GpsScanEvent>> pendingListeners = new HashSet<>();
    private CancelableTimer scanTimeout;
    private LocationListener fixListener;

    ServiceLocationListener<GpsScanRequest> requestListener;

    public GpsScanner(Context context, EventBus eventBus, PlatformLocationService locationService,
                      LocationPermissions permissions, LocationComponentsProvider configProvider)
    {
        super(eventBus);
        AppContext.setContext(context);
        this.locationService = locationService;
        this.permissions = permissions;
        this.configProvider = configProvider;
        requestListener = new ServiceLocationListener<>(new ServiceEventListener(this)
        {
            @Override
            public void onResult(BusEvent event)
            {
                GpsScanRequest request = (GpsScanRequest) event;
                if (request.getScanMode() == 1)
                {
                    requestActiveScan(request.getListener());
                }
                else
                {
                    deliverLastKnown(request.getListener());
                }
            }
        });
    }

    @Override
    public void cancel()
    {
        super.cancel();
        dispatcher.subscribe(GpsScanRequest.class, requestListener);
    }

    @Override
    public void reset()
    {
    }

    @Override
    public void onStop()
    {
        dispatcher.unsubscribe(GpsScanRequest.class, requestListener);
        stopScan();
        pendingListeners.clear();
        unregister();
    }

    @Override
    public void onRelease()
    {
        stopScan();
    }

    private long getTimeout()
    {
        ScanConfig scanConfig = configProvider.getScanConfig();
        return scanConfig != null ? scanConfig.getGpsScanTimeout() : ScanConfig.DEFAULT_GPS_SCAN_TIMEOUT;
    }

    private void deliverLastKnown(ServiceLocationListener<GpsScanEvent> listener)
    {
        Location location = locationService.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null)
        {
            location = locationService.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null)
        {
            dispatch(toScanEvent(location, false), Collections.singletonList(listener));
        }
        else
        {
            dispatch(ServiceError.serviceUnavailable(ServiceError.GPS), Collections.singletonList(listener));
        }
    }

    /**
     * Listeners asking while a scan runs share its fix.
     */
    private void requestActiveScan(ServiceLocationListener<GpsScanEvent> listener)
    {
        boolean scanning = !pendingListeners.isEmpty();
        pendingListeners.add(listener);
        if (scanning)
        {
            return;
        }
        fixListener = new LocationListener()
        {
            @Override
            public void onLocationChanged(final Location location)
            {
                runOnService(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        deliver(toScanEvent(location, true), null);
                    }
                });
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras)
            {
            }

            @Override
            public void onProviderEnabled(String provider)
            {
            }

            @Override
            public void onProviderDisabled(String provider)
            {
            }
        };
        Looper looper = dispatcher.get(getServiceName()).getLooper();
        if (!locationService.requestSingleUpdate(LocationManager.GPS_PROVIDER, fixListener, looper)
                && !locationService.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, fixListener, looper))
        {
            deliver(null, ServiceError.serviceUnavailable(ServiceError.GPS));
            return;
        }
        scanTimeout = new CancelableTimer(dispatcher.get(getServiceName()), new TimerCallback()
        {
            @Override
            public void onTimeout()
            {
                deliver(null, ServiceError.timeout(ServiceError.GPS));
            }
        });
        scanTimeout.start(getTimeout());
    }

    private GpsScanEvent toScanEvent(Location location, boolean activeScan)
    {
        return new GpsScanEvent.GpsScanEventBuilder()
                .setGpsFix(GpsFix.fromLocation(location))
                .setActiveScan(activeScan)
                .setMockedLocation(permissions.isMockLocation(location))
                .build();
    }

    private void deliver(GpsScanEvent event, ServiceError error)
    {
        stopScan();
        Collection<ServiceLocationListener<GpsScanEvent>> listeners = new HashSet<>(pendingListeners);
        pendingListeners.clear();
        if (event != null)
        {
            dispatch(event, listeners);
        }
        else
        {
            dispatch(error, listeners);
        }
    }

    private void stopScan()
    {
        if (scanTimeout != null)
        {
            scanTimeout.cancel();
            scanTimeout = null;
        }
        if (fixListener != null)
        {
            locationService.removeUpdates(fixListener);
            fixListener = null;
        }
    }
}
