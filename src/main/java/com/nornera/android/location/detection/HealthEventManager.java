/*
 * Keeps a snapshot of SDK health and stores it through HealthEventStore. The snapshot covers
 * permission checks, sensor, consent and toggle state, the device signature, app package data, and
 * the times of the latest error, alarm, localization, visit and scan events. cancel() restores the
 * snapshot from the stored current event and subscribes the listeners built in the constructor;
 * onStop() unsubscribes them and nulls the fields. Scan, visit, error, standby-bucket and
 * localization listeners change one field and save the current snapshot only. reset(), wake-up
 * triggers and permission changes run refreshState(), which re-reads every provider and may
 * publish. A HealthEvent is published only when shouldSaveEvent() accepts it: nothing was
 * published before, it differs from the last one ignoring timestamps, or its time checks pass.
 */
package com.nornera.android.location.detection;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.common.data.ConsentManager;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.common.data.PushNotificationPermissionChanged;
import com.nornera.android.common.data.UncaughtExceptionEvent;
import com.nornera.android.common.data.UserConsent;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.AppPackageInfo;
import com.nornera.android.core.private_.PackageInfoProvider;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.core.LocationInfoProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Collects the SDK health state (permissions, sensors, consent, app information
 * and the timestamps of the latest events) and publishes a {@link HealthEvent}
 * when it changes or when enough time has passed since the last one.
 */

public class HealthEventManager extends BaseLocationService {

    private static final String TAG = Logger.getTag(HealthEventManager.class);

    /**
     * Eight hours in milliseconds (28,800,000); an event that has not changed is published again
     * once the last publish is older than this.
     */
    private static final long MAX_EVENT_INTERVAL = TimeUnit.HOURS.toMillis(8L);

    /**
     * The manifest is checked against this list in getMissingPermissions(). It mixes platform
     * constants with two plain strings, and its order sets the order of the returned list.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.ACTIVITY_RECOGNITION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            "com.google.android.gms.permission.ACTIVITY_RECOGNITION",
            "com.google.android.gms.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Providers injected by the builder. refreshState() reads all seven, so each must be set
     * before reset() runs or before a wake-up or permission event arrives.
     */
    private final PlatformLocationService wifiStateProvider;
    private final DeviceStateProvider deviceStateProvider;
    private final LocationPermissions powerStateProvider;
    private final ConsentManager sensorStateProvider;
    private final PackageInfoProvider networkStateProvider;
    private final LocationToggle locationStateProvider;
    private final LocationInfoProvider locationProvider;

    /**
     * Listeners are created once in the constructor, subscribed in cancel() and unsubscribed in
     * onStop() using these same references.
     */
    ServiceLocationListener<GpsScanEvent> networkEventListener;
    ServiceLocationListener<WifiScanEvent> locationEventListener;
    ServiceLocationListener<ScanSnapshot> geofenceEventListener;
    ServiceLocationListener<UncaughtExceptionEvent> connectivityListener;
    ServiceLocationListener<WakeUpTriggerEvent> wifiScanListener;
    ServiceLocationListener<LocationRefreshEvent> sensorListener;
    ServiceLocationListener<Visit> batteryListener;
    ServiceLocationListener<StandbyBucketEvent> activityListener;
    ServiceLocationListener<PushNotificationPermissionChanged> permissionListener;
    ServiceLocationListener<LocationPermissionChangedEvent> configListener;


    /**
     * Cached health fields, all boxed so that null means not known yet, either before the first
     * refresh or after clearState(). Each maps to one fixed HealthEvent property, as paired in
     * buildHealthEvent() and cancel().
     */
    Long timestamp;
    Long locationTimestamp;
    Long wifiScanTimestamp;
    Long sensorTimestamp;
    Long batteryTimestamp;
    Long geofenceTimestamp;
    Long geofenceWindow;
    Long connectivityTimestamp;

    Boolean locationEnabled;
    Boolean activityEnabled;
    Boolean wifiEnabled;
    Boolean wifiScanEnabled;
    Boolean regularMode;
    Boolean bluetoothEnabled;
    Boolean sensorEnabled;

    Boolean powerSaveEnabled;
    Boolean permissionGranted;
    Boolean backgroundLocationEnabled;

    Long wifiRssi;
    Long wifiFrequency;

    String mode;
    String deviceId;
    String networkId;
    String wifiSsid;
    String networkType;

    List<String> missingPermissions;
    List<String> scannedPermissions;

    UserConsent powerState;

    Integer locationMode;

    /**
     * Holds both the current snapshot (saved on every change) and the last published event with
     * its publish time; created in the constructor from the builder's context.
     */
    HealthEventStore store;

    /**
     * @hide
     * Sets up subscriptions and gathers initial data {@link HealthEvent}.
     *
     */
    @Override
    public void cancel() {
        super.cancel();

        // Restores the cached fields from the stored snapshot so that timestamps and flags outlive
        // the manager. With nothing stored, or an unreadable entry that the store turns into null,
        // the fields stay as they are. The getter-to-field pairing here must mirror the setter
        // pairing in buildHealthEvent(); otherwise restored values would be saved into the wrong
        // HealthEvent properties.
        HealthEvent currentEvent = store.getCurrentHealthEvent();
        if (currentEvent != null) {

            timestamp = currentEvent.getLastErrorTimestamp();
            wifiScanTimestamp = currentEvent.getLastAlarmTimestamp();
            connectivityTimestamp = currentEvent.getLastLocalizationTimestamp();
            sensorTimestamp = currentEvent.getLastVisitTimestamp();
            batteryTimestamp = currentEvent.getLastGpsScanTimestamp();
            geofenceTimestamp = currentEvent.getLastWifiScanTimestamp();
            geofenceWindow = currentEvent.getLastBluetoothScanTimestamp();

            wifiEnabled = currentEvent.getLocationSensorsOk();
            wifiScanEnabled = currentEvent.getWifiSensorsOk();
            locationEnabled = currentEvent.getStaticPermissionsOk();

            backgroundLocationEnabled = currentEvent.getRuntimePermissionsOk();

            regularMode = currentEvent.getRegularDevice();
            mode = currentEvent.getIrregularityInfo();
            locationTimestamp = currentEvent.getIrregularityBitmap();
            missingPermissions = currentEvent.getMissingPermissions();
            bluetoothEnabled = currentEvent.getDeviceToApRttSupported();

            sensorEnabled = currentEvent.getHasPrivacyConsent();
            deviceId = currentEvent.getPrivacyConsentInfo();

            activityEnabled = currentEvent.getVisitsEnabled();
            networkId = currentEvent.getVisitsInfo();
            locationMode = currentEvent.getStandbyBucket();
            networkType = currentEvent.getAppSignature();
            wifiSsid = currentEvent.getAppVersionName();
            wifiRssi = currentEvent.getAppVersionCode();
            wifiFrequency = currentEvent.getAppLastUpdateTimestamp();
            scannedPermissions = currentEvent.getUndeclaredPermissions();
            powerSaveEnabled = currentEvent.getBackgroundLocationPermissionOk();
            permissionGranted = currentEvent.getPushNotificationPermissionOk();
            powerState = currentEvent.getUserConsent();
        }

        // Subscribing happens after the restore, so events handled from here on build their
        // snapshot on the restored fields rather than on nulls.
        dispatcher.subscribe(UncaughtExceptionEvent.class, connectivityListener);
        dispatcher.subscribe(WakeUpTriggerEvent.class, wifiScanListener);
        dispatcher.subscribe(LocationPermissionChangedEvent.class, configListener);
        dispatcher.subscribe(LocationRefreshEvent.class, sensorListener);
        dispatcher.subscribe(Visit.class, batteryListener);
        dispatcher.subscribe(GpsScanEvent.class, networkEventListener);
        dispatcher.subscribe(WifiScanEvent.class, locationEventListener);
        dispatcher.subscribe(ScanSnapshot.class, geofenceEventListener);
        dispatcher.subscribe(StandbyBucketEvent.class, activityListener);
        dispatcher.subscribe(PushNotificationPermissionChanged.class, permissionListener);
    }

    @Override
    public void onRelease() {
    }

    /**
     * @hide
     * On Stop, unsubscribes from all events and clears states.
     */
    @Override
    public void onStop() {
        // Unsubscribes the same ten listener references that cancel() subscribed.
        dispatcher.unsubscribe(UncaughtExceptionEvent.class, connectivityListener);
        dispatcher.unsubscribe(WakeUpTriggerEvent.class, wifiScanListener);
        dispatcher.unsubscribe(LocationPermissionChangedEvent.class, configListener);
        dispatcher.unsubscribe(LocationRefreshEvent.class, sensorListener);
        dispatcher.unsubscribe(Visit.class, batteryListener);
        dispatcher.unsubscribe(GpsScanEvent.class, networkEventListener);
        dispatcher.unsubscribe(WifiScanEvent.class, locationEventListener);
        dispatcher.unsubscribe(ScanSnapshot.class, geofenceEventListener);
        dispatcher.unsubscribe(StandbyBucketEvent.class, activityListener);
        dispatcher.unsubscribe(PushNotificationPermissionChanged.class, permissionListener);
        // Only the in-memory fields are cleared; the stored current and last events remain, so a
        // later cancel() restores from them.
        clearState();
        unregister();
    }

    /**
     * @hide
     * On Reset, updates in place any informations required to keep track.
     * Ends by requesting the Standby bucket state.
     */
    @Override
    public void reset() {
        // refreshState() runs first and may publish. The standby bucket answer goes to
        // activityListener, which updates locationMode and saves the current snapshot without
        // publishing. A changed bucket therefore reaches subscribers only with a later refresh.
        refreshState();
        dispatch(new StandbyBucketRequest(activityListener));
    }

    /**
     * Holds the context and bus, fixed at construction, plus seven providers set through chained
     * setters; any provider not set stays null.
     */
    public static class HealthEventManagerBuilder {

        private PlatformLocationService wifiStateProvider;
        private DeviceStateProvider deviceStateProvider;
        private LocationPermissions powerStateProvider;
        private ConsentManager sensorStateProvider;
        private LocationToggle locationStateProvider;
        private PackageInfoProvider networkStateProvider;
        private LocationInfoProvider locationProvider;

        private final Context context;
        private final EventBus eventBus;


        public HealthEventManagerBuilder(Context context, EventBus eventBus) {
            this.context = context;
            this.eventBus = eventBus;
        }


        /**
         * Each setter stores the reference and returns this for chaining; when a setter is called
         * twice, the last value wins.
         */
        public HealthEventManagerBuilder setWifiStateProvider(PlatformLocationService wifiStateProvider) {
            this.wifiStateProvider = wifiStateProvider;

            return this;
        }


        public HealthEventManagerBuilder setDeviceStateProvider(DeviceStateProvider deviceStateProvider) {
            this.deviceStateProvider = deviceStateProvider;

            return this;
        }


        public HealthEventManagerBuilder setPowerStateProvider(LocationPermissions powerStateProvider) {
            this.powerStateProvider = powerStateProvider;

            return this;
        }


        public HealthEventManagerBuilder setSensorStateProvider(ConsentManager sensorStateProvider) {
            this.sensorStateProvider = sensorStateProvider;

            return this;
        }

        public HealthEventManagerBuilder setLocationStateProvider(LocationToggle locationStateProvider) {
            this.locationStateProvider = locationStateProvider;

            return this;
        }

        public HealthEventManagerBuilder setNetworkStateProvider(PackageInfoProvider networkStateProvider) {
            this.networkStateProvider = networkStateProvider;

            return this;
        }


        public HealthEventManagerBuilder setLocationProvider(LocationInfoProvider locationProvider) {
            this.locationProvider = locationProvider;

            return this;
        }


        /**
         * Every call creates a new manager with its own store and listeners from whatever the
         * builder holds at that moment.
         */
        public HealthEventManager build() {
            return new HealthEventManager(this);
        }
    }

    private HealthEventManager(HealthEventManagerBuilder builder) {
        super(builder.eventBus);

        // The context is set globally before the store is created, because HealthEventStore
        // reaches its preferences through AppContext.get().
        AppContext.setContext(builder.context);
        store = new HealthEventStore(builder.context);

        wifiStateProvider = builder.wifiStateProvider;
        deviceStateProvider = builder.deviceStateProvider;
        powerStateProvider = builder.powerStateProvider;
        locationStateProvider = builder.locationStateProvider;
        sensorStateProvider = builder.sensorStateProvider;
        networkStateProvider = builder.networkStateProvider;
        locationProvider = builder.locationProvider;

        // GPS results set the GPS-scan time only when the event carries a fix, using the fix's own
        // time, then save the current snapshot without publishing.
        networkEventListener = new ServiceLocationListener<GpsScanEvent>(
                new ScanStateListener(this) {

                    @Override
                    public void handleResult(GpsScanEvent gpsScanEvent) {
                        GpsFix gps = gpsScanEvent.getGpsFix();
                        if(gps != null) {
                            batteryTimestamp = gps.getTime();
                            store.saveCurrentHealthEvent(buildHealthEvent());
                        }
                    }

                    @Override
                    public void handleError(ServiceError serviceError) {
                    }
                }
        );

        // Wi-Fi scan time is taken from the scan event's own timestamp; the snapshot is saved but
        // not published.
        locationEventListener = new ServiceLocationListener<WifiScanEvent>(
                new WifiScanListener(this) {

                    @Override
                    public void handleResult(WifiScanEvent wifiScanEvent) {
                        geofenceTimestamp = wifiScanEvent.getTimestamp();
                        store.saveCurrentHealthEvent(buildHealthEvent());
                    }

                    @Override
                    public void handleError(ServiceError serviceError) {
                    }
                }
        );

        // The batch callback receives Bluetooth results and a long; only the long is kept, as the
        // Bluetooth-scan time, and the results are ignored.
        geofenceEventListener = new ServiceLocationListener<ScanSnapshot>(
                new ScanBatchListener(this) {

                    @Override
                    public void handleScans(Collection<BluetoothScanResult> bluetoothScanResults, long l) {
                        geofenceWindow = l;
                        store.saveCurrentHealthEvent(buildHealthEvent());
                    }

                    @Override
                    public void handleError(ServiceError serviceError) {
                    }
                }
        );


        // An uncaught exception stamps the error time with the wall clock at handling time, not a
        // time carried by the event.
        connectivityListener = new ServiceLocationListener<UncaughtExceptionEvent>(
                new ServiceEventListener<UncaughtExceptionEvent>(this) {

                    @Override
                    public void onResult(UncaughtExceptionEvent exceptionEvent) {
                        timestamp = System.currentTimeMillis();
                        store.saveCurrentHealthEvent(buildHealthEvent());
                    }
                }
        );

        // A wake-up trigger records its timestamp as the alarm time, then runs a full
        // refreshState(), which re-reads the providers and may publish.
        wifiScanListener = new ServiceLocationListener<WakeUpTriggerEvent>(
                new ServiceEventListener<WakeUpTriggerEvent>(this) {

                    @Override
                    public void onResult(WakeUpTriggerEvent wakeUpTriggerEvent) {
                        wifiScanTimestamp = wakeUpTriggerEvent.getTimestamp();
                        refreshState();
                    }
                }
        );

        // Localization time is the wall-clock time at which the refresh event is handled.
        sensorListener = new ServiceLocationListener<LocationRefreshEvent>(
                new ServiceEventListener<LocationRefreshEvent>(this) {

                    @Override
                    public void onResult(LocationRefreshEvent locationRefreshEvent) {
                        connectivityTimestamp = System.currentTimeMillis();
                        store.saveCurrentHealthEvent(buildHealthEvent());
                    }
                }
        );

        // Visit time comes from the visit's event timestamp; the snapshot is saved without
        // publishing.
        batteryListener = new ServiceLocationListener<Visit>(
                new ServiceEventListener<Visit>(this) {

                    @Override
                    public void onResult(Visit visitEvent) {
                        sensorTimestamp = visitEvent.getEventTimestamp();
                        store.saveCurrentHealthEvent(buildHealthEvent());
                    }
                }
        );

        // Stores any standby bucket reported on the bus, including the answer to the
        // StandbyBucketRequest sent by reset().
        activityListener = new ServiceLocationListener<StandbyBucketEvent>(
                new ServiceEventListener<StandbyBucketEvent>(this) {

                    @Override
                    public void onResult(StandbyBucketEvent activityEvent) {
                        locationMode = activityEvent.getStandbyBucket();
                        store.saveCurrentHealthEvent(buildHealthEvent());
                    }
                }
        );

        // A location permission change triggers a full refresh, so the permission flags and
        // missing lists are recomputed and published if the event changed.
        configListener = new ServiceLocationListener<LocationPermissionChangedEvent>(
                new ServiceEventListener<LocationPermissionChangedEvent>(this) {

                    @Override
                    public void onResult(LocationPermissionChangedEvent event) {
                        refreshState();
                    }
                }
        );

        permissionListener = new ServiceLocationListener<PushNotificationPermissionChanged>(
                new ServiceEventListener<PushNotificationPermissionChanged>(this) {

                    @Override
                    public void onResult(PushNotificationPermissionChanged event) {
                        // Example: cached true and event false differ, so the state is refreshed;
                        // cached true and event true match, so nothing happens. When origin is
                        // null, as after clearState(), a non-null new value never equals it and
                        // the refresh runs.
                        Boolean origin = permissionGranted;
                        permissionGranted = event.isEnabled();
                        // just refresh state if the push notification setup status has changed
                        if(!permissionGranted.equals(origin)) {
                            refreshState();
                        }
                    }
                }
        );
    }

    /**
     * The four update steps write separate fields. All of them finish before
     * saveAndDispatchEvent(), so the event that is compared and published reflects one complete
     * read.
     */
    private void refreshState() {
        isCompleted();
        updateWifiState();
        updateLocationState();
        updateNetworkState();

        saveAndDispatchEvent();
    }

    /**
     * Sets every cached health field to null; the providers, listeners and store are left
     * untouched.
     */
    private void clearState() {
        timestamp = null;
        wifiScanTimestamp = null;
        connectivityTimestamp = null;
        sensorTimestamp = null;
        batteryTimestamp = null;
        geofenceTimestamp = null;
        geofenceWindow = null;

        wifiEnabled = null;
        wifiScanEnabled = null;
        locationEnabled = null;
        backgroundLocationEnabled = null;
        powerSaveEnabled = null;
        permissionGranted = null;
        regularMode = null;

        mode = null;
        locationTimestamp = null;
        missingPermissions = null;

        bluetoothEnabled = null;

        sensorEnabled = null;
        deviceId = null;

        activityEnabled = null;
        networkId = null;
        locationMode = null;
        networkType = null;
        wifiSsid = null;
        wifiRssi = null;
        scannedPermissions = null;
        wifiFrequency = null;

        powerState = null;
    }

    /**
     * Recomputes the permission, consent and toggle fields without saving anything; refreshState()
     * saves them afterwards.
     */
    void isCompleted() {
        boolean hasChangeWifiStatePermission = powerStateProvider.isChangeWifiStateAllowed();
        boolean hasBootCompletedPermission = powerStateProvider.hasBootCompletedPermission();

        // Both permissions must hold. For example, boot granted but change-Wi-Fi-state denied
        // gives false and puts CHANGE_WIFI_STATE in the missing list.
        locationEnabled = hasChangeWifiStatePermission && hasBootCompletedPermission;

        powerSaveEnabled = powerStateProvider.hasBackgroundLocationPermission();
        boolean hasFineLocationPermission = powerStateProvider.hasFineLocationPermission();

        // From API 29 the runtime check also requires background location. With fine granted and
        // background denied, the result is false on API 29+ but true on API 28 and below.
        if(Validator.isAboveOrEqualsAndroid29()) {
            backgroundLocationEnabled = hasFineLocationPermission && powerSaveEnabled;
        } else {
            backgroundLocationEnabled = hasFineLocationPermission;
        }

        // Entries are added in this order: boot completed, change Wi-Fi state, fine location, then
        // background location, which is only listed from API 29.
        List<String> missingPermissions = new ArrayList<>();
        if(!hasBootCompletedPermission) {
            missingPermissions.add(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        }
        if(!hasChangeWifiStatePermission) {
            missingPermissions.add(Manifest.permission.CHANGE_WIFI_STATE);
        }
        if(!hasFineLocationPermission) {
            missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (Validator.isAboveOrEqualsAndroid29() && !powerSaveEnabled) {
            missingPermissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        this.missingPermissions = missingPermissions;

        // Unlike the runtime list above, this compares against the manifest declarations and can
        // be null.
        scannedPermissions = getMissingPermissions();

        // The consent flag, consent status text and consent state are read together from the
        // consent provider.
        sensorEnabled = sensorStateProvider.isEnabled();
        deviceId = sensorStateProvider.getConsentStatus();
        powerState = sensorStateProvider.getConsentState();

        activityEnabled = locationStateProvider.isActive();
        networkId = locationStateProvider.getDisabledReason();
    }

    /**
     * The location, Wi-Fi scan and Bluetooth flags are read fresh on each refresh and do not
     * depend on earlier values.
     */
    void updateWifiState() {
        wifiEnabled = wifiStateProvider.isLocationEnabled();
        wifiScanEnabled = deviceStateProvider.isWifiScanEnabled();

        bluetoothEnabled = deviceStateProvider.isBluetoothEnabled();
    }

    void updateLocationState() {
        this.mode = locationProvider.getDeviceSignature();
        // Only the exact string "regular" counts as regular. A null or any other signature gives
        // false, and putting the constant first avoids dereferencing a null mode.
        regularMode = "regular".equals(this.mode);
        locationTimestamp = locationProvider.getIrregularityBitmap();
    }


    /**
     * Reads the app signature and the package version information.
     */
    @SuppressLint("PackageManagerGetSignatures")
    void updateNetworkState() {

        networkType = networkStateProvider.getSignatureHash();

        AppPackageInfo pInfo = networkStateProvider.getPackageInfo();
        // Without package info, the previous version name, version code and update time are kept
        // rather than cleared, so earlier or restored values still get saved.
        if(pInfo != null) {
            wifiSsid = pInfo.getVersionName();
            wifiRssi = pInfo.getVersionCode();
            wifiFrequency = pInfo.getLastUpdateTime();
        }
    }

    /**
     * @hide
     * Retrieves the event object used for tracking and saving
     * purposes.
     *
     * @return the {@link HealthEvent} event object
     */
    HealthEvent buildHealthEvent() {
        // Builds a new event from the cached fields on every call, passing nulls through
        // unchanged. Device model and manufacturer are read from Device at build time instead of
        // being cached.
        return new HealthEvent.Builder()
                .setLastErrorTimestamp(timestamp)
                .setLastAlarmTimestamp(wifiScanTimestamp)
                .setLastLocalizationTimestamp(connectivityTimestamp)
                .setLastVisitTimestamp(sensorTimestamp)
                .setLastGpsScanTimestamp(batteryTimestamp)
                .setLastWifiScanTimestamp(geofenceTimestamp)
                .setLastBluetoothScanTimestamp(geofenceWindow)
                .setLocationSensorsOk(wifiEnabled)
                .setWifiSensorsOk(wifiScanEnabled)
                .setStaticPermissionsOk(locationEnabled)
                .setRuntimePermissionsOk(backgroundLocationEnabled)
                .setRegularDevice(regularMode)
                .setIrregularityInfo(mode)
                .setIrregularityBitmap(locationTimestamp)
                .setMissingPermissions(missingPermissions)
                .setDeviceToApRttSupported(bluetoothEnabled)
                .setHasPrivacyConsent(sensorEnabled)
                .setPrivacyConsentInfo(deviceId)
                .setVisitsEnabled(activityEnabled)
                .setVisitsInfo(networkId)
                .setStandbyBucket(locationMode)
                .setAppSignature(networkType)
                .setAppVersionName(wifiSsid)
                .setAppVersionCode(wifiRssi)
                .setAppLastUpdateTimestamp(wifiFrequency)
                .setUndeclaredPermissions(scannedPermissions)
                .setBackgroundLocationPermissionOk(powerSaveEnabled)
                .setPushNotificationPermissionOk(permissionGranted)
                .setUserConsent(powerState)
                .setDeviceModel(Device.MODEL)
                .setDeviceManufacturer(Device.MANUFACTURER)
                .build();
    }


    /**
     * @hide
     * Builds the current health event and saves the event to the
     * store object.
     * If the event should be saved, it is also stored as the last
     * event and published to any subscribers.
     *
     */
    void saveAndDispatchEvent() {
        // The current snapshot is saved on every call, even when nothing is published, so cancel()
        // can restore the newest state.
        HealthEvent lastEvent = buildHealthEvent();
        store.saveCurrentHealthEvent(lastEvent);

        if (shouldSaveEvent(lastEvent)) {
            // The last event and its elapsedRealtime publish time are stored before publishing, so
            // the next shouldSaveEvent() compares against this event.
            store.saveLastHealthEvent(lastEvent);
            store.saveLastHealthEventTimestamp(SystemClock.elapsedRealtime());
            dispatcher.publish(lastEvent);
        }
    }

    /**
     * @hide
     * Compares the required permissions with the declared ones and returns the list of missing ones,
     * if the declared list is null, then we also return null.
     *
     * @return the list of missing permissions names.
     */
    List<String> getMissingPermissions() {
        // The copy is needed because the fixed-size list from Arrays.asList cannot drop elements,
        // and a fresh list leaves REQUIRED_PERMISSIONS unchanged between calls.
        List<String> requiredPermissionsList = new ArrayList<>(Arrays.asList(REQUIRED_PERMISSIONS));
        List<String> declaredPermissionsList = powerStateProvider.getDeclaredPermissions();

        // A null declared list yields null rather than an empty list, which keeps unknown apart
        // from nothing missing. Example: a declared list holding all but the two com.google
        // strings returns exactly those two.
        List<String> missingPermissionsList = null;
        if (declaredPermissionsList != null) {
            requiredPermissionsList.removeAll(declaredPermissionsList);
            missingPermissionsList = requiredPermissionsList;
        }

        return missingPermissionsList;
    }

    /**
     * @hide
     * Check if this event should be saved
     * Conditions:
     *  - There is no previous event or the event changed from the last one
     *  - Enough time has passed since the last saved event
     *
     * @param lastEvent {@link HealthEvent}
     * @return true if it should be saved/dispatched, otherwise false
     */
    boolean shouldSaveEvent(HealthEvent lastEvent) {
        // Any one condition is enough, checked left to right with short-circuiting. The stored
        // time comes from elapsedRealtime, so it is only compared with elapsedRealtime, never with
        // wall-clock time. Example: an identical event last published nine hours ago passes the
        // MAX_EVENT_INTERVAL age check and is published again.
        HealthEvent previousEvent = store.getLastHealthEvent();

        return previousEvent == null ||
                !previousEvent.equalsIgnoringTimestamps(lastEvent) ||
                TimeUtils.isTimeInconsistent(store.getLastHealthEventTimestamp(), SystemClock.elapsedRealtime()) ||
                TimeUtils.isOlderThan(store.getLastHealthEventTimestamp(), SystemClock.elapsedRealtime(), MAX_EVENT_INTERVAL);
    }
}
