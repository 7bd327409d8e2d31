package com.nornera.android.location.detection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.nornera.android.common.data.BusEvent;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.core.AppContext;
import com.nornera.android.location.LocationIntents;
import com.nornera.android.location.geofencing.GeofenceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Registers and removes geofences with Play Services for GeofenceResultEvent requests; the
 * transitions come back through LocationReceiver. The outcome goes to the request's listener.
 */
public class GeofenceManager extends BaseLocationService
{
    ServiceLocationListener<GeofenceResultEvent> requestListener;

    public GeofenceManager(Context context, EventBus eventBus)
    {
        super(eventBus);
        AppContext.setContext(context);
        requestListener = new ServiceLocationListener<>(new ServiceEventListener(this)
        {
            @Override
            public void onResult(BusEvent event)
            {
                handleRequest((GeofenceResultEvent) event);
            }
        });
    }

    /**
     * The geofencing event Play Services put in a LocationReceiver intent.
     */
    public static GeofencingEvent parseEvent(Intent intent)
    {
        return GeofencingEvent.fromIntent(intent);
    }

    @Override
    public void cancel()
    {
        super.cancel();
        dispatcher.subscribe(GeofenceResultEvent.class, requestListener);
    }

    @Override
    public void reset()
    {
    }

    @Override
    public void onStop()
    {
        dispatcher.unsubscribe(GeofenceResultEvent.class, requestListener);
        unregister();
    }

    @Override
    public void onRelease()
    {
    }

    /**
     * A request Play Services refuses, or one that throws, such as without the location
     * permission, answers with an external API error.
     */
    @SuppressLint("MissingPermission")
    private void handleRequest(final GeofenceResultEvent request)
    {
        try
        {
            GeofencingClient client = LocationServices.getGeofencingClient(AppContext.get());
            Task<Void> task;
            if (request.getRequestType() == 1)
            {
                task = client.addGeofences(buildRequest(request.getGeofences()),
                        LocationIntents.getGeofencePendingIntent(AppContext.get()));
            }
            else if (request.getGeofences() == null || request.getGeofences().isEmpty())
            {
                task = client.removeGeofences(LocationIntents.getGeofencePendingIntent(AppContext.get()));
            }
            else
            {
                task = client.removeGeofences(GeofenceUtils.getIds(request.getGeofences()));
            }
            task.addOnSuccessListener(new OnSuccessListener<Void>()
            {
                @Override
                public void onSuccess(Void unused)
                {
                    reply(request, null);
                }
            }).addOnFailureListener(new OnFailureListener()
            {
                @Override
                public void onFailure(Exception e)
                {
                    reply(request, ServiceError.externalApiError());
                }
            });
        }
        catch (RuntimeException e)
        {
            reply(request, ServiceError.externalApiError());
        }
    }

    private void reply(final GeofenceResultEvent request, final ServiceError error)
    {
        if (request.getListener() == null)
        {
            return;
        }
        runOnService(new Runnable()
        {
            @Override
            public void run()
            {
                if (error == null)
                {
                    dispatch(new GeofenceRequestEvent(request.getRequestType()), Collections.singletonList(request.getListener()));
                }
                else
                {
                    dispatch(error, Collections.singletonList(request.getListener()));
                }
            }
        });
    }

    private static GeofencingRequest buildRequest(Collection<SdkGeofence> geofences)
    {
        List<Geofence> platformGeofences = new ArrayList<>();
        int initialTrigger = 0;
        for (SdkGeofence geofence : geofences)
        {
            platformGeofences.add(toPlatformGeofence(geofence));
            if (geofence.getInitialTriggerTransitions() != null)
            {
                initialTrigger = geofence.getInitialTriggerTransitions();
            }
        }
        return new GeofencingRequest.Builder()
                .setInitialTrigger(initialTrigger)
                .addGeofences(platformGeofences)
                .build();
    }

    /**
     * The expiration date is in elapsed realtime; without one the geofence never expires.
     */
    private static Geofence toPlatformGeofence(SdkGeofence geofence)
    {
        int transitions = geofence.getTriggeringTransitionTypes() != null ? geofence.getTriggeringTransitionTypes() : Geofence.GEOFENCE_TRANSITION_EXIT;
        long duration = geofence.getExpirationDate() != null
                ? Math.max(0, geofence.getExpirationDate() - SystemClock.elapsedRealtime())
                : Geofence.NEVER_EXPIRE;
        Geofence.Builder builder = new Geofence.Builder()
                .setRequestId(geofence.getId())
                .setCircularRegion(geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius().floatValue())
                .setExpirationDuration(duration)
                .setTransitionTypes(transitions)
                .setLoiteringDelay(geofence.getLoiteringDelay() != null ? geofence.getLoiteringDelay() : 0);
        if (geofence.getResponsivenessDelay() != null)
        {
            builder.setNotificationResponsiveness(geofence.getResponsivenessDelay());
        }
        return builder.build();
    }
}
