/*
 * Interface through which the engage module's components are reached; EngageComponentsImpl builds
 * and returns them. The event registrar is exposed only as a Flushable, so callers can trigger its
 * subscription.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.common.data.Flushable;
import com.nornera.android.core.private_.DependencyService;

/**
 * Dependency container exposing the engage components.
 */
public interface EngageComponents extends DependencyService
{
	Lifecycle getLifecycle();

	AuthenticationManager getAuthenticationManager();

	PushController getPushController();

	NotificationPresenter getNotificationPresenter();

	DeviceRegistry getDeviceRegistry();

	Flushable getEventRegistrar();

	DiagnosticsRunner getDiagnosticsRunner();
}
