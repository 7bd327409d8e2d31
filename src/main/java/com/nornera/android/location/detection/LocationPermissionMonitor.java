/*
 * Tracks whether the location permission is granted by re-checking it on each ScreenEnterEvent.
 * Each check compares the live state from LocationPermissions with the last state saved in
 * LocationPermissionStorage. The builder gathers the collaborators and the constructor only
 * prepares the subscription; nothing is received until start subscribes it to the EventBus. When
 * the states differ, the new state is saved first and a LocationPermissionChangedEvent is then
 * published through the Dispatcher rather than directly from the handler.
 */
package com.nornera.android.location.detection;

import android.content.Context;

import com.nornera.android.common.data.EventBus;
import com.nornera.android.common.data.EventHandler;
import com.nornera.android.common.data.EventSubscription;
import com.nornera.android.common.data.ScreenEnterEvent;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.Dispatcher;
import com.nornera.android.location.core.LocationModules;

public class LocationPermissionMonitor implements PermissionMonitor
{
    private static final String LOG_TAG = Logger.getTag(LocationPermissionMonitor.class);

    private final LocationPermissions permissions;

    private final Dispatcher executor;

    private final EventBus eventBus;

    private final LocationPermissionStorage storage;

    EventSubscription<ScreenEnterEvent> subscription;

    /**
     * Setters store values without checks. eventBus, permissions, executor and storage are used
     * without null checks, so each must be set before build.
     */
    public static class Builder
    {
        private Context context;

        private EventBus eventBus;

        private LocationPermissions permissions;

        private Dispatcher executor;

        private LocationPermissionStorage storage;

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setEventBus(EventBus eventBus)
        {
            this.eventBus = eventBus;
            return this;
        }

        public Builder setPermissions(LocationPermissions permissions)
        {
            this.permissions = permissions;
            return this;
        }

        public Builder setExecutor(Dispatcher executor)
        {
            this.executor = executor;
            return this;
        }

        public Builder setStorage(LocationPermissionStorage storage)
        {
            this.storage = storage;
            return this;
        }

        public LocationPermissionMonitor build()
        {
            return new LocationPermissionMonitor(this);
        }
    }

    /**
     * The subscription is registered under the location module with this class's name, and its
     * handler runs checkPermission for each screen entry.
     */
    private LocationPermissionMonitor(Builder builder)
    {
        AppContext.setContext(builder.context);
        eventBus = builder.eventBus;
        permissions = builder.permissions;
        executor = builder.executor;
        storage = builder.storage;
        subscription = new EventSubscription<>(LocationModules.LOCATION_MODULE,
                LocationPermissionMonitor.class.getName(),
                new EventHandler<ScreenEnterEvent>()
                {
                    @Override
                    public void handle(ScreenEnterEvent event)
                    {
                        checkPermission();
                    }
                });
    }

    // Stores the current permission state and publishes a change event when it differs from the stored one.
    private void checkPermission()
    {
        // A null stored value means no state has been saved yet. Since equals on the current value
        // returns false for null, the first check saves and publishes. Example: stored true and
        // current false saves false and publishes an event carrying false, while stored false and
        // current false does nothing.
        Boolean isStoredPermissionGranted = storage.getStoredPermission();
        Boolean isCurrentPermissionGranted = permissions.isGranted();

        if (!isCurrentPermissionGranted.equals(isStoredPermissionGranted))
        {
            // Saving before publishing means a second screen entry that arrives before the event
            // is delivered already sees the new state and does not publish again.
            storage.storePermission(isCurrentPermissionGranted);
            // Declared final so the anonymous Runnable can capture it.
            final LocationPermissionChangedEvent change =
                    new LocationPermissionChangedEvent(isCurrentPermissionGranted);
            executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    eventBus.publish(change);
                }
            });
        }
    }

    @Override
    public void start()
    {
        // Must be called for the monitor to react; the constructor alone does not subscribe.
        eventBus.subscribe(ScreenEnterEvent.class, subscription);
    }
}
