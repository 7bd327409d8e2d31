/*
 * Keeps activity-transition requests in line with the current activity state by sending
 * SdkActivityTransitionRequest events on the bus. cancel() subscribes five listeners and onStop()
 * removes them. When all isCompleted() gates pass, a stored or incoming state produces a pair of
 * requests, type 2 with one transition set and type 1 with the other. When a gate fails,
 * onRelease() sends one type 2 request covering every configured transition. Incoming activity
 * transitions are passed on as "activity_transition" WakeUpTriggerEvents. The config field is
 * replaced only when a prediction-mode event carries a different config.
 */
package com.nornera.android.location.detection;

import android.content.Context;

import com.nornera.android.common.data.SdkOptionsManager;
import com.nornera.android.common.data.ConsentManager;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.TimeSource;

import java.util.HashSet;
import java.util.Set;

public class LocationUpdateManager extends BaseLocationService
{

	private static final String TAG = Logger.getTag(LocationUpdateManager.class);

	private LocationComponentsProvider settings;
	private TimeSource clock;
	private ConsentManager platformConfig;
	private LocationStateStore stateStore;
	private LocationPermissions powerMonitor;

	/**
	 * Read once from settings at construction, or a default instance when settings has none;
	 * afterwards only onConfigChanged replaces it.
	 */
	VisitPredictionConfig config;

	ServiceLocationListener<StateTransitionEvent> stateObserver;
	ServiceLocationListener<VisitsModeAttributes> locationObserver;
	ServiceLocationListener<SdkActivityTransitionEvent> activityObserver;
	ServiceLocationListener<LimitedModeEvent> stopObserver;
	ServiceLocationListener<LocationPermissionChangedEvent> settingsObserver;

	private LocationUpdateManager(Builder builder)
	{
		super(builder.eventBus);
		AppContext.setContext(builder.context);
		this.settings = builder.settings;
		this.clock = builder.clock;
		this.platformConfig = builder.platformConfig;
		this.stateStore = builder.stateStore;
		this.powerMonitor = builder.powerMonitor;
		// Must run after settings is assigned above, because getConfig reads it.
		this.config = getConfig();

		// Transitions are ignored while any gate fails; this listener never triggers a release
		// itself.
		this.stateObserver = new ServiceLocationListener<>(new ServiceEventListener<StateTransitionEvent>(this)
		{
			@Override
			public void handle(StateTransitionEvent transitionEvent)
			{
				if(isCompleted())
				{
					handleState(transitionEvent.getCurrentState());
				}
			}
		});

		this.locationObserver = new ServiceLocationListener<>(new ServiceEventListener<VisitsModeAttributes>(this)
		{
			@Override
			public void handle(VisitsModeAttributes attributes)
			{
				// The cast relies on this listener being subscribed only under
				// PredictionModeEvent.class in cancel().
				PredictionModeEvent event = (PredictionModeEvent) attributes;
				onConfigChanged(event.getPredictionConfig());
			}
		});

		this.activityObserver = new ServiceLocationListener<>(new ServiceEventListener<SdkActivityTransitionEvent>(this)
		{
			@Override
			public void handle(SdkActivityTransitionEvent activityTransitionEvent)
			{
				if(isCompleted())
				{
					WakeUpTriggerEvent wakeUpEvent = new WakeUpTriggerEvent.Builder()
							.setTriggerType("activity_transition")
							.setActivityTransitionType(
									activityTransitionEvent.getCurrentType())
							.setTimestamp(clock.getCurrentTimeMillis())
							.build();

					dispatch(wakeUpEvent);
				}
			}
		});

		// Limited-mode events re-evaluate the gates through requestUpdate, which either re-applies
		// the stored state or releases.
		this.stopObserver = new ServiceLocationListener<>(new ServiceEventListener<LimitedModeEvent>(this)
		{
			@Override
			public void handle(LimitedModeEvent limitedModeEvent)
			{
				requestUpdate();
			}
		});

		this.settingsObserver = new ServiceLocationListener<>(new ServiceEventListener<LocationPermissionChangedEvent>(this)
		{
			@Override
			public void handle(LocationPermissionChangedEvent settingsChangedEvent)
			{
				// Releases unless all gates pass and the event reports a changed permission; when
				// both hold, nothing is sent from here.
				if(!isCompleted() || !settingsChangedEvent.isChangedPermission())
				{
					onRelease();
				}
			}
		});
	}

	/**
	 * The checks short-circuit in order, so the SDK options lookup through AppContext runs only
	 * when the config, consent and permission checks have all passed.
	 */
	private boolean isCompleted()
	{
		return config.isEnabled() && platformConfig.isEnabled()
				&& isFeatureEnabled() && SdkOptionsManager
				.getInstance(AppContext.get()).getOptions().isBackgroundWakeupEnabled();
	}

	private boolean isFeatureEnabled()
	{
		return powerMonitor.isGranted();
	}

	private VisitPredictionConfig getConfig()
	{
		VisitPredictionConfig visitConfig = settings.getVisitPredictionConfig();
		if(visitConfig == null)
		{
			visitConfig = new VisitPredictionConfig();
		}
		return visitConfig;
	}

	/**
	 * With no stored state nothing is requested even when the gates pass; the next transition
	 * event fills the gap.
	 */
	private void requestUpdate()
	{
		if(isCompleted())
		{
			StateTransitionEvent stateEvent = stateStore.getState();
			if(stateEvent != null)
			{
				handleState(stateEvent.getCurrentState());
			}
		}
		else
		{
			onRelease();
		}
	}

	/**
	 * Merging into a HashSet means a transition listed in both sets is sent once; the whole set
	 * goes out as a single type 2 request.
	 */
	private void requestAllTypes()
	{
		Set<SdkActivityTransition> transitions = new HashSet<>(config.getStationaryTransitions());
		transitions.addAll(config.getTransitTransitions());

		sendRequest(2, transitions);
	}

    /**
     * Unsubscribes the same five event classes that cancel() subscribes, then unregisters from the
     * bus.
     */
    @Override
    public void onStop()
    {
        dispatcher.unsubscribe(PredictionModeEvent.class, locationObserver);
        dispatcher.unsubscribe(StateTransitionEvent.class, stateObserver);
        dispatcher.unsubscribe(SdkActivityTransitionEvent.class, activityObserver);
        dispatcher.unsubscribe(LimitedModeEvent.class, stopObserver);
        dispatcher.unsubscribe(LocationPermissionChangedEvent.class, settingsObserver);
        unregister();
    }

    @Override
	public void onRelease()
	{
		requestAllTypes();
	}

	/**
	 * super.cancel() runs before the subscriptions; after this, listener callbacks can start
	 * arriving.
	 */
	@Override
	public void cancel()
	{
		super.cancel();
		dispatcher.subscribe(PredictionModeEvent.class, locationObserver);
		dispatcher.subscribe(StateTransitionEvent.class, stateObserver);
		dispatcher.subscribe(SdkActivityTransitionEvent.class, activityObserver);
		dispatcher.subscribe(LimitedModeEvent.class, stopObserver);
		dispatcher.subscribe(LocationPermissionChangedEvent.class, settingsObserver);
	}

	/**
	 * Only the failing-gate case acts here; when the gates pass, requests wait for a state,
	 * limited-mode or config event.
	 */
	@Override
	public void reset()
	{
		if(!isCompleted())
		{
			onRelease();
		}
	}

    /**
     * Example: a stationary state sends type 2 with the transit transitions and type 1 with the
     * stationary ones, while transit or unknown sends the reverse. Any other type string, or
     * disabled activity transitions, sends nothing.
     */
    private void handleState(ActivityState currentState)
    {
        if(config.isActivityTransitionsEnabled())
        {
            if(currentState.isTransit() || currentState.isUnknown())
            {
                sendRequest(2,
                            config.getStationaryTransitions());
                sendRequest(1,
                            config.getTransitTransitions());
            }
            else if(currentState.isStationary())
            {
                sendRequest(2,
                            config.getTransitTransitions());
                sendRequest(1,
                            config.getStationaryTransitions());
            }
        }
    }

	private void sendRequest(int requestType, Set<SdkActivityTransition> transitions)
	{
		// activityObserver is attached as listener attributes, so transition results come back
		// through it and become wake-up events.
		dispatch(new SdkActivityTransitionRequest.Builder(requestType)
				.setTransitions(transitions)
				.setListenerAttributes(activityObserver)
				.build());
	}

    /**
     * An equal config is ignored, so repeated prediction-mode events with the same settings cause
     * no requests.
     */
    private void onConfigChanged(VisitPredictionConfig config)
    {
        if(!this.config.equals(config))
        {
            this.config = config;
            if(isCompleted())
            {
                StateTransitionEvent stateEvent = stateStore.getState();
                if(stateEvent != null)
                {
                    handleState(stateEvent.getCurrentState());
                }
            }
            else
            {
                onRelease();
            }
        }
    }

    /**
     * context and eventBus are required by the constructor; the other dependencies are optional
     * setters, but the gate checks call platformConfig and powerMonitor, and the built object
     * reads settings at once.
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

        public LocationUpdateManager build()
        {
            return new LocationUpdateManager(this);
        }
    }
}
