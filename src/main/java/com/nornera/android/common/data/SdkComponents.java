package com.nornera.android.common.data;

import com.nornera.android.core.private_.CoreComponents;
import com.nornera.android.core.private_.DependencyService;
import com.nornera.android.core.private_.RequestSigner;
import com.nornera.android.core.private_.ThrowingAction;
import com.nornera.android.common.data.IrregularityDetector;
import com.nornera.android.common.data.RemoteConfigController;
import com.nornera.android.common.data.Startable;
import com.nornera.android.core.private_.TimeSource;

/**
 * Registry of the SDK's components through DependencyService. Several getter names do not match
 * their return types, so go by the types.
 */
public interface SdkComponents extends DependencyService
{
    /**
     * @return an implementation for a {@link RequestParamsSource}
     */
    RequestParamsSource getRequestParamsSource();


    /**
     * @return an implementation for a {@link PeriodicTask}
     */
    PeriodicTask getCacheProvider();

    /**
     * @return an implementation for a {@link IdProvider}
     */
    IdProvider getBackgroundTracker();

    /**
     * @return an implementation for a {@link Startable}
     */
    Startable getPreferencesProvider();

    /**
     * @return an implementation for a {@link ThrowingAction}
     */
    ThrowingAction getAdProvider();

    /**
     * @return an implementation for a {@link Flushable}
     */
    Flushable getSessionProvider();

    /**
     * @return an implementation for a {@link DeviceInfoProvider}
     */
    DeviceInfoProvider getEventProvider();

    /**
     * @return an implementation for a {@link ServiceGateway}
     */
    ServiceGateway getSettingsProvider();

    /**
     * @return an implementation for a {@link SessionTracker}
     */
    SessionTracker getUserProvider();

    /**
     * @return an implementation for a {@link Scheduler}
     */
    Scheduler getSchedulerProvider();

    /**
     * @return an implementation for a {@link UsageStatsSource}
     */
    UsageStatsSource getCrashProvider();


    /**
     * @return an implementation for a {@link EventBus}
     */
    EventBus getLocationProvider();

    /**
     * @return an implementation for a {@link IrregularityDetector}
     */
    IrregularityDetector getSdkFilter();

    /**
     * @return an implementation for a {@link RemoteConfigController}
     */
    RemoteConfigController getConfigProvider();

    /**
     * @return an implementation for a {@link EventSender}
     */
    EventSender getAnalyticsProvider();

    /**
     * @return an implementation for a {@link UserInfoStore}
     */
    UserInfoStore getInstallProvider();

    /**
     * @return an implementation for a {@link PovTrackerApi}
     */
    PovTrackerApi getPersistentStorage();

    /**
     * @return an implementation for a {@link IrregularityMonitor}
     */
    IrregularityMonitor getEncryptionProvider();

    /**
     * @return an implementation for a {@link RegistrationProperties}
     */
    RegistrationProperties getBatteryProvider();

    /**
     * @return an implementation for a {@link ErrorReporter}
     */
    ErrorReporter getDeviceInfoProvider();

    /**
     * @return an implementation for a {@link CoreComponents}
     */
    CoreComponents getNetworkProvider();

    /**
     * @return an implementation for a {@link RecoveryScheduler}
     */
    RecoveryScheduler getRecoveryScheduler();

    /**
     * @return an implementation for a {@link RequestScheduler}
     */
    RequestScheduler getPowerProvider();

    /**
     * @return an implementation for a {@link PermissionProvider}
     */
    PermissionProvider getAppStateProvider();

    /**
     * @return an implementation for a {@link RequestSigner}
     */
    RequestSigner getTimeProvider();

    /**
     * @return an implementation for a {@link TimeSource}
     */
    TimeSource getClockProvider();

    /**
     * @return an implementation for a {@link ConsentManager}
     */
    ConsentManager getConsentProvider();

    /**
     * @return an implementation for a {@link LifecycleListener}
     */
    LifecycleListener getPrivacyProvider();

}
