/*
 * Gives static access to the SDK's shared components. register stores an SdkComponents instance in
 * DependencyProvider under a fixed key, and each public getter looks that instance up and returns
 * one of its members. If a step in the lookup chain yields null, the resulting
 * NullPointerException is caught. The getter then returns a stub of its declared interface, built
 * by StubFactory with this class's log tag and a message saying the SDK must be initiated first.
 * Callers therefore get an object rather than an exception when no components are available. The
 * task scheduler and package info getters reach one level deeper, through getCoreComponents.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.CoreComponents;
import com.nornera.android.core.private_.DependencyProvider;
import com.nornera.android.core.private_.PackageInfoProvider;
import com.nornera.android.core.private_.RequestSigner;
import com.nornera.android.core.private_.TaskScheduler;
import com.nornera.android.core.private_.ThrowingAction;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.core.util.StubFactory;

public class ComponentLocator
{

  /**
   * register, clear and getComponents all use this key, so they must agree on it for a lookup to
   * find the registered instance.
   */
  private static final String componentKey = "O3ZAK57D3:0ORMMJ58Z";
  /**
   * Used only to tag the stubs that fallback creates.
   */
  private static final String logTag = Logger.getTag(ComponentLocator.class);

  /**
   * Every getter in this class follows this shape: one lookup chain inside a try, and a stub of
   * the declared return type when a NullPointerException is raised.
   */
  public static PovTrackerApi getPovTracker() {
    try {
      // Only dereferencing a null raises the exception that leads to the stub. If the registered
      // instance exists but its getter returns null, that null is returned to the caller
      // unchanged.
      return getComponents().getPovTracker();
    } catch (NullPointerException ignored) {
      return fallback(PovTrackerApi.class);
    }
  }

  /**
   * The chain here is getComponents, then getCoreComponents, then getScheduler. A missing registry
   * and a registry whose core components are null both end in the stub.
   */
  public static TaskScheduler getTaskScheduler() {
    try {
      return getCoreComponents().getScheduler();
    } catch (NullPointerException ignored) {
      return fallback(TaskScheduler.class);
    }
  }

  public static PackageInfoProvider getPackageInfoProvider() {
    try {
      return getCoreComponents().getPackageInfoProvider();
    } catch (NullPointerException ignored) {
      return fallback(PackageInfoProvider.class);
    }
  }

  /**
   * After this, getters return stubs if DependencyProvider yields null for the key.
   */
  public static void clear()
  {
    DependencyProvider.unregister(componentKey);
  }

  /**
   * The cast assumes that whatever is stored under componentKey is an SdkComponents. A null result
   * passes through the cast and fails only at the caller's dereference, which is what the getters
   * catch.
   */
  private static SdkComponents getComponents()
  {
    return (SdkComponents) DependencyProvider.getService(componentKey);
  }

  /**
   * Shared by getTaskScheduler and getPackageInfoProvider. A null registry raises the
   * NullPointerException here, inside their try blocks.
   */
  private static CoreComponents getCoreComponents()
  {
    return getComponents().getCoreComponents();
  }

  /**
   * Must be called before the getters can return real components instead of stubs.
   */
  public static void register(SdkComponents components)
  {
    DependencyProvider.register(componentKey, components);
  }

  public static EventBus getEventBus() {
    try {
      return getComponents().getEventBus();
    } catch (NullPointerException ignored) {
      return fallback(EventBus.class);
    }
  }

  public static EventSender getEventSender() {
    try {
      return getComponents().getEventSender();
    } catch (NullPointerException ignored) {
      return fallback(EventSender.class);
    }
  }

  /**
   * The stub type is the declared return type, here Flushable, not the concrete registrar class
   * behind it.
   */
  public static Flushable getEventRegistrar() {
    try {
      return getComponents().getEventRegistrar();
    } catch (NullPointerException ignored) {
      return fallback(Flushable.class);
    }
  }

  public static PeriodicTask getPeriodicEventsManager() {
    try {
      return getComponents().getPeriodicEventsManager();
    } catch (NullPointerException ignored) {
      return fallback(PeriodicTask.class);
    }
  }

  public static DeviceInfoProvider getDeviceInfoProvider() {
    try {
      return getComponents().getDeviceInfoProvider();
    } catch (NullPointerException ignored) {
      return fallback(DeviceInfoProvider.class);
    }
  }

  public static RemoteConfigController getRemoteConfigController() {
    try {
      return getComponents().getRemoteConfigController();
    } catch (NullPointerException ignored) {
      return fallback(RemoteConfigController.class);
    }
  }

  public static RequestParamsSource getRequestParamsSource() {
    try {
      return getComponents().getRequestParamsSource();
    } catch (NullPointerException ignored) {
      return fallback(RequestParamsSource.class);
    }
  }

  public static ConsentManager getConsentManager() {
    try {
      return getComponents().getConsentManager();
    } catch (NullPointerException ignored) {
      return fallback(ConsentManager.class);
    }
  }

  public static LifecycleListener getPrivacyEventManager() {
    try {
      return getComponents().getPrivacyEventManager();
    } catch (NullPointerException ignored) {
      return fallback(LifecycleListener.class);
    }
  }

  public static RequestSigner getRequestSigner() {
    try {
      return getComponents().getRequestSigner();
    } catch (NullPointerException ignored) {
      return fallback(RequestSigner.class);
    }
  }

  public static ServiceGateway getServiceGateway() {
    try {
      return getComponents().getServiceGateway();
    } catch (NullPointerException ignored) {
      return fallback(ServiceGateway.class);
    }
  }

  public static TimeSource getTimeSource() {
    try {
      return getComponents().getTimeSource();
    } catch (NullPointerException ignored) {
      return fallback(TimeSource.class);
    }
  }

  public static ThrowingAction getThrowingAction() {
    try {
      return getComponents().getThrowingAction();
    } catch (NullPointerException ignored) {
      return fallback(ThrowingAction.class);
    }
  }

  public static UserInfoStore getUserInfoStore() {
    try {
      return getComponents().getUserInfoStore();
    } catch (NullPointerException ignored) {
      return fallback(UserInfoStore.class);
    }
  }

  public static SessionTracker getSessionTracker() {
    try {
      return getComponents().getSessionTracker();
    } catch (NullPointerException ignored) {
      return fallback(SessionTracker.class);
    }
  }

  public static PermissionProvider getPermissionProvider() {
    try {
      return getComponents().getPermissionProvider();
    } catch (NullPointerException ignored) {
      return fallback(PermissionProvider.class);
    }
  }

  public static UsageStatsSource getUsageStatsSource() {
    try {
      return getComponents().getUsageStatsSource();
    } catch (NullPointerException ignored) {
      return fallback(UsageStatsSource.class);
    }
  }

  public static IrregularityDetector getIrregularityDetector() {
    try {
      return getComponents().getIrregularityDetector();
    } catch (NullPointerException ignored) {
      return fallback(IrregularityDetector.class);
    }
  }

  public static IrregularityMonitor getIrregularityMonitor() {
    try {
      return getComponents().getIrregularityMonitor();
    } catch (NullPointerException ignored) {
      return fallback(IrregularityMonitor.class);
    }
  }

  public static RegistrationProperties getRegistrationProperties() {
    try {
      return getComponents().getRegistrationProperties();
    } catch (NullPointerException ignored) {
      return fallback(RegistrationProperties.class);
    }
  }

  public static RecoveryScheduler getRecoveryScheduler() {
    try {
      return getComponents().getRecoveryScheduler();
    } catch (NullPointerException ignored) {
      return fallback(RecoveryScheduler.class);
    }
  }

  public static RequestScheduler getRequestScheduler() {
    try {
      return getComponents().getRequestScheduler();
    } catch (NullPointerException ignored) {
      return fallback(RequestScheduler.class);
    }
  }

  public static Scheduler getDeviceDataScheduler() {
    try {
      return getComponents().getDeviceDataScheduler();
    } catch (NullPointerException ignored) {
      return fallback(Scheduler.class);
    }
  }

  /**
   * Stubs for this getter implement only Startable.
   */
  public static Startable getInstallStateHandler() {
    try {
      return getComponents().getInstallStateHandler();
    } catch (NullPointerException ignored) {
      return fallback(Startable.class);
    }
  }
  public static IdProvider getInstallationIdProvider(){
    try {
      return getComponents().getInstallationIdProvider();
    } catch (NullPointerException ignored) {
      return fallback(IdProvider.class);
    }
  }

  public static ErrorReporter getErrorReporter() {
    try {
      return getComponents().getErrorReporter();
    } catch (NullPointerException ignored) {
      return fallback(ErrorReporter.class);
    }
  }

  /**
   * Creates the stub through StubFactory for the interface passed in, so each getter's return type
   * decides what the stub implements.
   */
  private static <T> T fallback(Class<T> aClass)
  {
    return StubFactory.create(aClass, logTag, "The SDK must be initiated before calling this method.");
  }
}
