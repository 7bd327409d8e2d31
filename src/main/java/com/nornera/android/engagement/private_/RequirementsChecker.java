/*
 * Checks the device conditions that diagnostics report, each as a RegisterStatus with a numeric
 * code: Wi-Fi, location, network, location permission, push provider, user and privacy consent.
 * The system services are looked up once in the constructor. The push provider, user store,
 * consent manager and permission provider come from the builder. getStatuses re-evaluates every
 * check on each call, so each DiagnosticsController poll sees the state at that moment.
 */
package com.nornera.android.engagement.private_;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.nornera.android.common.data.ConsentManager;
import com.nornera.android.common.data.PermissionProvider;
import com.nornera.android.common.data.UserInfoStore;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class RequirementsChecker implements RegisterStatusProvider
{
    private PermissionProvider permissions;
    private WifiManager wifiManager;
    private LocationManager locationManager;
    private ConnectivityManager connectivityManager;
    private DeviceRegistry pushProvider;
    private UserInfoStore userRegistry;
    private ConsentManager privacyConsent;

    /**
     * Suppresses lint's missing-permission warning for the Wi-Fi manager calls below.
     */
    @SuppressLint("MissingPermission")
    private boolean isWifiReady()
    {
        // Because && binds tighter than ||, this reads: Wi-Fi enabled, or (Wi-Fi-state permission
        // and API level 18 or newer and scanning always available). The version check precedes
        // isScanAlwaysAvailable, which exists only from API level 18, so older devices never reach
        // that call. A null manager gives false.
        boolean wifiOk = wifiManager != null && (wifiManager.isWifiEnabled()
                // ok if scanning is active even when wifi is off
                || permissions.hasWifiStatePermission()
                && Validator.isAboveOrEqualsToAndroid18()
                && wifiManager.isScanAlwaysAvailable());
        return wifiOk;
    }

    /**
     * Either source suffices. The GPS path needs the fine-location permission and an enabled GPS
     * provider; the network path needs general location access and an enabled network provider. A
     * null LocationManager makes both false.
     */
    private boolean isLocationReady()
    {
        boolean locationServices = locationManager != null;
        boolean gpsOk = locationServices
                && permissions.hasFineLocationPermission()
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkOk = locationServices
                && hasPermissions()
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsOk || networkOk;
    }

    private boolean isNetworkReady()
    {
        // A missing service or no active network both count as not ready; a network that is still
        // connecting counts as ready.
        NetworkInfo activeNetworkInfo = connectivityManager != null
                ? connectivityManager.getActiveNetworkInfo() : null;
        boolean networkOk = activeNetworkInfo != null
                && activeNetworkInfo.isConnectedOrConnecting();

        return networkOk;
    }

    private boolean hasPermissions()
    {
        // Also gates the network path of isLocationReady, so failing code 4 leaves only GPS to
        // satisfy code 2.
        return permissions.hasLocationAccess();
    }

    private boolean isPushProviderSet()
    {
        return pushProvider.getPushProvider() != null;
    }

    private boolean isUserSet()
    {
        // Expects getUserInfo to return an object; a null user id counts as not set.
        return userRegistry.getUserInfo().getUserId() != null;
    }

    private boolean isPrivacyConsentGiven()
    {
        return privacyConsent.isEnabled();
    }

    @Override
    public List<RegisterStatus> getStatuses()
    {
        // Emitted in the order 3, 2, 1, 4, 5, 7, 6, which becomes the row order of the diagnostics
        // table. DiagnosticsController compares whole lists with equals, which is order-sensitive,
        // so a reordering would count as a change.
        List<RegisterStatus> statuses = new ArrayList<>();
        statuses.add(new RegisterStatus(3, isWifiReady()));
        statuses.add(new RegisterStatus(2, isLocationReady()));
        statuses.add(new RegisterStatus(1, isNetworkReady()));
        statuses.add(new RegisterStatus(4, hasPermissions()));
        statuses.add(new RegisterStatus(5, isPushProviderSet()));
        statuses.add(new RegisterStatus(7, isUserSet()));
        statuses.add(new RegisterStatus(6, isPrivacyConsentGiven()));
        return statuses;
    }

    private RequirementsChecker(RequirementsCheckerBuilder builder)
    {
        // Stored so that code reading AppContext, such as DiagnosticsController.formatTable, has a
        // context available.
        AppContext.setContext(builder.context);
        // The Wi-Fi service is taken from the application context, which Android recommends for
        // this service so it does not hold a shorter-lived context; the other two services use the
        // given context. Any lookup may yield null, and each check handles that.
        wifiManager = (WifiManager) builder.context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        locationManager = (LocationManager) builder.context
                .getSystemService(Context.LOCATION_SERVICE);
        connectivityManager = (ConnectivityManager) builder.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        pushProvider = builder.pushProvider;
        userRegistry = builder.userRegistry;
        privacyConsent = builder.privacyConsent;
        permissions = builder.permissions;
    }

    /**
     * Collects the context and collaborators. build passes them unvalidated to the private
     * constructor, which uses the context immediately, so setContext must be called first.
     */
    public static class RequirementsCheckerBuilder
    {
        private Context context;
        private DeviceRegistry pushProvider;
        private UserInfoStore userRegistry;
        private ConsentManager privacyConsent;
        private PermissionProvider permissions;

        public RequirementsCheckerBuilder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public RequirementsCheckerBuilder setPushProvider(DeviceRegistry pushProvider)
        {
            this.pushProvider = pushProvider;
            return this;
        }

        public RequirementsCheckerBuilder setUserRegistry(UserInfoStore userRegistry)
        {
            this.userRegistry = userRegistry;
            return this;
        }

        public RequirementsCheckerBuilder setPrivacyConsent(ConsentManager privacyConsent)
        {
            this.privacyConsent = privacyConsent;
            return this;
        }

        public RequirementsCheckerBuilder setPermissions(PermissionProvider permissions)
        {
            this.permissions = permissions;
            return this;
        }

        public RequirementsChecker build()
        {
            return new RequirementsChecker(this);
        }

    }
}
