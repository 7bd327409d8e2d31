package com.nornera.android.location.detection;

import android.content.Context;
import android.os.Bundle;

import com.nornera.android.common.data.CustomActionEvent;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.common.data.EventHandler;
import com.nornera.android.common.data.EventSubscription;
import com.nornera.android.core.private_.RunnableProcessor;
import com.nornera.android.core.private_.TaskRunner;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.location.LocationGeocoder;
import com.nornera.android.location.core.LocationModules;
import com.nornera.android.location.models.SerializableAddress;

import java.util.List;

/**
 * Runs the location work: starts and stops the detection services through their lifecycle
 * requests and keeps the hosting Android service or job scheduled while tracking is on, turns
 * receiver actions into bus events, and takes each visit through the visits pipeline until it is
 * ready.
 */
public class LocationProvider
{
    static final String SERVICE_ACTION = "com.nornera.android.location.35P9UYOU7RMPTCR0VX7B";

    private static final String TAG = LocationProvider.class.getSimpleName();

    private final Context context;
    private final EventBus eventBus;
    private final List<BaseLocationService> services;
    private final LocationScheduler scheduler;
    private final LocationRequester requester;
    private final LocationComponentsProvider configProvider;
    private final LocationGeocoder geocoder;

    final VisitsPipeline pipeline;

    EventSubscription<Visit> visitListener;

    public LocationProvider(Context context, EventBus eventBus, List<BaseLocationService> services,
                            LocationScheduler scheduler, LocationRequester requester,
                            LocationComponentsProvider configProvider, LocationGeocoder geocoder)
    {
        this.context = context;
        this.eventBus = eventBus;
        this.services = services;
        this.scheduler = scheduler;
        this.requester = requester;
        this.configProvider = configProvider;
        this.geocoder = geocoder;
        VisitsClientConfig clientConfig = configProvider.getVisitsClientConfig();
        pipeline = new VisitsPipeline(clientConfig != null ? clientConfig.getPendingVisitsLimit() : VisitsClientConfig.DEFAULT_PENDING_VISITS_LIMIT);
        pipeline.setListener(new VisitsPipeline.VisitListener()
        {
            @Override
            public void onEventReady(Visit event)
            {
                LocationProvider.this.eventBus.publish(new VisitReadyEvent(event));
            }
        });
        visitListener = new EventSubscription<>(LocationModules.LOCATION_MODULE, TAG, new EventHandler<Visit>()
        {
            @Override
            public void handle(Visit event)
            {
                onVisit(event);
            }
        });
    }

    /**
     * Subscribes every service that is not running to its lifecycle requests.
     */
    public void startCollecting()
    {
        for (BaseLocationService service : services)
        {
            if (!service.isRunning())
            {
                service.cancel();
            }
        }
    }

    /**
     * Takes the visits the services publish through the pipeline.
     */
    public void startMonitoring()
    {
        eventBus.subscribe(Visit.class, visitListener);
    }

    /**
     * Answers location requests from the visits the pipeline makes ready.
     */
    public void startListening()
    {
        requester.start();
    }

    /**
     * Starts the detection services and schedules the Android service or job that hosts them.
     */
    public void start()
    {
        startCollecting();
        eventBus.publish(new StartRequest());
        eventBus.publish(new ResumeEvent());
        scheduler.schedule(context);
    }

    /**
     * Releases what the services registered with the platform, stops them and the hosting service.
     */
    public void stop()
    {
        eventBus.publish(new ReleaseEvent());
        eventBus.publish(new StopRequest());
        scheduler.cancel(context);
    }

    /**
     * Asks for a localization no older than the minimum refresh interval.
     */
    public void requestUpdate(String reason)
    {
        LocalizationRefreshConfig refreshConfig = configProvider.getLocalizationRefreshConfig();
        requester.requestLocation(reason, null, refreshConfig != null
                ? refreshConfig.getMinLocalizationRefreshInterval()
                : LocalizationRefreshConfig.DEFAULT_MIN_LOCALIZATION_REFRESH_INTERVAL);
    }

    /**
     * The hosting service's own action resumes the services; any other action goes on the bus for
     * the service it belongs to.
     */
    public void handleAction(String action, Bundle extras)
    {
        if (SERVICE_ACTION.equals(action))
        {
            eventBus.publish(new ResumeEvent());
        }
        else
        {
            eventBus.publish(new CustomActionEvent(action, extras));
        }
    }

    /**
     * A visit with a fix waits in phase 2 for its address; one without goes straight to phase 3.
     */
    private void onVisit(final Visit event)
    {
        pipeline.addEvent(1, event);
        if (!event.hasFingerprint())
        {
            return;
        }
        pipeline.resolvePending(event.getFingerprint());
        final FixHolder fix = event.getFingerprint().getGpsScan();
        if (fix != null && fix.getGpsFix() != null)
        {
            TaskRunner.builder()
                    .setExecutor(ThreadPools.getBackgroundPool())
                    .step(new RunnableProcessor()
                    {
                        @Override
                        public void execute()
                        {
                            final SerializableAddress address = geocoder.reverseGeocode(fix.getGpsFix().getLatitude(), fix.getGpsFix().getLongitude());
                            eventBus.schedule(TAG, LocationModules.LOCATION_MODULE, new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    pipeline.attachAddress(event, address);
                                }
                            });
                        }
                    })
                    .setModule(LocationModules.LOCATION_MODULE)
                    .start();
        }
    }
}
