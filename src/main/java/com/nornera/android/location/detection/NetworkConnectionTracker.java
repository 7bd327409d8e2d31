/*
 * Watches the device's connectivity and cell towers and publishes what it finds on the event bus.
 * A ConnectivityMonitor listener is registered in reset and removed in onStop or onRelease; each
 * callback goes to onNetworkChanged, which turns the current NetworkData into a
 * NetworkConnectionEvent. updateEvent stamps and dispatches that event only when its fields differ
 * from currentEvent, the last one sent. Cell towers are read from TelephonyManager and published
 * as a MobileNetworkScanEvent at start and at stop. They are also sent on demand in reply to
 * MobileNetworkScanRequest events, whose listener is subscribed in cancel and unsubscribed in
 * onStop.
 */
package com.nornera.android.location.detection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import com.nornera.android.common.data.BusEvent;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.core.profile.Device;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class NetworkConnectionTracker extends BaseLocationService
{


    private static final String LOG_TAG = Logger.getTag(NetworkConnectionTracker.class);

    /**
     * Supplies the connected Wi-Fi's SSID and link speed for Wi-Fi events.
     */
    private DeviceStateProvider carrierProvider;

    /**
     * Forwards every connectivity callback to onNetworkChanged; the same instance must be passed
     * to both addListener and removeListener.
     */
    ConnectivityListener connectionListener;

    private ConnectivityMonitor networkStateProvider;

    /**
     * Its isLocationEnabled result is one of the conditions for reading cell info.
     */
    private PlatformLocationService telephonyCapabilities;
    /**
     * Its isGranted result gates cell info reads through isConnectivityEnabled.
     */
    private LocationPermissions connectivityChecker;

    /**
     * Clock used to timestamp published events.
     */
    private TimeSource clock;

    /**
     * ServiceLocationListener for cell info scan requests
     */
    ServiceLocationListener<MobileNetworkScanRequest> eventDispatcher;

    /**
     * Last published connection event
     */
    NetworkConnectionEvent currentEvent;

    /**
     * Holds the outcome of one cell info read: buildConnectionResult sets exactly one of the two
     * fields and leaves the other null.
     */
    class ConnectionResult
    {
        private MobileNetworkScanEvent cellInfos;
        private ServiceError error;

        ConnectionResult(MobileNetworkScanEvent cellInfos, ServiceError error)
        {
            this.cellInfos = cellInfos;
            this.error = error;
        }

        MobileNetworkScanEvent getCellInfos()
        {
            return cellInfos;
        }

        ServiceError getError()
        {
            return error;
        }
    }


    /**
     * Each component is taken from the builder as is and nothing gets a default. A component left
     * unset stays null and fails where it is first used, for example clock in updateEvent or
     * networkStateProvider in reset.
     */
    NetworkConnectionTracker(NetworkConnectionTrackerBuilder builder)
    {
        super(builder.eventBus);

        // Sets the shared context before anything here reads it through AppContext.get().
        AppContext.setContext(builder.context);

        carrierProvider = builder.carrierProvider;
        networkStateProvider = builder.networkStateProvider;
        telephonyCapabilities = builder.telephonyCapabilities;

        connectivityChecker = builder.connectivityChecker;
        clock = builder.clock;

        connectionListener = new ConnectivityListener()
        {
            @Override
            public void onConnectivityChanged(boolean connectionEstablished)
            {
                onNetworkChanged(connectionEstablished);
            }
        };
        // Answers scan requests arriving on the bus: onResult casts the event to
        // MobileNetworkScanRequest and replies only to the listener that request carries.
        eventDispatcher = new ServiceLocationListener<>(
                new ServiceEventListener(this)
                {
                    public void onScan(MobileNetworkScanRequest request)
                    {
                        fetchCellInfo(request.getListener());
                    }

                    @Override
                    public void onResult(BusEvent request)
                    {
                        onScan((MobileNetworkScanRequest) request);
                    }
                });
    }


    /**
     * Builds the event sent when connectivity is lost, without querying the system. The type stays
     * that of the last published event, or 1 if there is none. The state is 7 if a last event
     * exists with a type other than 1, and 5 otherwise. For example, after a connected Wi-Fi event
     * (type 2) the result is type 2, state 7; with no previous event it is type 1, state 5.
     */
    private NetworkConnectionEvent buildCurrentEvent()
    {

        int connectionType = currentEvent != null ?
                (currentEvent.getConnectionType() == 1 ?
                        1 :
                        currentEvent.getConnectionType()) :
                1;
        int connectionState = currentEvent != null && (connectionType
                != 1) ?
                7 :
                5;

        return NetworkConnectionEvent.of(connectionType, connectionState);
    }

    private ConnectionResult buildConnectionResult()
    {
        // If the SDK check, the permission or the location setting fails, a serviceUnavailable
        // error is returned without touching the telephony service.
        if (isCellInfoSupported())
        {
            Collection<MobileNetworkInfo> cellInfos = isCompleted();
            // A null collection means the telephony service or its cell list was unavailable. An
            // empty collection still counts as a result and yields an event with no cells.
            if (cellInfos != null)
            {
                return new ConnectionResult(
                        new MobileNetworkScanEvent(cellInfos, clock.getCurrentTimeMillis()),
                        null);
            }
            else
            { // no cell information available
                return new ConnectionResult(null, ServiceError.systemServiceError(ServiceError.MOBILE_NETWORK));
            }
        }
        else
        { // not supported/allowed
            return new ConnectionResult(null, ServiceError.serviceUnavailable(ServiceError.MOBILE_NETWORK));
        }
    }

    private boolean isConnectivityEnabled()
    {
        return connectivityChecker.isGranted();
    }


    @SuppressLint("ObsoleteSdkInt")
    private boolean isCellInfoSupported()
    {
        // TelephonyManager.getAllCellInfo arrived in API 17 (JELLY_BEAN_MR1); because of
        // short-circuiting, the permission and location checks run only when this passes.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && isConnectivityEnabled() && telephonyCapabilities.isLocationEnabled();
    }


    /**
     * Start-up order: listen for connectivity changes on the handler tied to this service's name,
     * publish a cell snapshot if one can be read, then publish the current connection. A null
     * NetworkData becomes the default type-1/state-5 event. Because currentEvent is null after
     * onStop, that first event is always dispatched.
     */
    @Override
    public void reset()
    {
        // register provider updates
        networkStateProvider
                .addListener(connectionListener,
                        dispatcher.get(getServiceName()).getHandler());
        // update cell infos and connection info when starting the tracker
        publishCellInfos(buildConnectionResult().getCellInfos());
        updateEvent(toConnectionEvent(networkStateProvider.getNetworkInfo()));
    }

    /**
     * Sends a final cell snapshot and clears currentEvent, so the next start publishes its
     * connection event even if nothing changed in between. The scan listener is unsubscribed here,
     * matching the subscribe in cancel.
     */
    @Override
    public void onStop()
    {
        // publish latest cell info snapshot
        publishCellInfos(buildConnectionResult().getCellInfos());
        // unregister provider updates
        networkStateProvider.removeListener(connectionListener);
        dispatcher.unsubscribe(MobileNetworkScanRequest.class, eventDispatcher);
        currentEvent = null;
        unregister();
    }

    /**
     * Only detaches the connectivity listener; the scan listener subscription and currentEvent are
     * left as they are.
     */
    @Override
    public void onRelease()
    {
        // unregister provider updates
        networkStateProvider.removeListener(connectionListener);
    }

    /**
     * Reads all visible cells and converts GSM, LTE and WCDMA entries to MobileNetworkInfo; other
     * cell types and entries whose isValid is false are skipped. Returns null if the telephony
     * service or its cell list is unavailable. The HashSet drops entries that are equal under
     * MobileNetworkInfo's equals and hashCode.
     */
    @SuppressLint({"NewApi", "MissingPermission"})
    protected Collection<MobileNetworkInfo> isCompleted()
    {
        TelephonyManager tm = (TelephonyManager) AppContext.get()
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (tm == null)
        {
            return null;
        }

        List<CellInfo> cellInfos = tm.getAllCellInfo();

        if (cellInfos == null)
        {
            return null;
        }

        HashSet<MobileNetworkInfo> result = new HashSet<>();

        for (CellInfo cell : cellInfos)
        {
            MobileNetworkInfo info = null;

            if (cell instanceof CellInfoGsm)
            {
                info = new MobileNetworkInfo((CellInfoGsm) cell);

            }
            else if (cell instanceof CellInfoLte)
            {
                info = new MobileNetworkInfo((CellInfoLte) cell);

            }
            else if (cell instanceof CellInfoWcdma)
            {
                info = new MobileNetworkInfo((CellInfoWcdma) cell);
            }

            if (info != null && info.isValid())
            {
                result.add(info);
            }
        }

        return result;
    }

    /**
     * Runs the base cancel first, then subscribes the scan listener so MobileNetworkScanRequest
     * events reach fetchCellInfo; onStop undoes the subscription.
     */
    @Override
    public void cancel()
    {
        super.cancel();
        dispatcher.subscribe(MobileNetworkScanRequest.class, eventDispatcher);
    }

    /**
     * Maps NetworkData to an event by its type code. Type 2 gets Wi-Fi details, type 3 gets mobile
     * details, any other code keeps only type and state, and null gives the default event. The
     * result is never null.
     */
    NetworkConnectionEvent toConnectionEvent(NetworkData networkData)
    {
        NetworkConnectionEvent event;
        if (networkData == null)
        {
            event = new NetworkConnectionEvent();

        }
        else if (networkData.getConnectionType() == 2)
        {

            final String ssid;
            final int linkspeed;
            // When no connected Wi-Fi info is available, the event gets a null SSID and link speed
            // 0, which toMap then omits.
            WifiConnectionInfo carrierInfo = carrierProvider.getConnectedInfo();
            if (carrierInfo != null)
            {
                ssid = carrierInfo.getSsid();
                linkspeed = carrierInfo.getLinkSpeed();
            }
            else
            {
                ssid = null;
                linkspeed = 0;
            }

            event = NetworkConnectionEvent
                    .ofWifi(networkData.getConnectionState(), ssid, linkspeed);

        }
        else if (networkData.getConnectionType() == 3)
        {

            TelephonyManager telephonyManager = (TelephonyManager) AppContext.get()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String subtypeName = networkData.getSubtypeName();
            // Carrier names come from the system telephony service, while the subtype name comes
            // from the NetworkData itself.
            List<String> networkOperators = Device.getNetworkCarrierName(telephonyManager);

            event = NetworkConnectionEvent
                    .ofMobile(networkData.getConnectionState(), subtypeName, networkOperators);

        }
        else
        {
            event = NetworkConnectionEvent.of(networkData.getConnectionType(),
                    networkData.getConnectionState());
        }
        return event;
    }

    /**
     * Publishes only real changes. An event whose fields match currentEvent, timestamp aside, is
     * dropped without being stamped. A changed event is stamped, stored as currentEvent before
     * dispatch, and then sent.
     */
    private void updateEvent(NetworkConnectionEvent potentialEvent)
    {
        if (potentialEvent != null && !potentialEvent.matchesFields(currentEvent))
        {
            potentialEvent.setTimestamp(clock.getCurrentTimeMillis());

            this.currentEvent = potentialEvent;

            dispatch((BusEvent) potentialEvent);

        }
    }

    /**
     * A null snapshot, from an error or an unsupported case, is not published here; errors go only
     * to scan requesters through fetchCellInfo.
     */
    private void publishCellInfos(MobileNetworkScanEvent info)
    {
        if (info != null)
        {
            dispatch((BusEvent) info);
        }
    }

    /**
     * The work is handed to runIfRunning rather than done in the callback itself. On a lost
     * connection the event is derived from the last one by buildCurrentEvent. On a new connection
     * the monitor is asked for its NetworkData, and if that is null nothing is published.
     */
    private void onNetworkChanged(final boolean connectionEstablished)
    {
        runIfRunning(new Runnable()
        {
            @Override
            public void run()
            {
                NetworkConnectionEvent event;
                if (!connectionEstablished)
                {
                    event = buildCurrentEvent();
                }
                else
                {
                    NetworkData info = networkStateProvider.getNetworkInfo();
                    if (info != null)
                    {
                        event = toConnectionEvent(info);
                    }
                    else
                    {
                        event = null;
                    }
                }

                if (event != null)
                {
                    updateEvent(event);
                }

            }
        });
    }

    /**
     * Replies to the one requester only: with the cell snapshot when one was read, and otherwise
     * with the ServiceError from buildConnectionResult.
     */
    private void fetchCellInfo(ServiceLocationListener<MobileNetworkScanEvent> listener)
    {
        ConnectionResult connectionResult = buildConnectionResult();
        if (connectionResult.getCellInfos() != null)
        {
            dispatch(connectionResult.getCellInfos(), Collections.singletonList(listener));
        }
        else
        {
            dispatch(connectionResult.getError(), Collections.singletonList(listener));
        }
    }

    /**
     * Builder for {@link NetworkConnectionTracker} instances
     */
    public static class NetworkConnectionTrackerBuilder
    {
        private Context context;
        private EventBus eventBus;
        private TimeSource clock;
        private DeviceStateProvider carrierProvider;
        private PlatformLocationService telephonyCapabilities;
        private ConnectivityMonitor networkStateProvider;
        private LocationPermissions connectivityChecker;

        /**
         * Context and event bus are required here; every other component is set through a setter
         * and has no default.
         */
        public NetworkConnectionTrackerBuilder(Context context,
                                               EventBus eventBus)
        {
            this.context = context;
            this.eventBus = eventBus;
        }

        public NetworkConnectionTrackerBuilder setClock(TimeSource clock)
        {
            this.clock = clock;
            return this;
        }

        public NetworkConnectionTrackerBuilder setCarrierProvider(DeviceStateProvider carrierProvider)
        {
            this.carrierProvider = carrierProvider;
            return this;
        }

        public NetworkConnectionTrackerBuilder setTelephonyCapabilities(PlatformLocationService telephonyCapabilities)
        {
            this.telephonyCapabilities = telephonyCapabilities;
            return this;
        }

        public NetworkConnectionTrackerBuilder setNetworkStateProvider(ConnectivityMonitor networkStateProvider)
        {
            this.networkStateProvider = networkStateProvider;
            return this;
        }

        public NetworkConnectionTrackerBuilder setConnectivityChecker(LocationPermissions connectivityChecker)
        {
            this.connectivityChecker = connectivityChecker;
            return this;
        }

        public NetworkConnectionTracker build()
        {
            return new NetworkConnectionTracker(this);
        }
    }
}
