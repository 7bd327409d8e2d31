package com.nornera.android.engagement.private_;

import com.nornera.android.common.data.Flushable;
import com.nornera.android.core.private_.DependencyService;

/**
 * Dependency container exposing the engage components; getter names do not match the returned
 * types.
 */
public interface EngageComponents extends DependencyService
{
	Lifecycle getSessionManager();

	AuthenticationManager getDeviceInfo();

	PushController getResourceManager();

	NotificationPresenter getPushDispatcher();

	DeviceRegistry getUserProfile();

	Flushable getEventRegistrar();

	DiagnosticsRunner getRequirementsChecker();
}
