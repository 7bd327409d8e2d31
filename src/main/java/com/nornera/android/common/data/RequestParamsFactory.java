/*
 * Builds UserRequestParams by filling one fresh object through a fixed sequence of populate steps
 * that read time, device, consent, permission and registry sources. A nested builder collects
 * those sources, and the constructor hands the builder's context to AppContext, from which the
 * public methods later read it. Consent decides whether the advertising id, telephony data and
 * network data are gathered, unless the caller passes false, which collects them regardless.
 * getDeviceInfo and isAdsEnabled answer separate queries.
 */
package com.nornera.android.common.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.nornera.android.common.core.SdkRegistry;
import com.nornera.android.common.core.SdkVersion;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.private_.ConnectivityUtils;
import com.nornera.android.core.private_.PackageInfoProvider;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Clock;
import com.nornera.android.core.util.GooglePlayServicesUtils;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class RequestParamsFactory implements RequestParamsSource
{

    private final String appId;
    private final TimeSource timeProvider;
    private final Clock displayInfo;
    private final ConsentManager consentProvider;
    private final PermissionProvider sdkFilter;
    private final PackageInfoProvider permissionProvider;

    /**
     * The builder does no validation, so any source left unset stays null here and fails only when
     * a populate step dereferences it.
     */
    private RequestParamsFactory(RequestParamsFactoryBuilder builder) {
        // The context is not kept in a field; createUserRequestParams and getDeviceInfo read it
        // back through AppContext.get().
        AppContext.setContext(builder.context);
        this.appId = builder.appId;
        this.timeProvider = builder.timeProvider;
        this.displayInfo = builder.displayInfo;
        this.consentProvider = builder.consentProvider;
        this.sdkFilter = builder.sdkFilter;
        this.permissionProvider = builder.permissionProvider;
    }

    private void populateTimeZone(UserRequestParams params) {
        params.timeZone = timeProvider.getTimeZoneId();
    }

    private void populateTimestamp(UserRequestParams params) {
        params.timestamp = timeProvider.getCurrentTimeMillis();
    }

    private void populateHour(UserRequestParams params) {
        params.hour = TimeUtils.getCurrentHour();
    }

    private void populatePackageName(UserRequestParams params, Context context) {
        params.packageName = context.getPackageName();
    }

    private void populateSdkVersion(UserRequestParams params) {
        params.sdkVersion = "5.9.0";
        params.sdkCodeVersion = SdkVersion.VERSION_CODE;
    }

    private void populateOsInfo(UserRequestParams params) {
        params.osName = "android";
        params.osVersion = Device.ANDROID_VERSION_CODE;
    }

    private void populateDeviceInfo(UserRequestParams params) {
        params.model = Device.MODEL;
        params.manufacturer = Device.MANUFACTURER;
        params.device = Device.INDUSTRIAL_DESIGN_NAME;
        // displayInfo is consulted only for the density ratio; the other device fields are static
        // Device values.
        params.densityRatio = displayInfo.getDensityRatio();
    }

    private void populateDeviceIds(UserRequestParams params, Context context, boolean shouldCollectDeviceIds) {
        // The advertising id is read when consent is enabled or when the caller passed false. With
        // consent off and the flag true, madId stays null.
        if(consentProvider.isEnabled() || !shouldCollectDeviceIds) {
            params.madId = Device.getGoogleAdvertisingId(context);
        }
        // The installation id and app id are set whatever the consent state.
        params.ilmId = Device.getInstallationId(context);
        params.appId = appId;
        // Both the device setting and consent are required. For example, tracking allowed on the
        // device but consent disabled gives false.
        params.adTrackingEnabled = Device.isAdTrackingEnabled(context) && consentProvider.isEnabled();
    }

    private void populateTelephonyInfo(UserRequestParams params, Context context) {
        // The TelephonyManager is looked up once and shared by all four Device queries.
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        params.simCountryIsos = Device.getSimCountryIso(telephonyManager);
        params.netCountryIsos = Device.getNetworkCountryIso(telephonyManager);
        params.simOperators = Device.getSimCarrierName(telephonyManager);
        params.netOperators = Device.getNetworkCarrierName(telephonyManager);
    }

    private void populateNetworkInfo(UserRequestParams params, Context context) {
        NetworkInfo info = ConnectivityUtils.getActiveNetworkInfo(context);
        // The fields stay null when there is no active network or it is neither connected nor
        // connecting. The type is sent as its numeric constant as text, so Wi-Fi yields "1".
        if (info != null && info.isConnectedOrConnecting()) {
            params.connectionType = String.valueOf(info.getType());
            // Only a mobile network adds a subtype, such as "13" for LTE; on other network types
            // mobileConnectionType remains null.
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                params.mobileConnectionType = String.valueOf(info.getSubtype());
            }
        }
    }

    private void populatePrivacyInfo(UserRequestParams params) {
        params.privacyConsent = consentProvider.getConsentStatus();
        params.consentInfo = consentProvider.getConsentState();
    }

    private void populatePermissions(UserRequestParams params) {
        final String[] permissions = permissionProvider.getRequestedPermissions();
        // A new list is installed before copying, so permissions is never null after this step and
        // is empty when the provider returns null.
        params.setPermissions(new ArrayList<String>());
        if(permissions != null) {
            Collections.addAll(params.getPermissions(), permissions);
        }
    }

    /**
     * Fills runtimePermissions with the subset of permissions that sdkFilter reports as granted,
     * so it must run after populatePermissions. For example, requested [A, B] with only B granted
     * yields {B}.
     */
    private void populateConsentTypes(UserRequestParams params) {
        params.setRuntimePermissions(new HashSet<String>());
        if(params.getPermissions() != null) {
            for (String permission : params.getPermissions()) {
                if(sdkFilter.isPermissionGranted(permission)) {
                    params.getRuntimePermissions().add(permission);
                }
            }
        }
    }

    private void populateAppInfo(UserRequestParams params) {
        params.setSdks(SdkRegistry.getInstance().getSdkNames());
    }

    /**
     * Order matters where steps share state: populateConsentTypes reads the list that
     * populatePermissions creates.
     */
    private void populateParams(UserRequestParams params, Context context, boolean shouldPopulateDeviceIds) {
        populateTimeZone(params);
        populateTimestamp(params);
        populateHour(params);
        populatePackageName(params, context);
        populateSdkVersion(params);
        populateOsInfo(params);
        populateDeviceInfo(params);
        populateDeviceIds(params, context, shouldPopulateDeviceIds);
        populatePrivacyInfo(params);
        populatePermissions(params);
        populateConsentTypes(params);
        populateAppInfo(params);

        // Telephony and network data use the same gate as the advertising id: they are collected
        // when consent is enabled or when the caller passed false.
        if(consentProvider.isEnabled() || !shouldPopulateDeviceIds) {
            populateTelephonyInfo(params, context);
            populateNetworkInfo(params, context);
        }
    }

    @Override
    public UserRequestParams createUserRequestParams()
    {
        // Defaults to true, so identifiers and network data are gathered only while consent is
        // enabled.
        return createUserRequestParams(true);
    }

    @Override
    public UserRequestParams createUserRequestParams(boolean shouldPopulateDeviceIds) {
        // Validator.notMainThread is consulted with an operation label before anything is
        // populated.
        Validator.notMainThread("Get UserRequestParams");
        // Each call builds a new object, so callers never share a params instance.
        final UserRequestParams params = new UserRequestParams();
        populateParams(params, AppContext.get(), shouldPopulateDeviceIds);
        return params;
    }

    @Override
    public GooglePlayServicesInfo getDeviceInfo()
    {
        // Each flag and the version come from a separate GooglePlayServicesUtils query on the
        // AppContext context. The constructor takes the version first, then ads, location and
        // services.
        boolean hasGooglePlayAds = GooglePlayServicesUtils.hasGooglePlayAds(AppContext.get());
        boolean hasGooglePlayLocation = GooglePlayServicesUtils.hasGooglePlayLocation(AppContext.get());
        boolean hasGooglePlayServices = GooglePlayServicesUtils.hasGooglePlayServices(AppContext.get());
        int playServicesVersion = GooglePlayServicesUtils.getGooglePlayServicesVersion(AppContext.get());
        return new GooglePlayServicesInfo(playServicesVersion, hasGooglePlayAds, hasGooglePlayLocation, hasGooglePlayServices);
    }

    /**
     * Determines if ads are enabled.
     *
     * @return {@code true} if ads are enabled, or {@code false} otherwise.
     */
    @Override
    public boolean isAdsEnabled()
    {
        // Reflects the same consentProvider.isEnabled() check that gates identifier collection in
        // populateParams.
        return consentProvider.isEnabled();
    }

    /**
     * Fluent builder in which each setter stores one source and returns this. build creates the
     * factory without checking that every source was set.
     */
    public static class RequestParamsFactoryBuilder {

        private Context context;
        private String appId;
        private TimeSource timeProvider;
        private Clock displayInfo;
        private ConsentManager consentProvider;
        private PermissionProvider sdkFilter;
        private PackageInfoProvider permissionProvider;

        /**
         * Held until build, when the factory constructor forwards it to AppContext.setContext.
         */
        public RequestParamsFactoryBuilder setContext(final Context context) {
            this.context = context;
            return this;
        }

        public RequestParamsFactoryBuilder setAppId(final String appId) {
            this.appId = appId;
            return this;
        }

        public RequestParamsFactoryBuilder setTimeProvider(final TimeSource timeProvider) {
            this.timeProvider = timeProvider;
            return this;
        }

        public RequestParamsFactoryBuilder setDisplayInfo(final Clock displayInfo) {
            this.displayInfo = displayInfo;
            return this;
        }

        public RequestParamsFactoryBuilder setConsentProvider(final ConsentManager consentProvider) {
            this.consentProvider = consentProvider;
            return this;
        }

        public RequestParamsFactoryBuilder setSdkFilter(final PermissionProvider sdkFilter) {
            this.sdkFilter = sdkFilter;
            return this;
        }

        public RequestParamsFactoryBuilder setPermissionProvider(final PackageInfoProvider permissionProvider) {
            this.permissionProvider = permissionProvider;
            return this;
        }

        public RequestParamsFactory build() {
            return new RequestParamsFactory(this);
        }
    }

}
