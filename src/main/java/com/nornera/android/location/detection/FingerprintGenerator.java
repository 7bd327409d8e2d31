package com.nornera.android.location.detection;

import android.content.Context;

import com.nornera.android.common.data.BusEvent;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.private_.TimeSource;

import java.util.Collections;

/**
 * Answers a StateUpdate with a fingerprint: it asks for a Wi-Fi scan, a mobile network scan and a
 * GPS fix (active when the request says so, otherwise the last known one) and replies with the
 * request's context filled with the scans that succeeded. With no scan at all the reply is an
 * error.
 */
public class FingerprintGenerator extends BaseLocationService
{
    private final TimeSource clock;

    ServiceLocationListener<StateUpdate> requestListener;

    public FingerprintGenerator(Context context, EventBus eventBus, TimeSource clock)
    {
        super(eventBus);
        AppContext.setContext(context);
        this.clock = clock;
        requestListener = new ServiceLocationListener<>(new ServiceEventListener(this)
        {
            @Override
            public void onResult(BusEvent event)
            {
                new PendingFingerprint((StateUpdate) event).start();
            }
        });
    }

    @Override
    public void cancel()
    {
        super.cancel();
        dispatcher.subscribe(StateUpdate.class, requestListener);
    }

    @Override
    public void reset()
    {
    }

    @Override
    public void onStop()
    {
        dispatcher.unsubscribe(StateUpdate.class, requestListener);
        unregister();
    }

    @Override
    public void onRelease()
    {
    }

    /**
     * Collects the three answers of one request; every callback runs on this service's thread.
     */
    class PendingFingerprint
    {
        private final StateUpdate request;
        private int pendingScans = 3;
        private WifiScan wifiScan;
        private BluetoothSnapshot mobileNetworkScan;
        private FixHolder gpsScan;

        PendingFingerprint(StateUpdate request)
        {
            this.request = request;
        }

        void start()
        {
            dispatch(new WifiScanRequest(new ServiceLocationListener<>(new WifiScanListener(FingerprintGenerator.this)
            {
                @Override
                public void handleResult(WifiScanEvent event)
                {
                    wifiScan = new WifiScan.Builder()
                            .setNetworkScanResults(event.getScanResults())
                            .setTimestamp(event.getTimestamp())
                            .setFiveGHzBandSupported(event.getFiveGHzBandSupported())
                            .build();
                    onScanFinished();
                }

                @Override
                public void handleError(ServiceError error)
                {
                    onScanFinished();
                }
            })));
            dispatch(MobileNetworkScanRequest.of(new ServiceLocationListener<>(new ServiceEventListener<MobileNetworkScanEvent>(FingerprintGenerator.this)
            {
                @Override
                public void onResult(MobileNetworkScanEvent event)
                {
                    mobileNetworkScan = new BluetoothSnapshot(event.getMobileNetworkInfo(), event.getTimestamp());
                    onScanFinished();
                }

                @Override
                public void onError(ServiceError error)
                {
                    onScanFinished();
                }
            })));
            ServiceLocationListener<GpsScanEvent> gpsListener = new ServiceLocationListener<>(new ScanStateListener(FingerprintGenerator.this)
            {
                @Override
                public void handleResult(GpsScanEvent event)
                {
                    if (event.getGpsFix() != null)
                    {
                        gpsScan = new FixHolder.Builder()
                                .gpsFix(event.getGpsFix())
                                .fromMockProvider(event.isMockedLocation())
                                .build();
                    }
                    onScanFinished();
                }

                @Override
                public void handleError(ServiceError error)
                {
                    onScanFinished();
                }
            });
            dispatch(request.isGpsActive() ? GpsScanRequest.ofActiveScan(gpsListener) : GpsScanRequest.ofPassiveScan(gpsListener));
        }

        private void onScanFinished()
        {
            if (--pendingScans > 0)
            {
                return;
            }
            if (wifiScan == null && mobileNetworkScan == null && gpsScan == null)
            {
                dispatch(ServiceError.serviceUnavailable(ServiceError.FINGERPRINT), Collections.singletonList(request.getListener()));
                return;
            }
            EventContext.Builder context = request.getEventContext() != null
                    ? request.getEventContext().toBuilder() : new EventContext.Builder();
            EventContext fingerprint = context
                    .wifiScan(wifiScan)
                    .bluetoothSnapshot(mobileNetworkScan)
                    .gpsScan(gpsScan)
                    .currentTimestamp(clock.getCurrentTimeMillis())
                    .elapsedTimestamp(clock.getElapsedRealtime())
                    .build();
            dispatch(new StateRequest(fingerprint), Collections.singletonList(request.getListener()));
        }
    }
}
