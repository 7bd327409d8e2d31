/*
 * Builds user and screen sessions from AppActionMonitor callbacks and publishes them as bus
 * events. Each callback records foreground or background at once, then posts the real work to
 * handlerWorker, where the session fields are read and written. Foreground publishes a
 * first-opening event once plus an AppStateEvent, and starts a heartbeat timer that keeps
 * persisting the open user session. Screen changes close the previous screen session and open a
 * new one; idle persists the screen session; background publishes both sessions and clears the
 * stored copies. start creates handlerWorker before setListener, because setListener fires a
 * callback at once and every callback posts to that worker.
 */
package com.nornera.android.common.data;

import static com.nornera.android.common.data.AppState.BACKGROUND;
import static com.nornera.android.common.data.AppState.FOREGROUND;

import android.content.Context;

import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.WorkerThread;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public class DefaultSessionTracker implements SessionTracker {

    /**
     * Starts as BACKGROUND. It is set directly on the callback's thread, so getState reflects a
     * change before the posted work has run.
     */
    private AtomicReference<String> appState;

    private AppActionMonitor appActionMonitor;

    private TimeSource timeProvider;

    private UserSessionDatabase userSessionDatabase;

    private boolean trackingEnabled;

    private EventBus stream;

    AppActionMonitor.Listener listener;

    Session currentUserSession;

    Session currentScreenSession;

    /**
     * Non-null while a heartbeat runs; startHeartbeat uses it to tell that a user session is
     * already open.
     */
    Timer heartbeatTimer;

    /**
     * Heartbeat period, taken from package info when available and otherwise from the default.
     */
    long heartbeatIntervalMillis;

    /**
     * How old the stored last-open time must be before a new SessionStartedEvent is published.
     */
    long heartbeatDelayMillis;

    private WorkerThread handlerWorker;

    /**
     * Null after background, so the next screen change starts the user session again.
     */
    private String lastScreenName;

    private DefaultSessionTracker(final Builder builder) {
        trackingEnabled = builder.trackingEnabled;
        appActionMonitor = builder.appActionMonitor;
        timeProvider = builder.timeProvider;
        userSessionDatabase = builder.userSessionDatabase;
        stream = builder.stream;
        appState = new AtomicReference<>(BACKGROUND);

        listener = new AppActionMonitor.Listener() {

            @Override
            public void onForeground() {
                appState.set(FOREGROUND);
                handlerWorker.post(new Runnable() {
                    @Override
                    public void run() {
                        // The stored flag makes the first-opening event fire once per stored data,
                        // not once per process.
                        if (!userSessionDatabase.isFirstOpeningRegistered()) {
                            userSessionDatabase.setFirstOpeningRegistered(true);
                            stream.publish(new FirstOpeningEventData());
                        }
                        stream.publish(new AppStateEvent(FOREGROUND));
                        startHeartbeat();
                    }
                });
            }

            @Override
            public void onBackground() {
                appState.set(BACKGROUND);
                handlerWorker.post(new Runnable() {
                    @Override
                    public void run() {
                        endSession();
                    }
                });
            }

            @Override
            public void onIdle() {
                handlerWorker.post(new Runnable() {
                    @Override
                    public void run() {
                        saveScreenSession();
                    }
                });
            }

            @Override
            public void onScreenChanged(final String activityName) {

                handlerWorker.post(new Runnable() {
                    @Override
                    public void run() {
                        stream.publish(new ScreenEnterEvent(activityName));
                        trackScreen(activityName);
                    }
                });
            }
        };

        heartbeatIntervalMillis = builder.config.getPackageInfo() != null ? builder.config.getPackageInfo().getUserSessionUpdateInterval() : UserSessionConfig.DEFAULT_USER_SESSION_UPDATE_INTERVAL;
        heartbeatDelayMillis = builder.config.getPackageInfo() != null ? builder.config.getPackageInfo().getAppOpenEventMinInterval() : UserSessionConfig.DEFAULT_APP_OPEN_EVENT_MIN_INTERVAL;
    }

    private void startHeartbeat() {
        // An early return keeps repeated foreground and first-screen calls from replacing the open
        // currentUserSession.
        if (heartbeatTimer != null) {
            return;
        }

        if (isSessionExpired()) {
            // The stored timestamp uses elapsed realtime, while session times use wall-clock
            // milliseconds.
            userSessionDatabase.setLastAppOpenTimestamp(timeProvider.getElapsedRealtime());
            stream.publish(new SessionStartedEvent());
        }

        heartbeatTimer = new Timer();
        long systemTime = timeProvider.getCurrentTimeMillis();
        // A new session gets a random id, with start and end both set to now.
        currentUserSession = new Session(UUID.randomUUID().toString(), systemTime, systemTime);
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer ticks run on the Timer's own thread, so the update is posted to
                // handlerWorker to keep session access on that worker.
                handlerWorker.post(new Runnable() {
                    @Override
                    public void run() {
                        updateUserSession();
                    }
                });
            }
        }, heartbeatIntervalMillis, heartbeatIntervalMillis);
    }

    private boolean isSessionExpired() {
        // The time source decides the age, with heartbeatDelayMillis as the threshold.
        return timeProvider.isOlderThan(userSessionDatabase.getLastAppOpenTimestamp(), heartbeatDelayMillis);
    }

    private void endSession() {
        // The timer is cancelled first so that no tick persists the session after it has been
        // published.
        cancelHeartbeat();

        if (currentUserSession != null) {
            long systemTime = timeProvider.getCurrentTimeMillis();
            currentUserSession.setSessionEndTime(systemTime);

            // The screen view is published before the user session, and both get the same end
            // time.
            if (trackingEnabled && currentScreenSession != null) {
                currentScreenSession.setSessionEndTime(systemTime);
                stream.publish(new ScreenViewEventData(currentScreenSession, currentUserSession));
                userSessionDatabase.clearLastScreenSession();
            }

            stream.publish(new UserSessionEventData(currentUserSession));
        }
        stream.publish(new AppStateEvent(BACKGROUND));
        // Clearing the stored copy after publishing stops start from replaying this session on the
        // next run.
        userSessionDatabase.clearLastUserSession();
        lastScreenName = null;
    }

    private void saveScreenSession() {
        long systemTime = timeProvider.getCurrentTimeMillis();

        if (trackingEnabled && currentScreenSession != null) {
            currentScreenSession.setSessionEndTime(systemTime);
            // Persisted so that start can replay the screen view if the process ends before
            // background.
            userSessionDatabase.saveScreenSession(currentScreenSession);
        }
    }

    private void cancelHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.purge();
            heartbeatTimer.cancel();
        }
        // Nulled even when already null, so startHeartbeat always creates a fresh timer
        // afterwards.
        heartbeatTimer = null;
    }

    private void updateUserSession() {
        // Example: with a 60000 ms interval and a start at T, the stored end time after three
        // ticks is about T+180000.
        long systemTime = timeProvider.getCurrentTimeMillis();

        if (currentUserSession != null) {
            currentUserSession.setSessionEndTime(systemTime);
            userSessionDatabase.saveUserSession(currentUserSession);
        }
    }

    public void stop() {
        cancelHeartbeat();
        appActionMonitor.clearListener();
        appActionMonitor.stop();
    }

    public void markFirstOpeningRegistered() {
        userSessionDatabase.setFirstOpeningRegistered(true);
    }


    @Override
    public String getState() {
        return appState.get();
    }

    @Override
    public void start(Thread.UncaughtExceptionHandler uncaughtExceptionHandler ) {
        // The monitor starts first; handlerWorker is created before the listener is attached.
        appActionMonitor.start( uncaughtExceptionHandler );
        handlerWorker = new WorkerThread("User Session Manager", uncaughtExceptionHandler);
        handlerWorker.start();

        // Posted before setListener runs the first callback. It publishes the sessions a previous
        // run stored but never sent.
        handlerWorker.post(new Runnable() {
            @Override
            public void run() {
                Session lastUserSession = userSessionDatabase.getLastUserSession();
                Session lastScreenSession = userSessionDatabase.getLastScreenSession();

                // Check if UserSession and ScreenView were pending and if so, send them
                if (lastUserSession != null) {
                    stream.publish(new UserSessionEventData(lastUserSession));
                    userSessionDatabase.clearLastUserSession();

                    // A stored screen session is replayed only together with a stored user
                    // session, which it is paired with in the event.
                    if (trackingEnabled && lastScreenSession != null) {
                        stream.publish(new ScreenViewEventData(lastScreenSession, lastUserSession));
                        userSessionDatabase.clearLastScreenSession();
                    }
                }
            }
        });

        appActionMonitor.setListener(listener);
    }

    private void trackScreen(final String screenName) {
        if (!trackingEnabled) {
            return;
        }

        // The same screen twice does nothing except refresh lastScreenName.
        if (!screenName.equals(lastScreenName)) {
            long startEndTime;
            // The first screen after background opens the user session, and the screen session
            // starts at that session's start time. After startHeartbeat returns,
            // currentUserSession is set, either newly or by the heartbeat already running.
            if (lastScreenName == null) {
                startHeartbeat();
                startEndTime = currentUserSession.getSessionStartTime();
            } else {
                // Example: A starts at 1000 and its pause saves end 4000. When B resumes at 4100,
                // A is published as 1000–4000 and B starts at 4100.
                stream.publish(new ScreenViewEventData(currentScreenSession, currentUserSession));
                userSessionDatabase.clearLastScreenSession();
                startEndTime = timeProvider.getCurrentTimeMillis();
            }
            currentScreenSession = new Session(screenName, startEndTime, startEndTime);
        }
        lastScreenName = screenName;
    }

    /**
     * trackingEnabled defaults to false, which turns off all screen tracking.
     */
    public static class Builder {
        private Context context;
        private AppActionMonitor appActionMonitor;
        private TimeSource timeProvider;
        private DeviceInfoProvider config;
        private UserSessionDatabase userSessionDatabase;
        private EventBus stream;
        private boolean trackingEnabled;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setAppActionMonitor(AppActionMonitor appActionMonitor) {
            this.appActionMonitor = appActionMonitor;
            return this;
        }

        public Builder setTimeProvider(TimeSource timeProvider) {
            this.timeProvider = timeProvider;
            return this;
        }

        public Builder setConfig(DeviceInfoProvider config) {
            this.config = config;
            return this;
        }

        public Builder setUserSessionDatabase(UserSessionDatabase userSessionDatabase) {
            this.userSessionDatabase = userSessionDatabase;
            return this;
        }

        public Builder setStream(EventBus stream) {
            this.stream = stream;
            return this;
        }

        public Builder setTrackingEnabled(boolean trackingEnabled) {
            this.trackingEnabled = trackingEnabled;
            return this;
        }

        public DefaultSessionTracker build(){
            // build requires every dependency except trackingEnabled and throws through Validator
            // when one is null.
            Validator.notNull(context, "Context");
            Validator.notNull(appActionMonitor, "App Action Monitor");
            Validator.notNull(timeProvider, "Time Provider");
            Validator.notNull(config, "Config Manager");
            Validator.notNull(userSessionDatabase, "User Session Database");
            Validator.notNull(stream, "Stream");

            return new DefaultSessionTracker(this);
        }
    }
}
