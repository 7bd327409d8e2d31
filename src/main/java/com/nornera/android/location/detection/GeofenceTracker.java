/*
 * Connects geofence requests and geofence transition intents arriving on the event bus with the
 * persistent GeofenceStore. Add requests save geofences under the scope class name of the
 * geofencing listener and dispatch a GeofenceResultEvent, and the save is rolled back on error.
 * Other requests dispatch a GeofenceResultEvent and delete the geofences from the store once it
 * succeeds. For a transition intent, the triggered ids are mapped to stored listener names to pick
 * which pending listeners receive the resulting GeofenceEvent. cancel subscribes the two bus
 * listeners and onStop unsubscribes them.
 */
package com.nornera.android.location.detection;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.location.GeofencingEvent;
import com.nornera.android.common.data.CustomActionEvent;
import com.nornera.android.common.data.BusEvent;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.location.geofencing.GeofenceUtils;
import com.nornera.android.location.geofencing.GeofencingConfig;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeofenceTracker extends BaseLocationService {

  /**
   * Collects the context, bus and location policy. The policy stays null unless setLocationPolicy
   * is called, and handleGeofencingEvent uses it on every transition.
   */
  public static class GeofenceTrackerBuilder {

    private Context context;

    private EventBus eventBus;

    private LocationPermissions locationPolicy;

    public GeofenceTrackerBuilder(Context context, EventBus eventBus) {
      this.context = context;
      this.eventBus = eventBus;
    }

    public GeofenceTrackerBuilder setLocationPolicy(LocationPermissions locationPolicy) {
      this.locationPolicy = locationPolicy;
      return this;
    }

    public GeofenceTracker build() {
      return new GeofenceTracker(this);
    }
  }

  private static final String logTag = Logger.getTag(GeofenceTracker.class);

  private LocationPermissions locationPolicy;

  GeofenceStore geofenceStore;

  /**
   * Geofencing listeners registered by addGeofences. A transition reaches only those whose scope
   * class name is stored against a triggered id. Cleared by onStop.
   */
  Set<ServiceLocationListener<GeofenceEvent>> pendingListeners;

  /**
   * Receives CustomActionEvents from the bus and forwards their action and extras to
   * handleIntentAction.
   */
  ServiceLocationListener<CustomActionEvent> locationListener;

  /**
   * Receives SdkGeofencingRequests from the bus and routes them by event type.
   */
  ServiceLocationListener<SdkGeofencingRequest> eventListener;

  /**
   * Snapshot taken in cancel. Both bus listeners ignore events while it is false, and it is not
   * refreshed until cancel runs again.
   */
  boolean geofencingEnabled;

  /**
   * Sets AppContext first because the store lookup right after reads it back through
   * AppContext.get. The tracker itself is passed to the store as its uncaught exception handler.
   */
  GeofenceTracker(GeofenceTrackerBuilder builder) {
    super(builder.eventBus);

    AppContext.setContext(builder.context);
    this.locationPolicy = builder.locationPolicy;
    this.geofenceStore = GeofenceStore.getInstance(AppContext.get(), this);
    this.pendingListeners = new HashSet<>();

    this.locationListener = new ServiceLocationListener<>(
      new ServiceEventListener(this) {

        public void handle(CustomActionEvent event) {
          if (geofencingEnabled) {
            handleIntentAction(event.getAction(), event.getExtras());
          }
        }

        @Override
        public void onResult(BusEvent event) {
          handle((CustomActionEvent) event);
        }
      }
    );

    this.eventListener = new ServiceLocationListener<>(
      new ServiceEventListener(this) {

        public void handle(SdkGeofencingRequest event) {

          if (geofencingEnabled) {
            // Type 1 adds geofences. Type 2 targets every geofence stored for the geofencing
            // listener's scope class when that listener is given, and the event's own geofences
            // otherwise. Any other type is ignored.
            switch (event.getEventType()) {
              case 1:
                addGeofences(
                  event.getGeofences(),
                  event.getRequestListenerAttributes(),
                  event.getGeofencingListenerAttributes()
                );
                break;

              case 2:

                if (event.getGeofencingListenerAttributes() != null) {
                  removeListenerGeofences(
                    event.getRequestListenerAttributes(),
                    event.getGeofencingListenerAttributes()
                  );
                } else {
                  requestAddGeofences(
                    event.getGeofences(),
                    event.getRequestListenerAttributes()
                  );
                }

                break;
            }
          }
        }

        @Override
        public void onResult(BusEvent event) {
          handle((SdkGeofencingRequest) event);
        }
      }
    );
  }

  @Override
  public void reset() {
  }

  /**
   * Removes the dispatcher entry under this service's name, subscribes both bus listeners, then
   * takes the enabled snapshot that both listeners check.
   */
  @Override
  public void cancel() {
    super.cancel();

    dispatcher.remove(getServiceName());

    dispatcher.subscribe(CustomActionEvent.class, locationListener);
    dispatcher.subscribe(SdkGeofencingRequest.class, eventListener);

    this.geofencingEnabled = isGeofencingEnabled();
  }

  /**
   * Undoes cancel: forgets pending listeners, unsubscribes both bus listeners and unregisters the
   * service.
   */
  @Override
  public void onStop() {
    pendingListeners.clear();

    dispatcher.unsubscribe(CustomActionEvent.class, locationListener);
    dispatcher.unsubscribe(SdkGeofencingRequest.class, eventListener);

    unregister();
  }

  /**
   * Dispatches a type 2 request for every stored geofence with no request listener to notify; on
   * success those geofences are deleted from the store.
   */
  @Override
  public void onRelease() {
    restoreGeofences();
  }

  /**
   * Availability check that gates addGeofences; while it returns false, every add is rolled back.
   */
  boolean isCompleted() {
    return GeofencingConfig.isAvailable(AppContext.get());
  }

  boolean isGeofencingEnabled() {
    return GeofencingConfig.isEnabled(AppContext.get());
  }

  /**
   * Sends an external API ServiceError to the single request listener; a null listener means
   * nobody is told.
   */
  private void notifyError(ServiceLocationListener<ListenerAttributes> listener) {
    if (listener != null) {
      dispatch(
        ServiceError.externalApiError(),
        Collections.singletonList(listener)
      );
    }
  }

  /**
   * Reports the added geofences to the request listener as ListenerAttributes of type 1.
   */
  private void notifyAdded(
    Collection<SdkGeofence> geofences,
    ServiceLocationListener<ListenerAttributes> listener) {

    if (listener != null) {
      dispatch(
        new ListenerAttributes(1, geofences),
        Collections.singletonList(listener)
      );
    }
  }

  /**
   * Runs both when geofencing is unavailable and when the add request fails. The listener gets an
   * error, and the rows addGeofences already saved are deleted.
   */
  private void rollbackAdd(
    Collection<SdkGeofence> geofences,
    ServiceLocationListener<ListenerAttributes> listener) {

    notifyError(listener);

    if (geofences != null) {
      this.geofenceStore.deleteGeofences(geofences);
    }
  }

  private void restoreGeofences() {
    requestAddGeofences(geofenceStore.getAllGeofences(), null);
  }

  /**
   * Saves the geofences before asking for them to be added, so the rows exist before the outcome
   * is known; the error callback deletes them again. Rows are keyed by the scope class name, not
   * the listener instance, so listeners whose scopes share a class also share geofences. The
   * geofencing listener joins pendingListeners even when geofences is null.
   */
  private void addGeofences(
    final Collection<SdkGeofence> geofences,
    final ServiceLocationListener<ListenerAttributes> listener,
    final ServiceLocationListener<GeofenceEvent> geofenceListener) {

    if (isCompleted()) {

      if (geofences != null) {
        geofenceStore.saveGeofences(geofences, geofenceListener.getScope().getClass().getName());

        ServiceLocationListener<GeofenceRequestEvent> eventListener = new ServiceLocationListener<>(
          new WeakCallback(this) {

            public void handleResult(GeofenceRequestEvent result) {
              notifyAdded(geofences, listener);
            }

            @Override
            public void onResult(BusEvent event) {
              handleResult((GeofenceRequestEvent) event);
            }

            @Override
            public void onError(ServiceError error) {
              rollbackAdd(geofences, listener);
            }
          }
        );

        dispatch(new GeofenceResultEvent(1, geofences, eventListener));
      }

      pendingListeners.add(geofenceListener);
    } else {
      rollbackAdd(geofences, listener);
    }
  }

  /**
   * Tells the listener first, with ListenerAttributes of type 2, and then deletes the geofences
   * from the store.
   */
  private void removeGeofences(Collection<SdkGeofence> geofences,
                               ServiceLocationListener<ListenerAttributes> listener) {

    if (listener != null) {
      dispatch(
        new ListenerAttributes(2, geofences),
        Collections.singletonList(listener)
      );
    }

    if (geofences != null) {
      geofenceStore.deleteGeofences(geofences);
    }
  }

  /**
   * Acts on one fixed action string only; other actions, and events that parse with an error, are
   * dropped.
   */
  private void handleIntentAction(String action, Bundle extras) {

    if ("com.nornera.android.OA2HSMW8HPZXK5Q6RNIW".equals(action)) {
      GeofencingEvent event = parseEvent(action, extras);

      if (!event.hasError()) {
        handleGeofencingEvent(event);
      }
    }
  }

  /**
   * Collects every geofence stored under the listener's scope class name and dispatches one type 2
   * request for them; buildRequest's callback deletes them on success.
   */
  private void removeListenerGeofences(
    ServiceLocationListener<ListenerAttributes> requestListenerAttributes,
    ServiceLocationListener<GeofenceEvent> geofencingListenerAttributes) {

    Collection<SdkGeofence> listenerGeofences = this.geofenceStore.getGeofencesByListener(
      geofencingListenerAttributes.getScope().getClass().getName()
    );

    dispatch(buildRequest(listenerGeofences, requestListenerAttributes));
  }

  /**
   * Package-private entry shared by the request handler and restoreGeofences.
   */
  void requestAddGeofences(Collection<SdkGeofence> geofences,
                           ServiceLocationListener<ListenerAttributes> listener) {

    dispatch(buildRequest(geofences, listener));
  }

  /**
   * Builds a type 2 GeofenceResultEvent. On success its callback notifies the listener and deletes
   * the geofences; on failure it only sends an error, leaving the store unchanged.
   */
  private GeofenceResultEvent buildRequest(final Collection<SdkGeofence> geofences,
                                           final ServiceLocationListener<ListenerAttributes> listener) {

    ServiceLocationListener<GeofenceRequestEvent> eventListener = new ServiceLocationListener<>(
      new WeakCallback(this) {

        public void handleResult(GeofenceRequestEvent result) {
          removeGeofences(geofences, listener);
        }

        @Override
        public void onResult(BusEvent event) {
          handleResult((GeofenceRequestEvent) event);
        }

        @Override
        public void onError(ServiceError error) {
          notifyError(listener);
        }
      }
    );

    return new GeofenceResultEvent(
      2,
      geofences,
      eventListener
    );
  }

  /**
   * A pending listener is chosen when its scope class name is a key of the id-to-listener map.
   * Example: triggered ids [a, b], stored under names A and B, with pending listeners of scope
   * classes A and C, select only the listener of class A.
   */
  private void handleGeofencingEvent(GeofencingEvent triggeringEvent) {

    Location triggeringLocation = triggeringEvent.getTriggeringLocation();
    boolean mockedLocation = locationPolicy.isMockLocation(triggeringLocation);
    GpsFix triggeringFix = GpsFix.fromLocation(triggeringLocation);

    List<String> geofenceIds = GeofenceUtils.getRequestIds(triggeringEvent.getTriggeringGeofences());

    Set<ServiceLocationListener<GeofenceEvent>> listeners = new HashSet<>();
    Map<String, Collection<String>> map = this.geofenceStore.mapGeofenceIdsToListeners(geofenceIds);
    Collection<String> currentList;

    for (ServiceLocationListener<GeofenceEvent> listener : pendingListeners) {
      currentList = map.get(listener.getScope().getClass().getName());
      if (currentList != null) {
        listeners.add(listener);
      }
    }

    // The event carries the stored geofences for the triggered ids, not the platform's geofence
    // objects, so ids missing from the store are left out.
    GeofenceEvent geofenceEvent = new GeofenceEvent
      .GeofenceEventBuilder()
      .setTriggeringFix(triggeringFix)
      .setTransitionType(triggeringEvent.getGeofenceTransition())
      .setTriggeringGeofences(this.geofenceStore.getGeofences(geofenceIds))
      .setMockedLocation(mockedLocation)
      .build();

    // Only the passive scan event is gated by the policy. The geofence event below is dispatched
    // either way, even to an empty listener set.
    if (locationPolicy.isAllowed(triggeringLocation)) {
      dispatch(
        new GpsScanEvent.GpsScanEventBuilder()
          .setGpsFix(triggeringFix)
          .setActiveScan(false)
          .setMockedLocation(mockedLocation)
          .build()
      );
    }

    dispatch(geofenceEvent, listeners);
  }

  /**
   * Rebuilds an Intent from the action and extras so GeofenceManager can parse it into a Play
   * services GeofencingEvent.
   */
  GeofencingEvent parseEvent(String action, Bundle extras) {
    return GeofenceManager.parseEvent(new Intent(action).putExtras(extras));
  }
}
