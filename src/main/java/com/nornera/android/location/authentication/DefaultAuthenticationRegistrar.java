/*
 * Registers the device for authentication. It gets a location, packs it with device details and
 * the caller's two tokens into a DeviceInfo, and publishes that on the event bus. register asks
 * the location requester for a fix tagged "auth". The callback uses the GPS fix from the visit's
 * fingerprint when one is complete. Otherwise it falls back to the last known network location.
 * createRequest joins the chosen LocationData with freshly created user request params and the
 * irregularity detector's value. Instances come only from the builder, which checks all five
 * collaborators with Validator.notNull before constructing.
 */
package com.nornera.android.location.authentication;

import android.location.Location;
import android.location.LocationManager;

import com.nornera.android.common.data.EventBus;
import com.nornera.android.common.data.IrregularityDetector;
import com.nornera.android.common.data.RequestParamsSource;
import com.nornera.android.common.data.UserRequestParams;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.detection.DeviceInfo;
import com.nornera.android.location.detection.EventContext;
import com.nornera.android.location.detection.FixHolder;
import com.nornera.android.location.detection.LocationData;
import com.nornera.android.location.detection.LocationRequester;
import com.nornera.android.location.detection.PlatformLocationService;
import com.nornera.android.location.detection.LocationCallback;
import com.nornera.android.location.detection.Visit;

public class DefaultAuthenticationRegistrar implements AuthenticationRegistrar
{
    private EventBus stream;
    private RequestParamsSource userParamsProvider;
    private IrregularityDetector irregularDeviceChecker;
    private LocationRequester localizationManager;
    private PlatformLocationService locationManagerHelper;

    /**
     * Private, so the builder's build is the only way to create an instance, and it only gets here
     * after its null checks.
     */
    private DefaultAuthenticationRegistrar(DefaultAuthenticationRegistrarBuilder builder) {
        stream = builder.stream;
        userParamsProvider = builder.userParamsProvider;
        irregularDeviceChecker = builder.irregularDeviceChecker;
        localizationManager = builder.localizationManager;
        locationManagerHelper = builder.locationManagerHelper;
    }

    @Override
    public void register(final String recaptchaToken, final String attestationToken, final AuthenticationRegisterListener authenticationRegisterListener) {
        // The callback decides the outcome. onSuccess or onFailure is called only from inside it,
        // never directly by register. The largest long value is passed through unchanged as the
        // final argument.
        localizationManager.requestLocation("auth", new LocationCallback() {
            @Override
            public void onLocation(Visit visitEvent) {
                // The fingerprint is fetched before hasFingerprint is tested. It is only
                // dereferenced after the && check below confirms it exists.
                EventContext eventContext = visitEvent.getFingerprint();


                // Each of the three conditions must hold. A fingerprint without a GPS scan, or a
                // scan without a fix, falls through to the network fallback.
                if (visitEvent.hasFingerprint() && eventContext.getGpsScan() != null && eventContext.getGpsScan().getGpsFix() != null) {

                    final FixHolder fixHolder = eventContext.getGpsScan();

                    LocationData locationData = new LocationData.LocationDataBuilder()
                            .setLatitude(fixHolder.getGpsFix().getLatitude())
                            .setLongitude(fixHolder.getGpsFix().getLongitude())
                            .setMockedLocation(fixHolder.isFromMockProvider())
                            .build();

                    stream.publish(createRequest(locationData, recaptchaToken, attestationToken));
                    // Success here means the request was published on the bus. Nothing in this
                    // method waits for any response to it.
                    authenticationRegisterListener.onSuccess();
                } else {
                    // Reusing onNoLocation gives an incomplete fingerprint the same
                    // network-location fallback as a request that produced no location at all.
                    onNoLocation();
                }
            }

            @Override
            public void onNoLocation() {
                //Backup: last known location
                Location loc = locationManagerHelper.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // Only the network provider is consulted. A null result is the single path that
                // ends in onFailure.
                if (loc != null) {

                    LocationData auxLocationData = new LocationData.LocationDataBuilder()
                            .setLatitude(loc.getLatitude())
                            .setLongitude(loc.getLongitude())
                            .setMockedLocation(loc.isFromMockProvider())
                            .build();

                    stream.publish(createRequest(auxLocationData, recaptchaToken, attestationToken));
                    authenticationRegisterListener.onSuccess();
                }else {
                    authenticationRegisterListener.onFailure();
                }
            }
        }, Long.MAX_VALUE);
    }

    /**
     * Builds a new UserRequestParams on every call, so model and ad-tracking values reflect the
     * moment of publishing. The same two tokens from register are attached unchanged.
     */
    private DeviceInfo createRequest(LocationData locationData, String recaptchaToken, String attestationToken) {
        UserRequestParams userParams = userParamsProvider.createUserRequestParams();

        DeviceInfo deviceInfo = new DeviceInfo.Builder()
                .setRootDetectionBitmap(irregularDeviceChecker.getMockLocationTime())
                .setDeviceModel(userParams.getModel())
                .setAdTrackingEnabled(userParams.getAdTrackingEnabled())
                .setLastLocation(locationData)
                .setRecaptchaToken(recaptchaToken)
                .setAttestationToken(attestationToken)
                .build();

        return deviceInfo;
    }

    /**
     * Each setter overwrites the earlier value and returns the builder for chaining. Calls may
     * come in any order, as long as all five are set before build.
     */
    public static class DefaultAuthenticationRegistrarBuilder {
        private EventBus stream;
        private RequestParamsSource userParamsProvider;
        private IrregularityDetector irregularDeviceChecker;
        private LocationRequester localizationManager;
        private PlatformLocationService locationManagerHelper;

        public DefaultAuthenticationRegistrarBuilder setStream(EventBus stream) {
            this.stream = stream;
            return this;
        }

        public DefaultAuthenticationRegistrarBuilder setUserParamsProvider(RequestParamsSource userParamsProvider) {
            this.userParamsProvider = userParamsProvider;
            return this;
        }

        public DefaultAuthenticationRegistrarBuilder setIrregularDeviceChecker(IrregularityDetector irregularDeviceChecker) {
            this.irregularDeviceChecker = irregularDeviceChecker;
            return this;
        }

        public DefaultAuthenticationRegistrarBuilder setLocalizationManager(LocationRequester localizationManager) {
            this.localizationManager = localizationManager;
            return this;
        }

        public DefaultAuthenticationRegistrarBuilder setLocationManagerHelper(PlatformLocationService locationManagerHelper) {
            this.locationManagerHelper = locationManagerHelper;
            return this;
        }

        /**
         * The checks run in field order, so with several collaborators missing, the first one
         * named is "Stream".
         */
        public DefaultAuthenticationRegistrar build() {
            Validator.notNull(stream, "Stream");
            Validator.notNull(userParamsProvider, "User Params Provider");
            Validator.notNull(irregularDeviceChecker, "Irregular Device Checker");
            Validator.notNull(localizationManager, "Localization Manager");
            Validator.notNull(locationManagerHelper, "Location Manager Helper");

            return new DefaultAuthenticationRegistrar(this);
        }
    }
}
