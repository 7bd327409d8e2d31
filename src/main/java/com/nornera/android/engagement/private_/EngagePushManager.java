/*
 * Registers this device's push configuration with the remote server and tracks push message
 * events. stop() builds a RegisterDeviceConfig from the authentication ID, request params, user
 * info, device registry and privacy state. It skips sending when that config equals the stored one
 * and is under seven days old; otherwise it sends it with a new version number. Success stores the
 * config and cancels recovery, and failure schedules recovery. reset() subscribes handlers that
 * rerun stop(), and the three message callbacks publish a bus event and then hit tracking URLs.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.common.data.AddressResolver;
import com.nornera.android.common.data.ConsentManager;
import com.nornera.android.common.data.ConsentsChangedEvent;
import com.nornera.android.common.data.ErrorReporter;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.common.data.EventHandler;
import com.nornera.android.common.data.EventSubscription;
import com.nornera.android.common.data.InLocoUser;
import com.nornera.android.common.data.PrivacyConsentChangedEvent;
import com.nornera.android.common.data.RequestParamsSource;
import com.nornera.android.common.data.UserAddress;
import com.nornera.android.common.data.UserChangedEvent;
import com.nornera.android.common.data.UserInfoStore;
import com.nornera.android.common.data.UserRequestParams;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.ApiException;
import com.nornera.android.core.private_.ResponseCallback;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.core.private_.ValidationException;
import com.nornera.android.core.util.Validator;
import com.nornera.android.engagement.core.EngageModules;
import com.nornera.android.engagement.request.PushProvider;

import java.util.concurrent.TimeUnit;

public class EngagePushManager implements PushController {

    /**
     * The tag comes from the PushController interface and is used when validation errors are
     * forwarded to the error notifier.
     */
    private static final String logTag = Logger.getTag(PushController.class);

    private final EngagementApi requestApi;
    private final AuthenticationManager authenticationManager;
    private final ApiValidator apiValidator;
    private final ErrorReporter errorNotifier;
    private final DeviceRegistry deviceRegistry;
    private final PushRecoveryScheduler pushAlarmHelper;
    private final RequestParamsSource userParamsProvider;
    private final ConsentManager privacyManager;
    private final UserInfoStore userManager;
    private final EventBus stream;
    private final TimeSource timeProvider;

    /**
     * Seven days, or 604,800,000 ms. An unchanged config is resent only after the last successful
     * update is older than this.
     */
    static final long cacheDuration = TimeUnit.DAYS.toMillis(7);
    /**
     * Created in the constructor but attached to the bus only by reset(); until then, user and
     * consent changes trigger nothing here.
     */
    EventSubscription<UserChangedEvent> userChangedSubscription;
    EventSubscription<PrivacyConsentChangedEvent> privacyConsentSubscription;
    EventSubscription<ConsentsChangedEvent> consentsChangedSubscription;

    /**
     * Collects the twelve collaborators. build() passes each one to Validator.notNull before it
     * constructs the manager.
     */
    public static class EngagePushManagerBuilder {
        private Context context;
        private EngagementApi requestApi;
        private AuthenticationManager authenticationManager;
        private ApiValidator apiValidator;
        private ErrorReporter errorNotifier;
        private DeviceRegistry deviceRegistry;
        private PushRecoveryScheduler pushAlarmHelper;
        private RequestParamsSource userParamsProvider;
        private TimeSource timeProvider;
        private ConsentManager privacyManager;
        private UserInfoStore userManager;
        private EventBus stream;

        public EngagePushManagerBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public EngagePushManagerBuilder setRequestApi(EngagementApi requestApi) {
            this.requestApi = requestApi;
            return this;
        }

        public EngagePushManagerBuilder setAuthenticationManager(AuthenticationManager authenticationManager) {
            this.authenticationManager = authenticationManager;
            return this;
        }

        public EngagePushManagerBuilder setApiValidator(ApiValidator apiValidator) {
            this.apiValidator = apiValidator;
            return this;
        }

        public EngagePushManagerBuilder setErrorNotifier(ErrorReporter errorNotifier) {
            this.errorNotifier = errorNotifier;
            return this;
        }

        public EngagePushManagerBuilder setDeviceRegistry(DeviceRegistry deviceRegistry) {
            this.deviceRegistry = deviceRegistry;
            return this;
        }

        public EngagePushManagerBuilder setPushAlarmHelper(PushRecoveryScheduler pushAlarmHelper) {
            this.pushAlarmHelper = pushAlarmHelper;
            return this;
        }

        public EngagePushManagerBuilder setUserParamsProvider(RequestParamsSource userParamsProvider) {
            this.userParamsProvider = userParamsProvider;
            return this;
        }

        public EngagePushManagerBuilder setPrivacyManager(ConsentManager privacyManager) {
            this.privacyManager = privacyManager;
            return this;
        }

        public EngagePushManagerBuilder setTimeProvider(TimeSource timeProvider) {
            this.timeProvider = timeProvider;
            return this;
        }

        public EngagePushManagerBuilder setUserManager(UserInfoStore userManager) {
            this.userManager = userManager;
            return this;
        }

        public EngagePushManagerBuilder setStream(EventBus stream) {
            this.stream = stream;
            return this;
        }

        public EngagePushManager build() {
            Validator.notNull(this.context, "Context");
            Validator.notNull(this.requestApi, "Request API");
            Validator.notNull(this.authenticationManager, "Authentication Manager");
            Validator.notNull(this.apiValidator, "API Validator");
            Validator.notNull(this.errorNotifier, "Error Notifier");
            Validator.notNull(this.deviceRegistry, "Device Registry");
            Validator.notNull(this.pushAlarmHelper, "Push Alarm Helper");
            Validator.notNull(this.userParamsProvider, "User Params Provider");
            Validator.notNull(this.timeProvider, "Time Provider");
            Validator.notNull(this.privacyManager, "Privacy Manager");
            Validator.notNull(this.userManager, "User Manager");
            Validator.notNull(this.stream, "Stream");
            return new EngagePushManager(this);
        }
    }

    private EngagePushManager(EngagePushManagerBuilder builder) {
        // The context is stored globally rather than in a field, and other helpers in this package
        // read it back through AppContext.get().
        AppContext.setContext(builder.context);
        this.requestApi = builder.requestApi;
        this.authenticationManager = builder.authenticationManager;
        this.apiValidator = builder.apiValidator;
        this.errorNotifier = builder.errorNotifier;
        this.deviceRegistry = builder.deviceRegistry;
        this.pushAlarmHelper = builder.pushAlarmHelper;
        this.userParamsProvider = builder.userParamsProvider;
        this.timeProvider = builder.timeProvider;
        this.userManager = builder.userManager;
        this.stream = builder.stream;
        this.privacyManager = builder.privacyManager;

        // Each of the three handlers reruns stop(), so a user change, a privacy consent change or
        // a consents change re-registers the device with the current values.
        this.userChangedSubscription = new EventSubscription<>(EngageModules.SDK_MODULE, EngagePushManager.class.getSimpleName(), new EventHandler<UserChangedEvent>() {
            @Override
            public void handle(UserChangedEvent event) {
                stop();
            }
        });

        this.privacyConsentSubscription = new EventSubscription<>(EngageModules.SDK_MODULE, EngagePushManager.class.getSimpleName(), new EventHandler<PrivacyConsentChangedEvent>() {
            @Override
            public void handle(PrivacyConsentChangedEvent event) {
                stop();
            }
        });

        this.consentsChangedSubscription = new EventSubscription<>(EngageModules.SDK_MODULE, EngagePushManager.class.getSimpleName(), new EventHandler<ConsentsChangedEvent>() {
            @Override
            public void handle(ConsentsChangedEvent event) {
                stop();
            }
        });
    }

    @Override
    public void onDisplayed(RemoteMessage message) {
        // The presentation is published on the bus before the network call, so subscribers are
        // notified whether or not tracking succeeds. The callback only logs.
        DevLogger.i("Registering push message presented on screen");
        RemoteMessage.RemoteMessageTrackers trackers = message.getTrackers();
        this.stream.publish(new PushPresentedEvent(message));
        this.requestApi.trackImpressions(trackers.getImpressionUrls(), createCallback("Registered push presented", "Failed to register push presented"));
    }

    @Override
    public void onClicked(RemoteMessage message) {
        // Same order as onDisplayed: the bus event first, then a request to the engaged URLs.
        DevLogger.i("Registering push message clicked");
        RemoteMessage.RemoteMessageTrackers trackers = message.getTrackers();
        this.stream.publish(new PushClickEvent(message));
        this.requestApi.trackEngaged(trackers.getEngagedUrls(), createCallback("Registered push engaged", "Failed to register push engaged"));
    }

    @Override
    public void onReceived(RemoteMessage message) {
        // Same publish-then-request order, using the message's received URLs.
        DevLogger.i("Registering message received");
        RemoteMessage.RemoteMessageTrackers trackers = message.getTrackers();
        this.stream.publish(new PushReceivedEvent(message));
        this.requestApi.trackReceived(trackers.getReceivedUrls(), createCallback("Registered push received", "Failed to register push received"));
    }

    @Override
    public void stop() {
        // Any exception thrown while checking, building or starting the request is caught below
        // and only logged, so callers never see it. Failures of the request itself arrive later in
        // onFailure.
        try {
            // The checks run in this order, and the first one that throws ends the attempt before
            // anything is read or sent. The authentication ID is checked before its key is read
            // for the application ID.
            this.apiValidator.checkLocationSdk();
            this.apiValidator.checkSdkVersion();
            this.apiValidator.checkAuthenticationId(this.authenticationManager.getAuthenticationId());

            final UserRequestParams userParams = this.userParamsProvider.createUserRequestParams();
            final InLocoUser user = this.userManager.getUserInfo();
            // The provider may be null, in which case both provider name and token are sent as
            // null. A null user likewise gives a null user ID.
            final PushProvider provider = this.deviceRegistry.getPushProvider();
            // Starts as null and serves two purposes: it is the address used while privacy is
            // disabled, and it later holds the resolved address for the request.
            UserAddress analyticsConfig = null;

            // The registry's address is included only while the privacy manager is enabled;
            // otherwise the null value above is used.
            final RegisterDeviceConfig newConfig = new RegisterDeviceConfig.RegisterDeviceConfigBuilder()
                .setApplicationId(this.authenticationManager.getAuthenticationId().getKey())
                .setAdvertisingId(userParams.getMadId())
                .setVendorId(userParams.getIlmId())
                .setPrivacyConsentState(userParams.getPrivacyConsent())
                .setAdTrackingEnabled(userParams.getAdTrackingEnabled())
                .setSdkCodeVersion(userParams.getSdkCodeVersion())
                .setPushProvider(provider != null ? provider.getName() : null)
                .setPushProviderToken(provider != null ? provider.getToken() : null)
                .setUserId(user != null ? user.getUserId() : null)
                .setPushNotificationsEnabled(this.deviceRegistry.isEnabled())
                .setUserAddress(this.privacyManager.isEnabled() ? this.deviceRegistry.getAddress() : analyticsConfig)
                .build();

            // Skip the update when the registered configuration is unchanged and still recent
            RegisterDeviceConfig oldConfig = this.deviceRegistry.getConfig();
            // Example: if the values match the stored config and the last update was two days ago,
            // it returns without a request. The same values after eight days, or any changed
            // field, go on to send.
            if (oldConfig != null && oldConfig.equals(newConfig) && !this.timeProvider.isOlderThan(this.deviceRegistry.getLastUpdated(),
                    cacheDuration)) {
                return;
            }

            DevLogger.i("Updating remote server configuration.");

            // Resolution happens only after the comparison, so the stored config keeps the
            // unresolved address and later comparisons compare like with like.
            if (newConfig.getUserAddress() != null) {
                analyticsConfig = AddressResolver.resolve(newConfig.getUserAddress());
            }

            // The request carries the resolved address, or null when there was none, while
            // newConfig itself is kept unchanged to be stored on success.
            final RegisterDeviceConfig cachedRequest = newConfig.toBuilder().setUserAddress(analyticsConfig).build();
            // A version number is drawn for every attempt that reaches this point, including
            // attempts whose request later fails.
            VersionedRegisterDeviceConfig versionedRequest = new VersionedRegisterDeviceConfig(cachedRequest, this.deviceRegistry.nextConfigVersion());

            this.requestApi.registerDevice(versionedRequest, new ResponseCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    DevLogger.i("Remote server configuration update was successful");
                    // Stores newConfig rather than the sent request, and stamps the
                    // elapsed-realtime clock; the seven-day window is measured from this stamp.
                    deviceRegistry.setConfig(newConfig);
                    deviceRegistry.setLastUpdated(timeProvider.getElapsedRealtime());
                    // A successful registration removes any retry that an earlier failure
                    // scheduled.
                    pushAlarmHelper.cancelRecovery();
                }

                @Override
                public void onFailure(ApiException error) {
                    // The stored config and timestamp stay as they were, so the next attempt with
                    // the same values is not skipped as unchanged and sends again.
                    pushAlarmHelper.scheduleRecovery();
                    logError(error, "Remote server configuration update has failed");
                }
            });

        } catch (Throwable e) {
            // Catches Throwable, so errors from any collaborator stop here. Only validation
            // exceptions reach the error notifier.
            logError(e, "Failed to update remote server configuration");
        }
    }

    @Override
    public void reset() {
        // Attaches the three handlers created in the constructor. Until this is called, stop()
        // runs only when something invokes it directly.
        this.stream.subscribe(UserChangedEvent.class, this.userChangedSubscription);
        this.stream.subscribe(PrivacyConsentChangedEvent.class, this.privacyConsentSubscription);
        this.stream.subscribe(ConsentsChangedEvent.class, this.consentsChangedSubscription);
    }

    @Override
    public void start() {
        // Only cancels the recovery scheduler's jobs; it does not register anything.
        this.pushAlarmHelper.cancelJobs();
    }

    private void logError(Throwable error, String message) {
        // Always logs a warning with the message. Only a ValidationException is also forwarded to
        // the error notifier, tagged with this class's log tag and the SDK module.
        DevLogger.w(message + ". Error: " + error.getMessage());
        if (error instanceof ValidationException) {
            this.errorNotifier.logError(EngagePushManager.logTag, error, EngageModules.SDK_MODULE);
        }
    }

    /**
     * Callback for the tracking calls, whose results are not otherwise used. It logs success or
     * failure and, like logError, forwards only validation failures to the error notifier.
     */
    private <T> ResponseCallback<T> createCallback(final String successMessage, final String failureMessage) {
        return new ResponseCallback<T>() {
            @Override
            public void onSuccess(T result) {
                DevLogger.i(successMessage);
            }

            @Override
            public void onFailure(ApiException error) {
                DevLogger.w(failureMessage);
                if (error instanceof ValidationException) {
                    errorNotifier.logError(EngagePushManager.logTag, error, EngageModules.SDK_MODULE);
                }
            }
        };
    }
}
