/*
 * Predicts visits by placing a single geofence around the latest GPS fix and turning geofence
 * events into "geofence" WakeUpTriggerEvents. A stationary state with a fix gets an exit geofence
 * (transition 2). A transit state with a fix gets a dwell geofence (transition 6) whose radius
 * comes from RadiusCalculator. A stationary state without a fix first triggers an active GPS scan,
 * whose result comes back through geofenceObserver. Each new geofence is preceded by a type 2
 * request, and when the gates fail, onRelease sends the same type 2 request. pendingVisit and
 * dwellPending carry the last fix and a flag for a recorded exit between calls. cancel()
 * subscribes the listeners and onStop() removes them.
 */
package com.nornera.android.location.detection;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.common.data.SdkOptionsManager;
import com.nornera.android.common.data.ConsentManager;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.location.geofencing.GeofencingConfig;

import java.util.Collections;

public class VisitsPredictorTask extends BaseLocationService
{

	private static final String TAG = Logger.getTag(VisitsPredictorTask.class);

	private LocationComponentsProvider settings;
	private TimeSource clock;
	private ConsentManager platformConfig;
	private LocationStateStore stateStore;
	private LocationPermissions powerMonitor;

	/**
	 * Read from settings at construction, or a default instance; only onConfigChanged replaces it.
	 */
	VisitPredictionConfig config;
	/**
	 * Built once from the construction-time config; onConfigChanged replaces config but does not
	 * rebuild this calculator.
	 */
	RadiusCalculator predictor;

	/**
	 * Attached as the request listener on geofence requests; both callbacks are empty, so request
	 * results and errors are dropped.
	 */
	ServiceLocationListener<ListenerAttributes> dwellObserver;
	ServiceLocationListener<GeofenceEvent> activityObserver;
	ServiceLocationListener<GpsScanEvent> geofenceObserver;
	ServiceLocationListener<StateTransitionEvent> stateObserver;
	ServiceLocationListener<VisitsModeAttributes> locationObserver;
	ServiceLocationListener<LimitedModeEvent> stopObserver;
	ServiceLocationListener<LocationPermissionChangedEvent> settingsObserver;

	/**
	 * Last fix a geofence was centred on; resumePendingVisit re-centres on it after limited-mode
	 * or config changes.
	 */
	GpsFix pendingVisit;
	/**
	 * Set by an exit event while stationary, so the next exit geofence is widened; cleared when a
	 * geofence is built and in onStop.
	 */
	boolean dwellPending;

	@Override
	public void reset()
	{
		// Example: with transit and stationary geofencing both disabled, a type 2 request is sent
		// here, and if the gates also fail, onRelease sends a second one.
		if(!isConfigActive() && !isConfigReady())
		{
			requestVisitsUpdate();
		}

		if(isVisitsEnabled() && isCompleted())
		{
			// A type 1 request with no geofences, carrying only activityObserver as the geofencing
			// listener.
			dispatch(new SdkGeofencingRequest.GeofencingRequestBuilder()
					.setEventType(1)
					.setGeofencingListenerAttributes(activityObserver)
					.build());
		}
		else
		{
			onRelease();
		}
	}

	@Override
	public void onStop()
	{
		dispatcher.unsubscribe(StateTransitionEvent.class, stateObserver);
		dispatcher.unsubscribe(PredictionModeEvent.class, locationObserver);
		dispatcher.unsubscribe(GeofenceEvent.class, activityObserver);
		dispatcher.unsubscribe(LimitedModeEvent.class, stopObserver);
		dispatcher.unsubscribe(LocationPermissionChangedEvent.class, settingsObserver);
		// Clearing these prevents a later resumePendingVisit from re-centring on a fix from a
		// previous run.
		pendingVisit = null;
		dwellPending = false;
		unregister();
	}

	@Override
	public void onRelease()
	{
		requestVisitsUpdate();
	}

	/**
	 * Checks only geofencing availability; the config, consent, permission and background-wakeup
	 * checks live in isVisitsEnabled.
	 */
	boolean isCompleted()
	{
		return GeofencingConfig.isAvailable(AppContext.get());
	}

	boolean isConfigActive()
	{
		return config.isTransitGeofenceEnabled();
	}

	boolean isConfigReady()
	{
		return config.isStationaryGeofenceEnabled();
	}

	@Override
	public void cancel()
	{
		super.cancel();
		dispatcher.subscribe(PredictionModeEvent.class, locationObserver);
		dispatcher.subscribe(StateTransitionEvent.class, stateObserver);
		dispatcher.subscribe(GeofenceEvent.class, activityObserver);
		dispatcher.subscribe(LimitedModeEvent.class, stopObserver);
		dispatcher.subscribe(LocationPermissionChangedEvent.class, settingsObserver);
	}

	VisitsPredictorTask(Builder builder)
	{
		super(builder.eventBus);
		AppContext.setContext(builder.context);
		this.settings = builder.settings;
		this.clock = builder.clock;
		this.platformConfig = builder.platformConfig;
		// Runs after settings is assigned and before the RadiusCalculator below is built from its
		// result.
		this.config = loadConfig();
		this.stateStore = builder.stateStore;
		this.powerMonitor = builder.powerMonitor;
		this.predictor = new RadiusCalculator(config);

		dwellObserver = new ServiceLocationListener<>(new WeakCallback<ListenerAttributes>(this)
		{
			@Override
			public void handle(ListenerAttributes listenerAttributes)
			{
			}

			@Override
			public void onError(ServiceError error)
			{
			}
		});

		activityObserver = new ServiceLocationListener<>(new ServiceEventListener<GeofenceEvent>(this)
		{
			@Override
			public void handle(GeofenceEvent geofenceEvent)
			{
				if(isVisitsEnabled() && isCompleted())
				{
					onGeofenceEvent(geofenceEvent);
				}
			}
		});

		// Receives the active-scan results requested in onStateTransition; results without a fix
		// and scan errors are ignored.
		geofenceObserver = new ServiceLocationListener<>(new ScanStateListener(this)
		{
			@Override
			public void handleResult(GpsScanEvent locationEvent)
			{
				if(isVisitsEnabled() && isCompleted() && locationEvent.getGpsFix() != null)
				{
					startVisitDetection(locationEvent.getGpsFix());
				}
			}

			@Override
			public void handleError(ServiceError error)
			{
			}
		});

		stateObserver = new ServiceLocationListener<StateTransitionEvent>(new ServiceEventListener<StateTransitionEvent>(this)
		{
			@Override
			public void handle(StateTransitionEvent transitionEvent)
			{
				if(isVisitsEnabled() && isCompleted())
				{
					VisitsPredictorTask.this.onStateTransition(transitionEvent);
				}
			}
		});

		locationObserver = new ServiceLocationListener<>(new ServiceEventListener<VisitsModeAttributes>(this)
		{
			@Override
			public void handle(VisitsModeAttributes attributes)
			{
				PredictionModeEvent event = (PredictionModeEvent) attributes;
				onConfigChanged(event.getPredictionConfig());
			}
		});

		stopObserver = new ServiceLocationListener<>(new ServiceEventListener<LimitedModeEvent>(this)
		{
			@Override
			public void handle(LimitedModeEvent limitedModeEvent)
			{
				checkVisits();
			}
		});

		settingsObserver = new ServiceLocationListener<>(new ServiceEventListener<LocationPermissionChangedEvent>(this)
		{
			@Override
			public void handle(LocationPermissionChangedEvent settingsChangedEvent)
			{
				// Sends a type 1 request with activityObserver only when all gates pass and the
				// permission actually changed; every other case releases.
				if(isCompleted() && isVisitsEnabled() && settingsChangedEvent.isChangedPermission())
				{
					SdkGeofencingRequest request = new SdkGeofencingRequest.GeofencingRequestBuilder()
							.setEventType(1)
							.setGeofencingListenerAttributes(activityObserver)
							.build();
					dispatch(request);
				}
				else
				{
					onRelease();
				}
			}
		});
	}

	private VisitPredictionConfig loadConfig()
	{
		VisitPredictionConfig visitConfig = settings.getVisitPredictionConfig();
		if(visitConfig == null)
		{
			visitConfig = new VisitPredictionConfig();
		}
		return visitConfig;
	}

	private boolean isVisitsEnabled()
	{
		return config.isEnabled() && platformConfig.isEnabled()
				&& isPowerEnabled() && SdkOptionsManager
				.getInstance(AppContext.get()).getOptions().isBackgroundWakeupEnabled();
	}

	private boolean isPowerEnabled()
	{
		return powerMonitor.isGranted();
	}

	/**
	 * Entered on limited-mode events: it re-centres on the pending fix when the gates pass, and
	 * releases otherwise.
	 */
	private void checkVisits()
	{
		if(isVisitsEnabled() && isCompleted())
		{
			resumePendingVisit();
		}
		else
		{
			onRelease();
		}
	}

	private void onStateTransition(StateTransitionEvent transitionEvent)
	{
		// A stationary state with no GPS data clears earlier geofences and, when stationary
		// geofencing is enabled, asks for an active scan; its fix reaches startVisitDetection
		// through geofenceObserver.
		if(isStationaryWithoutFingerprint(transitionEvent))
		{
			requestVisitsUpdate();
			if(isConfigReady())
			{
				dispatch(GpsScanRequest.ofActiveScan(geofenceObserver));
			}
		}
		else
		{
			ActivityState state = transitionEvent.getCurrentState();
			EventContext fingerprint = state.getFingerprint();
			// Transit or unknown states without a GPS scan are ignored entirely; no geofence is
			// removed.
			if(fingerprint == null || fingerprint.getGpsScan() == null)
			{
				return;
			}

			GpsFix gpsFix = fingerprint.getGpsScan().getGpsFix();
			if(gpsFix != null)
			{
				// A type 2 request goes out before any new geofence, so for a transit state with
				// transit geofencing disabled, or an unknown state, only that request is sent.
				requestVisitsUpdate();
				if(state.isTransit())
				{
					if(isConfigActive())
					{
						onDwellTransition(state, transitionEvent.getPreviousState());
					}
				}
				else if(state.isStationary())
				{
					if(isConfigReady())
					{
						startVisitDetection(gpsFix);
					}
				}
			}
		}
	}

	/**
	 * True only for a stationary state whose fingerprint or GPS scan is missing.
	 */
	private boolean isStationaryWithoutFingerprint(StateTransitionEvent transitionEvent)
	{
		ActivityState currentState = transitionEvent.getCurrentState();
		if(currentState.isStationary())
		{
			EventContext fingerprint = currentState.getFingerprint();
			return (fingerprint == null || fingerprint.getGpsScan() == null);
		}
		return false;
	}

	/**
	 * computeGeofenceRadius reads dwellPending before it is reset below, so one recorded exit
	 * widens exactly the next geofence.
	 */
	private void startVisitDetection(GpsFix gpsFix)
	{
		pendingVisit = gpsFix;
		float minRadius = computeGeofenceRadius();
		dwellPending = false;

		SdkGeofence geofence = buildGeofence(pendingVisit.getLatitude(), pendingVisit.getLongitude(),
											minRadius, false);

		dispatch(new SdkGeofencingRequest.GeofencingRequestBuilder()
				.setEventType(1)
				.setRequestListenerAttributes(dwellObserver)
				.setGeofencingListenerAttributes(activityObserver)
                 .setGeofences(Collections.singletonList(geofence))
				 .build());
	}

	/**
	 * The stored value from the state store is reused as the last radius. Example: dwellPending
	 * with 50 stored gives 100, capped at the configured maximum; further exits double again (100,
	 * 200…) until the cap is reached. A stored value of 0 or less falls back to the base radius.
	 * Without a recorded exit the base radius is used, and the result is always written back.
	 */
	private float computeGeofenceRadius()
	{
		float radius;
		if(dwellPending)
		{
			float geofenceRadius = stateStore.getSpeed();
			geofenceRadius =
					(geofenceRadius > 0) ? geofenceRadius * 2 : config.getStationaryGeofenceRadius();
			radius = Math.min(config.getStationaryGeofenceMaxRadius(), geofenceRadius);
		}
		else
		{
			radius = config.getStationaryGeofenceRadius();
		}
		stateStore.setSpeed(radius);
		return radius;
	}

	/**
	 * The previous state may be null or have no fingerprint, so the calculator can receive a null
	 * stationary fingerprint.
	 */
	private void onDwellTransition(ActivityState currentState, ActivityState previousState)
	{
		EventContext fingerprint = currentState.getFingerprint();
		if (fingerprint == null)
		{
			return;
		}

		EventContext stationaryFingerprint = (previousState != null) ? previousState.getFingerprint() : null;
		PredictedGeofenceEvent predEvent = predictor.computeRadius(stationaryFingerprint, fingerprint);

		// The predicted event is dispatched before the geofence request, so listeners see the
		// radius that will be used.
		dispatch(predEvent);
		double geofenceRadius = predEvent.getGeofenceRadius();

		// The GPS scan and fix were checked for null in onStateTransition, which is the only
		// caller.
		pendingVisit = fingerprint.getGpsScan().getGpsFix();
		SdkGeofence geofence = buildGeofence(pendingVisit.getLatitude(), pendingVisit.getLongitude(), geofenceRadius, true);

		dispatch(new SdkGeofencingRequest.GeofencingRequestBuilder()
				.setEventType(1)
				.setRequestListenerAttributes(dwellObserver)
				.setGeofencingListenerAttributes(activityObserver)
				.setGeofences(Collections.singletonList(geofence))
				.build());
	}

	/**
	 * A type 2 request with no geofences and activityObserver attached; every new geofence is
	 * preceded by one.
	 */
	private void requestVisitsUpdate()
	{
		dispatch(new SdkGeofencingRequest.GeofencingRequestBuilder()
				.setEventType(2)
				.setGeofencingListenerAttributes(activityObserver)
				.build());
	}

	/**
	 * Acts only when the stored state is stationary and a fix has been kept; otherwise nothing is
	 * sent.
	 */
	private void resumePendingVisit()
	{
		StateTransitionEvent transitionEvent = stateStore.getState();
		if (transitionEvent == null)
		{
			return;
		}

		if(transitionEvent.getCurrentState().isStationary())
		{
			if (pendingVisit != null)
			{
				startVisitDetection(pendingVisit);
			}
		}
	}

	/**
	 * A dwell geofence uses transition 6 and the configured dwell time, cast to int, as its
	 * loitering delay; an exit geofence uses 2. The two kinds use different ids. Expiration is
	 * measured from SystemClock.elapsedRealtime plus the configured duration.
	 */
	SdkGeofence buildGeofence(double latitude, double longitude, double radius, boolean dwell)
	{
		SdkGeofence.GeofenceBuilder geofenceBuilder = SdkGeofence.newBuilder();
		int transitionType;
		if(dwell)
		{
			transitionType = 6;
			geofenceBuilder.setLoiteringDelay((int) config.getTransitGeofenceDwellTime());
		}
		else
		{
			transitionType = 2;
		}
		return geofenceBuilder
				.setId(dwell ? "visits_predictor_dwell_geofence_id" : "visits_predictor_geofence_id")
				.setLatitude(latitude).setLongitude(longitude).setRadius(radius)
				.setExpirationDate(SystemClock.elapsedRealtime() + config.getGeofenceDuration())
				.setTriggeringTransitionTypes(transitionType)
				.setMonitoredTransitions(transitionType)
				.setInitialTriggerTransitions(transitionType)
				.setResponsivenessDelay(config.getResponsivenessDelay())
				.build();
	}

	private void onGeofenceEvent(GeofenceEvent geofenceEvent)
	{
		if(geofenceEvent != null)
		{
			// Every non-null geofence event is passed on as a wake-up, whatever the stored state.
			dispatch(new WakeUpTriggerEvent.Builder()
					.setTriggerType("geofence")
					.setTimestamp(clock.getCurrentTimeMillis())
					.setGeofenceTransitionType(geofenceEvent.getTransitionType())
					.build());

			StateTransitionEvent stateEvent = stateStore.getState();
			if (stateEvent == null)
			{
				return;
			}
			// An exit (transition 2) while stationary sets dwellPending, so the next exit geofence
			// built in startVisitDetection uses the widened radius.
			if(stateEvent.getCurrentState().isStationary()
					&& geofenceEvent.getTransitionType() == 2)
			{
				dwellPending = true;
			}
		}
	}

	private void onConfigChanged(VisitPredictionConfig config)
	{
		// An equal config is ignored; a different one either re-centres on the pending fix or
		// releases, depending on the gates.
		if(!this.config.equals(config))
		{
			this.config = config;
			if(isVisitsEnabled() && isCompleted())
			{
				resumePendingVisit();
			}
			else
			{
				onRelease();
			}
		}
	}

	/**
	 * context and eventBus go through the constructor; settings must be set before build(),
	 * because the constructor reads it to load the config.
	 */
	public static class Builder
	{
        private EventBus eventBus;
        private LocationComponentsProvider settings;
		private TimeSource clock;
		private ConsentManager platformConfig;
		private LocationStateStore stateStore;
		private LocationPermissions powerMonitor;
        private Context context;

		public Builder(Context context, EventBus eventBus)
		{
		    this.context = context;
			 this.eventBus = eventBus;
		}

		public Builder setSettings(LocationComponentsProvider settings)
		{
			this.settings = settings;
			return this;
		}

		public Builder setClock(TimeSource clock)
		{
			this.clock = clock;
			return this;
		}

		public Builder setPlatformConfig(ConsentManager platformConfig)
		{
			this.platformConfig = platformConfig;
			return this;
		}

		public Builder setStateStore(LocationStateStore stateStore)
		{
			this.stateStore = stateStore;
			return this;
		}

		public Builder setPowerMonitor(LocationPermissions powerMonitor)
		{
			this.powerMonitor = powerMonitor;
			return this;
		}

		public VisitsPredictorTask build()
		{
			return new VisitsPredictorTask(this);
		}

	}
}
