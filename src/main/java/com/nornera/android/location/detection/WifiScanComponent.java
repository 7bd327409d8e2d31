/*
 * Runs Wi-Fi scans for listeners that ask through WifiScanRequest events on the bus. A request is
 * answered from a recent cached event, joins a wait already under way, or starts a wait guarded by
 * a timeout timer. The system's scan-results and Wi-Fi-state broadcasts reach ScanResultReceiver,
 * which calls performScan to send a WifiScanEvent or an error to every pending listener and then
 * clears them. cancel subscribes the request listener and primes cachedScanEvent, reset registers
 * the receiver and replays that event, and onStop undoes both.
 */
package com.nornera.android.location.detection;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.nornera.android.common.data.BusEvent;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.core.util.CancelableTimer;
import com.nornera.android.core.util.TimerCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class WifiScanComponent extends BaseLocationService
{
    public static final String LOG_TAG = Logger.getTag(WifiScanComponent.class);

    /**
     * cancel does not build the cached event from scan results whose newest timestamp is this old
     * or older. Sixty minutes is 3,600,000 ms.
     */
    private static long CACHE_VALIDITY_MS = TimeUnit.MINUTES.toMillis(60);
    /**
     * A cached event at most this old (2,000 ms) is handed straight to a new request instead of
     * waiting for a scan. Subclasses can change it through getScanDelayMs.
     */
    private static long SCAN_DELAY_MS = TimeUnit.SECONDS.toMillis(2);

    private LocationComponentsProvider networkStateProvider;
    private TimeSource timeProvider;
    private DeviceStateProvider scanProvider;

    ServiceLocationListener<WifiScanRequest> scanListener;
    WifiScanCache scanResultCache;
    ScanResultReceiver scanReceiver;
    /**
     * True from the moment requestScan starts waiting until performScan or deliverStatus runs.
     * While it is true, new requests just join pendingListeners.
     */
    boolean scanInProgress;
    /**
     * A set, so a listener that asks twice during one wait gets one result. Each dispatch sends a
     * copy of the set and then clears it.
     */
    Set<ServiceLocationListener<WifiScanEvent>> pendingListeners;
    boolean receiverRegistered;
    WifiScanEvent cachedScanEvent;
    private CancelableTimer scanTimeout;



    WifiScanComponent(ScannerBuilder builder)
    {
        super(builder.eventBus);
        // Stores the context through AppContext; receiver registration and removal below use
        // AppContext.get().
        AppContext.setContext(builder.context);
        scanReceiver = new ScanResultReceiver();
        pendingListeners = new HashSet<>();
        scanInProgress = false;

        networkStateProvider = builder.networkProvider;
        timeProvider = builder.timeProvider;
        scanProvider = builder.scanProvider;
        // The event is cast to WifiScanRequest, so only that event type may reach this listener.
        scanListener = new ServiceLocationListener<WifiScanRequest>(new ServiceEventListener(this)
        {
            public void onScanRequest(WifiScanRequest request)
            {
                WifiScanComponent.this.requestScan(request.getListenerAttributes());
            }

            @Override
            public void onResult(BusEvent event)
            {
                onScanRequest((WifiScanRequest) event);
            }
        });
        scanResultCache = new WifiScanCache();
    }

    class ScanResultReceiver extends BroadcastReceiver
    {
        public ScanResultReceiver()
        {
        }

        @Override
        public void onReceive(Context context, final Intent intent)
        {
            runIfRunning(new Runnable()
            {
                @Override
                public void run()
                {
                    // A Wi-Fi state broadcast triggers performScan only when the new state is
                    // disabled; a missing value reads as disabling and is ignored. Any other
                    // broadcast, such as scan results being available, always triggers it.
                    if (intent.hasExtra(WifiManager.EXTRA_WIFI_STATE))
                    {
                        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                                                       WifiManager.WIFI_STATE_DISABLING);

                        if (state == WifiManager.WIFI_STATE_DISABLED)
                        {
                            performScan();
                        }
                    }
                    else
                    {
                        performScan();
                    }
                }
            });
        }
    }

    /**
     * Turns the latest system scan into an outcome for every pending listener. If the results
     * equal the previous ones, listeners get a policy error. If neither scan results nor a
     * connected network can be delivered, they get service-unavailable. Otherwise they get a fresh
     * WifiScanEvent, which is also cached.
     */
    private void performScan()
    {
        // Cleared first, so the timeout callback, which checks this flag, does nothing if it fires
        // late, and the next request starts a fresh wait.
        scanInProgress = false;

        if (scanTimeout != null)
        {
            scanTimeout.cancel();
        }

        List<ScanResult> scanResults = scanProvider.getScanResults();

        // Checked before anything else, so a repeat of the last cached scan is not sent again and
        // the cache is left as is. Two null result lists also count as a repeat.
        boolean duplicate = scanResultCache.matchesCache(scanResults);

        if (duplicate)
        {
            dispatch(ServiceError.systemPolicyError(ServiceError.WIFI),
                     new HashSet<>(pendingListeners));

            pendingListeners.clear();
            return;
        }

        WifiConnectionInfo connectionInfo = scanProvider.getConnectedInfo();
        Boolean fiveGHzBandSupported = scanProvider.getFiveGHzBandSupported();

        boolean scanResultsAvailable = scanProvider.isScanResultsAvailable();

        List<NetworkScanResult> scannedNetworks = null;
        boolean deliverScanResults = false;
        boolean deliverConnectedNetwork = false;

        if (scanResults != null)
        {
            scannedNetworks = toScanResults(scanResults);
        }

        // Scan results are used when the system reports them available and the list exists. The
        // connected network is the fallback only when results are not available at all, so
        // available-but-null results fall through to the error.
        if (scanResultsAvailable && scannedNetworks != null)
        {
            deliverScanResults = true;
        }
        else if (!scanResultsAvailable)
        {
            if (isConnected() && connectionInfo != null)
            {
                deliverConnectedNetwork = true;
            }
        }

        if (!deliverScanResults && !deliverConnectedNetwork)
        {
            dispatch(ServiceError.serviceUnavailable(ServiceError.WIFI),
                     new HashSet<>(pendingListeners));

            pendingListeners.clear();
            return;
        }

        // Updated only on success, so an error leaves the previous scan as the baseline for
        // comparison.
        scanResultCache.updateCache(scanResults);

        // When only the connected network is sent, scannedNetworks may be null or lack timestamps;
        // the result is then null and the current time is used instead.
        Long timestamp = getLatestTimestamp(scannedNetworks);

        Collection<NetworkScanResult> toDeliver = scannedNetworks;

        if (!deliverScanResults)
        {
            toDeliver = toAccessPoints(connectionInfo);
        }

        // Kept in cachedScanEvent so that requests within getScanDelayMs reuse it and reset can
        // replay it.
        cachedScanEvent = new WifiScanEvent.WifiScanEventBuilder()
                .setScanResults(toDeliver)
                .setConnectedInfo(connectionInfo)
                .setTimestamp(timestamp != null ? timestamp : timeProvider.getCurrentTimeMillis())
                .setFiveGHzBandSupported(fiveGHzBandSupported).build();

        dispatch(cachedScanEvent, new HashSet<>(pendingListeners));

        pendingListeners.clear();
    }


    private void unregisterScanReceiver()
    {
        if (receiverRegistered)
        {
            AppContext.get().unregisterReceiver(scanReceiver);
            receiverRegistered = false;
        }
    }

    private boolean isConnected()
    {
        ScanConfig restrictions = networkStateProvider.getScanConfig();
        // Returns whether the scan config enables Wi-Fi location; with no config the answer is
        // false.
        return restrictions != null ? restrictions.isWifiLocationEnabled() : false;
    }

    @Override
    public void cancel()
    {
        super.cancel();
        // The subscription is made here, so requests reach requestScan only after cancel has run;
        // onStop removes it.
        dispatcher.subscribe(WifiScanRequest.class, scanListener);

        if (scanProvider.isWifiEnabled())
        {
            WifiConnectionInfo connectionInfo = scanProvider.getConnectedInfo();
            Boolean fiveGHzBandSupported = scanProvider.getFiveGHzBandSupported();
            List<ScanResult> scanResults = scanProvider.getScanResults();

            // Same cache check as performScan, but here a repeat just leaves cachedScanEvent
            // unchanged and nothing is dispatched.
            boolean duplicate = scanResultCache.matchesCache(scanResults);

            if (!duplicate)
            {
                if (scanProvider.isScanResultsAvailable())
                {
                    scanResultCache.updateCache(scanResults);
                    List<NetworkScanResult> scannedNetworks = toScanResults(scanResults);
                    Long timestamp = getLatestTimestamp(scannedNetworks);

                    // Unlike performScan, this path needs a connected network and a newest result
                    // younger than CACHE_VALIDITY_MS. For example, if the newest result is 61
                    // minutes old, nothing is cached, although the scan cache was already updated
                    // above.
                    if (scannedNetworks != null && connectionInfo != null && isCacheValid(timestamp))
                    {
                        cachedScanEvent = new WifiScanEvent.WifiScanEventBuilder()
                                .setScanResults(scannedNetworks)
                                .setConnectedInfo(connectionInfo)
                                .setTimestamp(timestamp)
                                .setFiveGHzBandSupported(fiveGHzBandSupported).build();
                    }
                }
                else if (isConnected() && connectionInfo != null)
                {
                    cachedScanEvent = new WifiScanEvent.WifiScanEventBuilder()
                            .setScanResults(toAccessPoints(connectionInfo))
                            .setConnectedInfo(connectionInfo)
                            .setTimestamp(timeProvider.getCurrentTimeMillis())
                            .setFiveGHzBandSupported(fiveGHzBandSupported).build();
                }
            }
        }
    }

    @Override
    public void reset()
    {

        if (scanProvider.isWifiEnabled())
        {
            // isCompleted registers the broadcast receiver; this is skipped when Wi-Fi is off.
            isCompleted();
        }

        if (cachedScanEvent != null)
        {
            // Replays the cached event, if any, through dispatch without a listener set.
            dispatch(cachedScanEvent);
        }
    }

    @Override
    public void onStop()
    {
        // Listeners are cleared and the timer cancelled first, so a late timeout finds nobody to
        // report to. The receiver and subscription are then removed and the cached event is
        // dropped.
        pendingListeners.clear();

        if (scanTimeout != null)
        {
            scanTimeout.cancel();
        }

        if (receiverRegistered)
        {
            unregisterScanReceiver();
        }

        dispatcher.unsubscribe(WifiScanRequest.class, scanListener);

        scanInProgress = false;
        cachedScanEvent = null;
        unregister();
    }

    @Override
    public void onRelease()
    {
        if (receiverRegistered)
        {
            unregisterScanReceiver();
        }
    }


    /**
     * Registers for both scan-results and Wi-Fi-state broadcasts on the handler of
     * dispatcher.get(getServiceName()), the same entry the timeout timer uses. receiverRegistered
     * lets unregisterScanReceiver skip when nothing is registered.
     */
    protected void isCompleted()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        AppContext.get().registerReceiver(scanReceiver,
                                                 filter,
                                                 null,
                                                 dispatcher.get(getServiceName()).getHandler());
        receiverRegistered = true;
    }

    protected long getScanDelayMs()
    {
        return SCAN_DELAY_MS;
    }

    protected long getSearchTimeoutMs()
    {
        ScanConfig restrictions = networkStateProvider.getScanConfig();
        // Without a scan config, ScanConfig.DEFAULT_WIFI_SCAN_TIMEOUT applies.
        return restrictions != null ? restrictions.getWifiScanTimeout() :
               ScanConfig.DEFAULT_WIFI_SCAN_TIMEOUT;
    }

    private static List<NetworkScanResult> buildScanResults(List<ScanResult> scans,
                                                            WifiConnectionInfo connectionInfo)
    {
        List<NetworkScanResult> scanResults = new ArrayList<>();

        String currentConnection = null;

        if (connectionInfo != null)
        {
            currentConnection = connectionInfo.getBssid();
        }

        for (ScanResult result : scans)
        {
            // A result is marked connected when its BSSID equals the connected network's. With no
            // connection, or a null connected BSSID, none are marked.
            boolean connected = currentConnection != null && currentConnection.equals(result.BSSID);
            scanResults.add(NetworkScanResult.fromScanResult(result, connected));
        }

        return scanResults;
    }

    /**
     * Returns null for a null list, which performScan and cancel treat as having no results.
     */
    List<NetworkScanResult> toScanResults(List<ScanResult> scans)
    {
        List<NetworkScanResult> scanResults = null;

        if (scans != null)
        {
            WifiConnectionInfo connectionInfo = scanProvider.getConnectedInfo();
            scanResults = WifiScanComponent.buildScanResults(scans, connectionInfo);
        }
        return scanResults;
    }

    private void requestScan(ServiceLocationListener<WifiScanEvent> listener)
    {
        long currentTime = timeProvider.getCurrentTimeMillis();

        // Example: an event stamped 10,000 and a request at 11,500 is 1,500 ms old, within 2,000,
        // so it is served at once. A request at 12,500 waits for a scan instead.
        if (cachedScanEvent != null &&
                currentTime - cachedScanEvent.getTimestamp() <= getScanDelayMs())
        {
            dispatch(cachedScanEvent, Collections.singletonList(listener));
        }
        else
        {
            if (!scanInProgress)
            {
                // The listener is added before the availability check so that deliverStatus
                // reports the error to it along with any others.
                pendingListeners.add(listener);

                if (!scanProvider.isScanAvailable())
                {
                    deliverStatus(ServiceError.serviceUnavailable(ServiceError.WIFI));
                    return;
                }

                scanInProgress = true;
                TimerCallback callback = new TimerCallback()
                {
                    @Override
                    public void onTimeout()
                    {
                        runSafely(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Nothing is sent if the wait already ended or onStop cleared the
                                // listeners before the timer fired.
                                if (!scanInProgress || pendingListeners.isEmpty()) return;
                                deliverStatus(ServiceError.timeout(ServiceError.WIFI));
                            }
                        });
                    }
                };
                // A timer is created only for the first request of a wait; later requests join in
                // the else branch below.
                scanTimeout = new CancelableTimer(dispatcher.get(getServiceName()), callback);
                scanTimeout.start(getSearchTimeoutMs());
            }
            else
            {
                pendingListeners.add(listener);
            }
        }
    }

    private void deliverStatus(ServiceError error)
    {
        // Ends the wait, so the callback of a timer that is still running sees scanInProgress
        // false and does nothing.
        scanInProgress = false;
        dispatch(error, new HashSet<>(pendingListeners));
        pendingListeners.clear();
    }

    @TargetApi(17)
    private Long getLatestTimestamp(List<NetworkScanResult> scanResults)
    {
        Long timestamp = null;

        if (scanResults != null && scanResults.size() > 0)
        {
            for (NetworkScanResult scanResult : scanResults)
            {
                if (scanResult.hasTimestamp())
                {
                    // Keeps the largest timestamp among results that have one. For example, 5,000
                    // and 8,000 give 8,000, and no result with a timestamp gives null.
                    timestamp = Math.max(scanResult.getTimestamp(),
                                         timestamp != null ? timestamp : 0);
                }
            }
        }

        return timestamp;
    }

    private boolean isCacheValid(Long networkTime)
    {
        // The age must be strictly below CACHE_VALIDITY_MS, so a result exactly 60 minutes old is
        // not valid, and a null time never is.
        return networkTime != null && CACHE_VALIDITY_MS > timeProvider.getCurrentTimeMillis() -
                networkTime;
    }

    Collection<NetworkScanResult> toAccessPoints(WifiConnectionInfo connection)
    {
        Collection<NetworkScanResult> scanResults = new ArrayList<>();
        // Builds a one-element list for the connected network, marked connected, used when scan
        // results cannot be sent.
        scanResults.add(new NetworkScanResult.Builder()
                                .setBssid(connection.getBssid())
                                .setSsid(connection.getSsid())
                                .setLevel(connection.getLevel())
                                .setFrequency(connection.getFrequency())
                                .setConnected(true).build());
        return scanResults;
    }

    /**
     * Builder for the component. The context and event bus are set in the constructor, and the
     * providers are set with the setters before build().
     */
    public static class ScannerBuilder
    {
        private Context context;
        private EventBus eventBus;
        private TimeSource timeProvider;
        private LocationComponentsProvider networkProvider;
        private DeviceStateProvider scanProvider;

        public ScannerBuilder(Context context, EventBus eventBus)
        {
            this.context = context;
            this.eventBus = eventBus;
        }

        public ScannerBuilder setTimeProvider(TimeSource timeProvider)
        {
            this.timeProvider = timeProvider;
            return this;
        }

        public ScannerBuilder setScanProvider(DeviceStateProvider scanProvider)
        {
            this.scanProvider = scanProvider;
            return this;
        }

        public ScannerBuilder setNetworkProvider(LocationComponentsProvider networkProvider)
        {
            this.networkProvider = networkProvider;
            return this;
        }

        public WifiScanComponent build()
        {
            return new WifiScanComponent(this);
        }
    }
}
