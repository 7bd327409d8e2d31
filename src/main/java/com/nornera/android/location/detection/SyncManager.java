package com.nornera.android.location.detection;

import android.content.Context;

import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.common.data.EventHandler;
import com.nornera.android.common.data.EventSubscription;
import com.nornera.android.core.private_.ApiException;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.private_.Payload;
import com.nornera.android.core.private_.RequestModeHeaders;
import com.nornera.android.core.private_.RequestSender;
import com.nornera.android.core.private_.ResponseCallback;
import com.nornera.android.core.private_.ResponseParser;
import com.nornera.android.location.core.LocationModules;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * Uploads the visits the pipeline makes ready, and the check-ins at them, to the visits server. A
 * visit whose upload fails waits in the state store's pipeline (phase 3, ready) and goes, with every
 * other waiting visit, in the bulk request sent along with the next one.
 */
public class SyncManager
{
    private static final String TAG = SyncManager.class.getSimpleName();

    private final EventBus eventBus;
    private final LocationStateStore stateStore;
    private final RequestSender requestSender;

    EventSubscription<VisitReadyEvent> visitListener;
    EventSubscription<CheckInEvent> checkInListener;
    VisitsPipeline waiting;

    public SyncManager(Context context, EventBus eventBus, LocationStateStore stateStore,
                       LocationComponentsProvider configProvider)
    {
        this.eventBus = eventBus;
        this.stateStore = stateStore;
        VisitsClientConfig clientConfig = configProvider.getVisitsClientConfig();
        waiting = new VisitsPipeline(clientConfig != null ? clientConfig.getPendingVisitsLimit() : VisitsClientConfig.DEFAULT_PENDING_VISITS_LIMIT);
        // Built as the analytics uploads build theirs: signed, and after the connectivity check.
        requestSender = new RequestSender.Builder()
                .setContext(context)
                .setResponseParser(new ResponseParser())
                .setRequestModifier(ComponentLocator.getRequestSigner())
                .setRetryPolicy(ComponentLocator.getThrowingAction())
                .build();
        visitListener = new EventSubscription<>(LocationModules.LOCATION_MODULE, TAG, new EventHandler<VisitReadyEvent>()
        {
            @Override
            public void handle(VisitReadyEvent event)
            {
                send(event.getVisitEvent());
            }
        });
        checkInListener = new EventSubscription<>(LocationModules.LOCATION_MODULE, TAG, new EventHandler<CheckInEvent>()
        {
            @Override
            public void handle(CheckInEvent event)
            {
                onCheckIn(event);
            }
        });
    }

    /**
     * Takes back the visits that were waiting when the SDK last stopped, then listens for ready
     * visits and check-ins. All of it runs on this manager's bus thread.
     */
    public void start()
    {
        eventBus.schedule(TAG, LocationModules.LOCATION_MODULE, new Runnable()
        {
            @Override
            public void run()
            {
                VisitsPipeline stored = stateStore.getTrigger();
                if (stored != null)
                {
                    waiting = stored;
                }
            }
        });
        eventBus.subscribe(VisitReadyEvent.class, visitListener);
        eventBus.subscribe(CheckInEvent.class, checkInListener);
    }

    /**
     * A check-in goes as an event of type check_in of the visit it is bound to, the one the location
     * request manager answered it with; one bound to no visit has nothing to go with.
     */
    private void onCheckIn(CheckInEvent checkIn)
    {
        Visit visit = LocationServiceLocator.getRequestManager().bestLocation;
        if (visit != null && checkIn.getLocalizationId() != null
                && checkIn.getLocalizationId().equals(visit.getVisitId()))
        {
            send(visit.toBuilder().setEventType("check_in").build());
        }
    }

    /**
     * Alone to the notify URL when nothing waits; otherwise as the current event of a bulk request
     * that carries the waiting ones. On failure every event of the request waits again.
     */
    private void send(final Visit visit)
    {
        final List<Visit> bulk = new ArrayList<>(waiting.getPendingList(3));
        JSONObject request;
        try
        {
            request = bulk.isEmpty()
                    ? VisitRequestSerializer.serializeVisitEvent(ComponentLocator.getRequestParamsSource(), visit)
                    : VisitRequestSerializer.serializeBulkRequest(ComponentLocator.getRequestParamsSource(),
                    new BulkVisitRequest(Collections.singleton(visit), new HashSet<>(bulk)));
        }
        catch (NetworkException e)
        {
            ComponentLocator.getErrorReporter().logError(TAG, e, LocationModules.LOCATION_MODULE);
            return;
        }
        waiting.drainPending(3);
        requestSender.send(new Payload(request.toString().getBytes(StandardCharsets.UTF_8), Payload.TYPE_EVENTS),
                bulk.isEmpty() ? EndpointUrls.getNotifyUrl() : EndpointUrls.getNotifyBulkUrl(),
                new ResponseCallback<byte[]>()
                {
                    @Override
                    public void onSuccess(byte[] response)
                    {
                        if (!bulk.isEmpty())
                        {
                            saveWaiting(Collections.<Visit>emptyList());
                        }
                    }

                    @Override
                    public void onFailure(ApiException error)
                    {
                        bulk.add(visit);
                        saveWaiting(bulk);
                    }
                },
                RequestModeHeaders.createHeaders(bulk.isEmpty() ? RequestModeHeaders.RequestMode.MODE_REALTIME
                        : RequestModeHeaders.RequestMode.MODE_BULK));
    }

    private void saveWaiting(final List<Visit> events)
    {
        eventBus.schedule(TAG, LocationModules.LOCATION_MODULE, new Runnable()
        {
            @Override
            public void run()
            {
                for (Visit event : events)
                {
                    waiting.addEvent(3, event);
                }
                stateStore.setTrigger(waiting);
            }
        });
    }
}
