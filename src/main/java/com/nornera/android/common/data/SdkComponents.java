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
 * Registry of the SDK's components through DependencyService.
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
    PeriodicTask getPeriodicEventsManager();

    /**
     * @return an implementation for a {@link IdProvider}
     */
    IdProvider getInstallationIdProvider();

    /**
     * @return an implementation for a {@link Startable}
     */
    Startable getInstallStateHandler();

    /**
     * @return an implementation for a {@link ThrowingAction}
     */
    ThrowingAction getThrowingAction();

    /**
     * @return an implementation for a {@link Flushable}
     */
    Flushable getEventRegistrar();

    /**
     * @return an implementation for a {@link DeviceInfoProvider}
     */
    DeviceInfoProvider getDeviceInfoProvider();

    /**
     * @return an implementation for a {@link ServiceGateway}
     */
    ServiceGateway getServiceGateway();

    /**
     * @return an implementation for a {@link SessionTracker}
     */
    SessionTracker getSessionTracker();

    /**
     * @return an implementation for a {@link Scheduler}
     */
    Scheduler getDeviceDataScheduler();

    /**
     * @return an implementation for a {@link UsageStatsSource}
     */
    UsageStatsSource getUsageStatsSource();


    /**
     * @return an implementation for a {@link EventBus}
     */
    EventBus getEventBus();

    /**
     * @return an implementation for a {@link IrregularityDetector}
     */
    IrregularityDetector getIrregularityDetector();

    /**
     * @return an implementation for a {@link RemoteConfigController}
     */
    RemoteConfigController getRemoteConfigController();

    /**
     * @return an implementation for a {@link EventSender}
     */
    EventSender getEventSender();

    /**
     * @return an implementation for a {@link UserInfoStore}
     */
    UserInfoStore getUserInfoStore();

    /**
     * @return an implementation for a {@link PovTrackerApi}
     */
    PovTrackerApi getPovTracker();

    /**
     * @return an implementation for a {@link IrregularityMonitor}
     */
    IrregularityMonitor getIrregularityMonitor();

    /**
     * @return an implementation for a {@link RegistrationProperties}
     */
    RegistrationProperties getRegistrationProperties();

    /**
     * @return an implementation for a {@link ErrorReporter}
     */
    ErrorReporter getErrorReporter();

    /**
     * @return an implementation for a {@link CoreComponents}
     */
    CoreComponents getCoreComponents();

    /**
     * @return an implementation for a {@link RecoveryScheduler}
     */
    RecoveryScheduler getRecoveryScheduler();

    /**
     * @return an implementation for a {@link RequestScheduler}
     */
    RequestScheduler getRequestScheduler();

    /**
     * @return an implementation for a {@link PermissionProvider}
     */
    PermissionProvider getPermissionProvider();

    /**
     * @return an implementation for a {@link RequestSigner}
     */
    RequestSigner getRequestSigner();

    /**
     * @return an implementation for a {@link TimeSource}
     */
    TimeSource getTimeSource();

    /**
     * @return an implementation for a {@link ConsentManager}
     */
    ConsentManager getConsentManager();

    /**
     * @return an implementation for a {@link LifecycleListener}
     */
    LifecycleListener getPrivacyEventManager();

}
