/*
 * Requests a location when the app is reported in the foreground, provided the refresh config
 * allows foreground refreshes. start() subscribes to AppStateEvent on the EventBus and then
 * evaluates the current session state once, treating an unknown state as background. Each state
 * change reads the config fresh from the LocationComponentsProvider. It then calls the
 * LocationRequester with reason "foreground", no callback, and the configured interval as the
 * range.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.AppStateEvent;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.common.data.EventHandler;
import com.nornera.android.common.data.EventSubscription;
import com.nornera.android.common.data.SessionTracker;
import com.nornera.android.location.core.LocationModules;

public class ForegroundWatcher implements Startable
{
    private EventBus taskRunner;
    private LocationRequester locationRequester;
    private LocationComponentsProvider visitSource;
    private SessionTracker settings;
    EventSubscription<AppStateEvent> foregroundListener;

    private ForegroundWatcher(ForegroundWatcherBuilder builder)
    {
        taskRunner = builder.taskRunner;
        visitSource = builder.visitSource;
        locationRequester = builder.locationRequester;
        settings = builder.settings;
        // Subscription tagged with the location module and the Startable simple name; each
        // AppStateEvent is forwarded to onStateChanged.
        foregroundListener = new EventSubscription<>(
                LocationModules.LOCATION_MODULE, Startable.class.getSimpleName(),
                new EventHandler<AppStateEvent>()
                {
                    @Override
                    public void handle(AppStateEvent event)
                    {
                        onStateChanged(event);
                    }
                });
    }

    public void onStateChanged(AppStateEvent event)
    {
        LocalizationRefreshConfig config = visitSource.getLocalizationRefreshConfig();

        // A missing config turns foreground refresh off entirely, so in that case the default
        // interval below is computed but never passed on.
        boolean foregroundLocationEnabled = config != null
                ? config.isForegroundRefreshEnabled()
                : false;

        // Only the exact string FOREGROUND counts; any other state, such as BACKGROUND, requests
        // nothing.
        boolean isForeground = event.getState().equals("FOREGROUND");

        long interval = config != null ? config.getForegroundRefreshInterval() :
                LocalizationRefreshConfig.DEFAULT_FOREGROUND_REFRESH_INTERVAL;

        if (foregroundLocationEnabled && isForeground) {
            // The interval is passed as maxRange, the window in ms within which a held location
            // still counts; with a null callback, nothing is called back to this class.
            locationRequester.requestLocation("foreground", null, interval);
        }
    }

    @Override
    public void start()
    {
        taskRunner.subscribe(AppStateEvent.class, foregroundListener);
        String state = settings.getState();
        // A null session state is treated as background, so start requests a location only when
        // the tracker already reports FOREGROUND.
        if (state == null) {
            state = "BACKGROUND";
        }
        onStateChanged(new AppStateEvent(state));
    }

    /**
     * Builder with no defaults: start or onStateChanged dereferences all four fields, so each
     * setter is needed before build.
     */
    public static class ForegroundWatcherBuilder
    {
        private EventBus taskRunner;
        private LocationComponentsProvider visitSource;
        private LocationRequester locationRequester;
        private SessionTracker settings;

        public ForegroundWatcherBuilder()
        {
        }

        public ForegroundWatcherBuilder setTaskRunner(EventBus taskRunner)
        {
            this.taskRunner = taskRunner;
            return this;
        }

        public ForegroundWatcherBuilder setVisitSource(LocationComponentsProvider visitSource)
        {
            this.visitSource = visitSource;
            return this;
        }

        public ForegroundWatcherBuilder setLocationRequester(LocationRequester locationRequester)
        {
            this.locationRequester = locationRequester;
            return this;
        }

        public ForegroundWatcherBuilder setSettings(SessionTracker settings)
        {
            this.settings = settings;
            return this;
        }

        public ForegroundWatcher build()
        {
            return new ForegroundWatcher(this);
        }
    }

}
