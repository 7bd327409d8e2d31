/*
 * Builds the engage module's object graph once, in its constructor. It draws on shared services
 * from ComponentLocator, the core scheduler and the given Android context, and keeps each
 * top-level component in a final field for the getters. Construction follows the dependencies: the
 * device registry and request manager come before the push controller that takes them, the push
 * controller before the notification presenter, and the requirements checker before the
 * diagnostics runner. Nothing here initializes the lifecycle, flushes the event registrar or
 * starts diagnostics; callers do that through the returned components.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.ConsentManager;
import com.nornera.android.common.data.ErrorReporter;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.common.data.Flushable;
import com.nornera.android.common.data.PermissionProvider;
import com.nornera.android.common.data.RegistrationProperties;
import com.nornera.android.common.data.RequestParamsSource;
import com.nornera.android.common.data.UserInfoStore;
import com.nornera.android.core.private_.ConnectivityChecker;
import com.nornera.android.core.private_.CoreComponents;
import com.nornera.android.core.private_.DateFormatter;
import com.nornera.android.core.private_.PackageInfoProvider;
import com.nornera.android.core.private_.RequestSigner;
import com.nornera.android.core.private_.TaskScheduler;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.engagement.InLocoEngagementReceiver;

public final class EngageComponentsImpl implements EngageComponents {
	private final Lifecycle lifecycle;
	private final AuthenticationManager authenticationManager;
	private final PushController pushController;
	private final NotificationPresenter notificationPresenter;
	private final DeviceRegistry deviceRegistry;
	private final EngagementApi engagementApi;
	private final ApiValidator apiValidator;
	private final DiagnosticsRunner diagnosticsRunner;
	private final Flushable eventRegistrar;
	private final CoreComponents core;

	@Override
	public Lifecycle getLifecycle() {
		return lifecycle;
	}

	@Override
	public AuthenticationManager getAuthenticationManager() {
		return authenticationManager;
	}

	@Override
	public PushController getPushController() {
		return pushController;
	}

	@Override
	public NotificationPresenter getNotificationPresenter() {
		return notificationPresenter;
	}

	@Override
	public DeviceRegistry getDeviceRegistry() {
		return deviceRegistry;
	}

	@Override
	public Flushable getEventRegistrar() {
		return eventRegistrar;
	}

	@Override
	public DiagnosticsRunner getDiagnosticsRunner() {
		return diagnosticsRunner;
	}

	public EngageComponentsImpl(final Context context, CoreComponents core) {
		this.core = core;
		// Shared services are fetched from the locator before any engage component is built,
		// because several builders below take the same instances. For example, the one event bus
		// goes to the lifecycle, push controller, presenter and event registrar.
		ErrorReporter errorNotifier = ComponentLocator.getErrorReporter();
		RequestParamsSource serviceProvider = ComponentLocator.getRequestParamsSource();
		ConsentManager userSettings = ComponentLocator.getConsentManager();
		RequestSigner dataStore = ComponentLocator.getRequestSigner();
		TimeSource clock = ComponentLocator.getTimeSource();
		UserInfoStore userParams = ComponentLocator.getUserInfoStore();
		EventBus eventStream = ComponentLocator.getEventBus();
		PermissionProvider permissions = ComponentLocator.getPermissionProvider();
		PackageInfoProvider config = ComponentLocator.getPackageInfoProvider();
		RegistrationProperties environmentProvider = ComponentLocator.getRegistrationProperties();
		// The only use of core in this constructor: its scheduler is handed to the push recovery
		// scheduler.
		TaskScheduler scheduler = core.getScheduler();
		apiValidator = new ApiValidatorImpl();
		DateFormatter millisecondsSource = new DateFormatter();
		ConnectivityChecker connectivityChecker = new ConnectivityChecker(context);
		NotificationClickHelper notificationClickHelper = new NotificationClickHelper(InLocoEngagementReceiver.class);
		// The renderer receives the click helper as its pending-intent factory, so notification
		// taps are built by that helper for the receiver class passed to it.
		NotificationRenderer notificationRenderer = NotificationRenderer.builder()
				.setContext(context)
				.setPendingIntentFactory(notificationClickHelper)
				.setConfig(config)
				.build();
		PushRecoveryScheduler pushRecoveryScheduler = new PushRecoveryScheduler(context, scheduler);
		authenticationManager = new AuthenticationManagerImpl(context);
		// One DeviceRegistrationStore instance is shared by the push controller, the notification
		// presenter and the requirements checker, so all three work on the same object.
		deviceRegistry = new DeviceRegistrationStore(context, environmentProvider, userParams);
		// getConfig is called once here, when the graph is built, and its result is handed to the
		// lifecycle.
		lifecycle = new EngageModule.Builder()
				.setEventStream(eventStream)
				.setSettings(ComponentLocator.getRemoteConfigController().getConfig())
				.setConfig(new ConfigTtlPolicy())
				.build();
		// The request manager is built before the push controller and the image loader, both of
		// which take it.
		engagementApi = new EngagementRequestManager.Builder()
				.setContext(context)
				.setConnectivity(connectivityChecker)
				.setClock(millisecondsSource)
				.setAuthHeaderProvider(dataStore)
				.setHttpConfig(errorNotifier)
				.setRetryPolicy(ComponentLocator.getThrowingAction())
				.build();
		// Gathers every collaborator push handling needs. The same errorNotifier instance also
		// goes to the request manager and the presenter.
		pushController = new EngagePushManager.EngagePushManagerBuilder()
				.setContext(context)
				.setRequestApi(engagementApi)
				.setApiValidator(apiValidator)
				.setErrorNotifier(errorNotifier)
				.setAuthenticationManager(authenticationManager)
				.setDeviceRegistry(deviceRegistry)
				.setPushAlarmHelper(pushRecoveryScheduler)
				.setUserParamsProvider(serviceProvider)
				.setPrivacyManager(userSettings)
				.setTimeProvider(clock)
				.setUserManager(userParams)
				.setStream(eventStream)
				.build();
		// Notification images are loaded through the same request manager used for push requests.
		NotificationImageLoader imageLoader = new NotificationImageLoader(engagementApi);
		notificationPresenter = new PushNotificationPresenter.Builder()
				.setRenderer(notificationRenderer)
				.setResourcesLoader(imageLoader)
				.setPushController(pushController)
				.setErrorNotifier(errorNotifier)
				.setDeviceRegistry(deviceRegistry)
				.setEventStream(eventStream)
				.setContext(context)
				.build();
		// The registrar maps bus events using the request params source and the time source; it
		// subscribes only when flush is called.
		eventRegistrar = new EngageEventRegistrar(eventStream, new EngageEventMapper(serviceProvider, clock));
		// The device registry is passed as the push provider source for requirement 5.
		RequirementsChecker requirementsProvider = new RequirementsChecker.RequirementsCheckerBuilder()
				.setContext(context)
				.setPushProvider(deviceRegistry)
				.setUserRegistry(userParams)
				.setPrivacyConsent(userSettings)
				.setPermissions(permissions)
				.build();
		// The diagnostics runner gets its own new table formatter and is not started here.
		diagnosticsRunner = new DiagnosticsController.DiagnosticsBuilder()
				.setContext(context)
				.setRequirements(requirementsProvider)
				.setTableFormatter(new DiagnosticsTableFormatter())
				.build();
	}
}
