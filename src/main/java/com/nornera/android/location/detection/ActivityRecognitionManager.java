package com.nornera.android.location.detection;

import android.content.Context;

import com.nornera.android.common.data.BusEvent;
import com.nornera.android.common.data.CustomActionEvent;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.core.util.CancelableTimer;
import com.nornera.android.core.util.TimerCallback;
import com.nornera.android.location.LocationIntents;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Answers ActivityRecognitionRequest and SdkActivityTransitionRequest through the Play Services
 * client of ActivityDetector. The results come back as LocationReceiver actions, are parsed by
 * ActivityResultParser and go to the listeners that asked.
 */
public class ActivityRecognitionManager extends BaseLocationService implements ActivityDetector.MonitorListener
{
    private final ActivityDetector detector;
    private final ActivityResultParser parser = new ActivityResultParser();
    private final ActivityTransitionsStore transitionsStore;
    private final LocationComponentsProvider configProvider;
    private final TimeSource clock;

    Set<ServiceLocationListener<ActivityDetectedEvent>> pendingListeners = new HashSet<>();
    Set<ServiceLocationListener<SdkActivityTransitionEvent>> transitionListeners = new HashSet<>();
    private CancelableTimer recognitionTimeout;

    ServiceLocationListener<ActivityRecognitionRequest> recognitionListener;
    ServiceLocationListener<SdkActivityTransitionRequest> transitionListener;
    ServiceLocationListener<CustomActionEvent> resultListener;

    public ActivityRecognitionManager(Context context, EventBus eventBus, LocationComponentsProvider configProvider, TimeSource clock)
    {
        super(eventBus);
        AppContext.setContext(context);
        this.detector = new ActivityDetector(context);
        this.transitionsStore = new ActivityTransitionsStore(context);
        this.configProvider = configProvider;
        this.clock = clock;
        detector.setListener(this);

        recognitionListener = new ServiceLocationListener<>(new ServiceEventListener(this)
        {
            @Override
            public void onResult(BusEvent event)
            {
                requestRecognition(((ActivityRecognitionRequest) event).getListener());
            }
        });
        transitionListener = new ServiceLocationListener<>(new ServiceEventListener(this)
        {
            @Override
            public void onResult(BusEvent event)
            {
                requestTransitions((SdkActivityTransitionRequest) event);
            }
        });
        resultListener = new ServiceLocationListener<>(new ServiceEventListener(this)
        {
            @Override
            public void onResult(BusEvent event)
            {
                CustomActionEvent action = (CustomActionEvent) event;
                if (LocationIntents.ACTION_ACTIVITY_UPDATES.equals(action.getAction()))
                {
                    deliverRecognition(parser.parseActivityRecognition(AppContext.get(), action.getAction(), action.getExtras()));
                }
                else if (LocationIntents.ACTION_ACTIVITY_TRANSITIONS.equals(action.getAction()))
                {
                    SdkActivityTransitionEvent transition = parser.parseTransitionResult(AppContext.get(), ActivityRecognitionManager.this.clock, action.getAction(), action.getExtras());
                    if (transition != null)
                    {
                        dispatch(transition, new HashSet<>(transitionListeners));
                    }
                }
            }
        });
    }

    @Override
    public void cancel()
    {
        super.cancel();
        dispatcher.subscribe(ActivityRecognitionRequest.class, recognitionListener);
        dispatcher.subscribe(SdkActivityTransitionRequest.class, transitionListener);
        dispatcher.subscribe(CustomActionEvent.class, resultListener);
    }

    @Override
    public void reset()
    {
        detector.start(dispatcher.get(getServiceName()));
    }

    @Override
    public void onStop()
    {
        dispatcher.unsubscribe(ActivityRecognitionRequest.class, recognitionListener);
        dispatcher.unsubscribe(SdkActivityTransitionRequest.class, transitionListener);
        dispatcher.unsubscribe(CustomActionEvent.class, resultListener);
        detector.stop();
        cancelTimeout();
        pendingListeners.clear();
        unregister();
    }

    @Override
    public void onRelease()
    {
        detector.stopActivityUpdates();
        detector.stopTransitionUpdates();
        transitionsStore.saveTransitions(new HashSet<SdkActivityTransition>());
    }

    private long getTimeout()
    {
        ScanConfig scanConfig = configProvider.getScanConfig();
        return scanConfig != null ? scanConfig.getActivityRecognitionScanTimeout() : ScanConfig.DEFAULT_ACTIVITY_RECOGNITION_SCAN_TIMEOUT;
    }

    /**
     * One recognition serves every listener waiting when it arrives; a listener that waits longer
     * than the scan timeout gets a timeout error.
     */
    private void requestRecognition(ServiceLocationListener<ActivityDetectedEvent> listener)
    {
        boolean requesting = !pendingListeners.isEmpty();
        pendingListeners.add(listener);
        if (!requesting && detector.requestActivityUpdates(getTimeout()))
        {
            recognitionTimeout = new CancelableTimer(dispatcher.get(getServiceName()), new TimerCallback()
            {
                @Override
                public void onTimeout()
                {
                    deliverError(ServiceError.timeout(ServiceError.ACTIVITY_RECOGNITION));
                }
            });
            recognitionTimeout.start(getTimeout());
        }
    }

    /**
     * Type 1 adds the transitions to the ones followed, type 2 removes them; the whole set is then
     * requested again.
     */
    private void requestTransitions(SdkActivityTransitionRequest request)
    {
        Set<SdkActivityTransition> transitions = transitionsStore.loadTransitions();
        if (request.getRequestType() == 1)
        {
            transitions.addAll(request.getTransitions());
            if (request.getListenerAttributes() != null)
            {
                transitionListeners.add(request.getListenerAttributes());
            }
        }
        else
        {
            transitions.removeAll(request.getTransitions());
        }
        transitionsStore.saveTransitions(transitions);
        if (transitions.isEmpty())
        {
            detector.stopTransitionUpdates();
        }
        else
        {
            detector.requestTransitionUpdates(transitions, parser);
        }
    }

    private void deliverRecognition(SdkDetectedActivity activity)
    {
        if (activity == null || pendingListeners.isEmpty())
        {
            return;
        }
        cancelTimeout();
        detector.stopActivityUpdates();
        Collection<ServiceLocationListener<ActivityDetectedEvent>> listeners = new HashSet<>(pendingListeners);
        pendingListeners.clear();
        dispatch(new ActivityDetectedEvent(activity, clock.getCurrentTimeMillis()), listeners);
    }

    private void deliverError(ServiceError error)
    {
        cancelTimeout();
        detector.stopActivityUpdates();
        Collection<ServiceLocationListener<ActivityDetectedEvent>> listeners = new HashSet<>(pendingListeners);
        pendingListeners.clear();
        dispatch(error, listeners);
    }

    private void cancelTimeout()
    {
        if (recognitionTimeout != null)
        {
            recognitionTimeout.cancel();
            recognitionTimeout = null;
        }
    }

    @Override
    public void onActivityStarted()
    {
    }

    @Override
    public void onTransitionStarted()
    {
    }

    @Override
    public void onActivityFailed()
    {
        deliverError(ServiceError.serviceUnavailable(ServiceError.ACTIVITY_RECOGNITION));
    }

    @Override
    public void onTransitionFailed(Set<SdkActivityTransition> request)
    {
    }
}
