/*
 * Routes events from the event bus into two EventDispatcher instances. Each has its own storage
 * and API client, but they share one request sender and one JSON serializer. Events are held in
 * pendingEvents until every registered SDK has published its EventsConfig or the ten-second
 * startup timer fires, and are then replayed through processEvent. processEvent reads the per-SDK
 * config to drop, store or immediately send each event. It uses the instant dispatcher for types
 * with logging enabled and the periodic one otherwise. Configs also define priority groups, which
 * are rebuilt on every config update and used both for record priority and as storage filters.
 * start() subscribes to the bus and starts the dispatchers, flush() undoes that, and stop() arms
 * the startup timer.
 */
package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.common.core.CommonModules;
import com.nornera.android.common.core.SdkRegistry;
import com.nornera.android.common.core.SdkVersion;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.ApiException;
import com.nornera.android.core.private_.ContextCallback;
import com.nornera.android.core.private_.DateFormatter;
import com.nornera.android.core.private_.ErrorListener;
import com.nornera.android.core.private_.EventEntry;
import com.nornera.android.core.private_.RecordFactory;
import com.nornera.android.core.private_.JsonBatchSerializer;
import com.nornera.android.core.private_.RecordSerializer;
import com.nornera.android.core.private_.EventStore.OperationCallback;
import com.nornera.android.core.private_.RequestRecord;
import com.nornera.android.core.private_.RequestSender;
import com.nornera.android.core.private_.RequestSigner;
import com.nornera.android.core.private_.ResponseParser;
import com.nornera.android.core.private_.StorageInfo;
import com.nornera.android.core.private_.ThrowingAction;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.core.util.CancelableTimer;
import com.nornera.android.core.util.TimerCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class EventManager implements EventSender, Thread.UncaughtExceptionHandler {

    private static final String TAG = EventManager.class.getSimpleName();
    private static final String logTag = Logger.getTag(EventManager.class);

    private ErrorReporter errorLogger;
    private TimeSource clock;
    private RequestSigner networkState;
    private EventBus eventStream;
    private ConsentManager appState;
    private RequestParamsSource deviceInfo;
    EventDispatcher instantDispatcher;
    EventDispatcher periodicDispatcher;
    EventSubscription<Event> eventSubscriber;
    EventSubscription<PrivacyConsentChangedEvent> stateSubscriber;
    EventSubscription<EventsConfigEvent> configSubscriber;
    RecordFactory eventBuilder;
    private ContextCallback contextListener;
    RecordSerializer analyticsSink;
    private ResponseParser sessionTracker;
    private ErrorListener storage;
    /**
     * Set once the configs are complete or the startup timer fires; while it is false and configs
     * are incomplete, incoming events wait in pendingEvents.
     */
    private boolean ready;
    private CancelableTimer startupTimer;
    /**
     * Ten seconds: the startup timer's delay before queued events are flushed even if some SDK
     * configs are still missing.
     */
    private static final long flushTimeoutMillis = TimeUnit.SECONDS.toMillis(10L);
    /**
     * Events received before readiness, kept in arrival order and emptied by flushQueuedEvents.
     */
    private List<Event> pendingEvents;
    /**
     * Event names grouped by priority in ascending order. The same object is passed to both
     * storages as filters, and rebuildPriorities refills it in place rather than assigning a new
     * list.
     */
    private List<List<String>> eventPriorities;
    /**
     * Config per SDK name, seeded with the build config under "common". Its size is compared with
     * the registered SDK count to decide readiness.
     */
    private Map<String, EventsConfig> eventConfigs;

    private EventManager(EventManagerBuilder builder) {
        this.errorLogger = builder.errorLogger;
        this.clock = builder.clock;
        this.networkState = builder.networkState;
        this.eventStream = builder.eventStream;
        this.appState = builder.appState;
        this.deviceInfo = builder.deviceInfo;
        this.eventBuilder = new RecordFactory();
        this.ready = false;
        // On timeout it marks the manager ready and flushes queued events, logging any failure
        // instead of letting it escape the timer.
        this.startupTimer = new CancelableTimer(EventManager.this.eventStream.get(TAG),
                new TimerCallback() {
                    @Override
                    public void onTimeout() {
                        try {
                            EventManager.this.ready = true;
                            flushQueuedEvents();
                        } catch (Throwable t) {
                            EventManager.this.errorLogger.logError(logTag, t,
                                    CommonModules.EVENTS);
                        }
                    }
                });
        this.pendingEvents = new ArrayList<>();

        // Listeners
        this.contextListener = new ContextCallback() {
            @Override
            public void onInit(Context context, RequestRecord request) {
                EventManager.this.eventStream.publish(new RequestPerformedEvent(request));
            }
        };

        this.sessionTracker = new ResponseParser();

        // Error listener passed to the request sender
        this.storage =
                new IrregularityErrorListener(errorLogger, CommonModules.EVENTS, logTag);

        // Event subscribers
        String tag = TAG;
        this.eventSubscriber = new EventSubscription<Event>(
                CommonModules.EVENTS,
                tag,
                new EventHandler<Event>() {
                    @Override
                    public void handle(Event event) {
                        // Events are queued only while the configs are incomplete and the manager
                        // is not ready. For example, with three registered SDK names and two
                        // configs stored, an event is queued.
                        if (eventConfigs.size() !=
                                SdkRegistry.getInstance().getSdkNames().size() && !ready) {
                            pendingEvents.add(event);
                        } else {
                            processEvent(event);
                        }
                    }
                });

        this.stateSubscriber = new EventSubscription<PrivacyConsentChangedEvent>(
                CommonModules.EVENTS,
                tag,
                new EventHandler<PrivacyConsentChangedEvent>() {
                    @Override
                    public void handle(PrivacyConsentChangedEvent event) {
                        // Withdrawn consent deletes the forced event types from both dispatchers.
                        // In both cases the common session params are rebuilt.
                        if (!event.getPrivacyConsent()) {
                            discardNonPersistentEvents();
                        }
                        fillSessionParams(analyticsSink);
                    }
                });

        this.configSubscriber = new EventSubscription<EventsConfigEvent>(
                CommonModules.EVENTS,
                tag,
                new EventHandler<EventsConfigEvent>() {
                    @Override
                    public void handle(EventsConfigEvent event) {
                        putConfig(event.getSdk(), event.getEventsConfig());
                        // Runs once, for the config whose put brings the map to the registered SDK
                        // count. For example, with three names registered, that is the put that
                        // makes three entries. Later configs only regroup priorities, because
                        // ready is then true.
                        if (eventConfigs.size() ==
                                SdkRegistry.getInstance().getSdkNames().size() && !ready) {
                            startupTimer.cancel();
                            flushQueuedEvents();
                            ready = true;
                        }
                    }
                });

        // Must exist before putConfig below and before initSenders, which hands eventPriorities to
        // both storages.
        eventPriorities = new ArrayList<>();
        eventConfigs = new HashMap<>();

        // Seeds the build config under "common", which also builds the first priority groups.
        putConfig("common", builder.configProvider.getBuildInfo());

        initSenders(builder);
    }

    /**
     * Deletes the events returned by {@link #getPersistentEventNames()} from both dispatchers.
     */
    private void discardNonPersistentEvents() {
        periodicDispatcher.deleteEvents(getPersistentEventNames());
        instantDispatcher.deleteEvents(getPersistentEventNames());
    }


    /**
     * Each storage gets its own callback, which publishes storage results on the bus as a
     * StorageOperationEvent.
     */
    private OperationCallback createEventListener() {
        return new OperationCallback() {
            @Override
            public void onResult(StorageInfo result) {
                EventManager.this.eventStream.publish(new StorageOperationEvent(result));
            }
        };
    }

    /**
     * Only when the EVENTS module is enabled, calls pause() on both dispatchers, which runs each
     * scheduler's performUpdate(false).
     */
    private void startSenders() {
        if (CommonModules.EVENTS.isEnabled()) {
            periodicDispatcher.pause();
            instantDispatcher.pause();
        }
    }

    /**
     * Passed as the exception handler to both storages and both API clients; the error is only
     * logged.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        errorLogger.logError(logTag, e, CommonModules.EVENTS);
    }

    /**
     * Starts the senders before replaying, replays in arrival order and clears the queue
     * afterwards.
     */
    private void flushQueuedEvents() {
        startSenders();

        for (Event ev : pendingEvents) {
            processEvent(ev);
        }

        pendingEvents.clear();
    }

    /**
     * The TreeMap keeps priority keys ascending, so group index 0 holds the lowest priority
     * number, and a null EventConfig takes the default priority. For example, configs {a:2, b:1,
     * c:2} give [[b],[a,c]], with order inside a group following map iteration, so
     * getPriority("b") is 0 and getPriority("a") is 1.
     */
    private void rebuildPriorities() {
        SortedMap<Integer, List<String>>  sortedEvents = new TreeMap<>();

        for(Map.Entry<String, EventsConfig> entry : eventConfigs.entrySet()) {
            Map<String, EventConfig> configs = entry.getValue().getEventConfigs();

            for (String event : configs.keySet()){
                int priority;
                EventConfig config = configs.get(event);
                if(config != null) {
                    priority = config.getPriority();
                } else {
                    priority = EventConfig.defaultPriority;
                }

                if(!sortedEvents.containsKey(priority)) {
                    sortedEvents.put(priority, new ArrayList<String>());
                }
                List<String> eventsList = sortedEvents.get(priority);

                if(eventsList != null) {
                    eventsList.add(event);
                }
            }
        }

        eventPriorities.clear();
        eventPriorities.addAll(sortedEvents.values());
    }

    /**
     * Unsubscribes from the event stream and stops both dispatchers
     */
    @Override
    public void flush() {
        // Stop listening events
        eventStream.unsubscribe(Event.class, eventSubscriber);
        eventStream.unsubscribe(PrivacyConsentChangedEvent.class, stateSubscriber);
        eventStream.unsubscribe(EventsConfigEvent.class, configSubscriber);
        // Reverses start(): the three unsubscribes match its subscribes, and each dispatcher
        // detaches its scheduler listener.
        this.periodicDispatcher.stop();
        this.instantDispatcher.stop();
    }

    @Override
    public ContextCallback getContextCallback() {
        return contextListener;
    }

    /**
     * Collects the names whose EventConfig is forced, across all SDK configs; a name forced in two
     * configs appears twice.
     */
    protected List<String> getPersistentEventNames() {
        List<String> persistentEvents = new ArrayList<>();
        for (Map.Entry<String, EventsConfig> sdkEntry : eventConfigs.entrySet()) {
            Map<String, EventConfig> configMap = sdkEntry.getValue().getEventConfigs();
            for (Map.Entry<String, EventConfig> entry : configMap.entrySet()) {

                if (entry.getValue().isForced()) {
                    persistentEvents.add(entry.getKey());
                }
            }
        }
        return persistentEvents;
    }

    /**
     * Starts the startup timer and, when the app state is disabled, discards the flagged events
     */
    @Override
    public synchronized void stop() {
        // Does nothing when the EVENTS module is disabled. Otherwise the work runs on the bus, so
        // the ten-second fallback counts from when that scheduled task runs.
        if (!CommonModules.EVENTS.isEnabled()) {
            return;
        }

        eventStream.schedule(TAG, CommonModules.EVENTS, new Runnable() {
            @Override
            public void run() {
                startupTimer.start(flushTimeoutMillis);
                if (!appState.isEnabled()) {
                    discardNonPersistentEvents();
                }
            }
        });
    }

    /**
     * An unknown SDK gets a fresh default EventsConfig, which is not stored in eventConfigs.
     */
    private EventsConfig getEventConfig(String sdk) {
        if (eventConfigs.containsKey(sdk)) {
            return eventConfigs.get(sdk);
        }

        return new EventsConfig();
    }

    /**
     * Subscribes the three handlers and then starts both dispatchers' schedulers; the handlers
     * only receive events after this.
     */
    @Override
    public void start() {
        // stream
        eventStream.subscribe(Event.class, eventSubscriber);
        eventStream.subscribe(PrivacyConsentChangedEvent.class, stateSubscriber);
        eventStream.subscribe(EventsConfigEvent.class, configSubscriber);

        // event senders
        this.periodicDispatcher.start();
        this.instantDispatcher.start();
    }


    /**
     * Sends an {@link Event} instance right away through the instant dispatcher.
     *
     * @param event    the {@link Event} instance
     * @param callback a {@link EventCallback} instance
     */
    @Override
    public void send(final Event event, final EventCallback callback) {
        eventStream.schedule(TAG, CommonModules.SDK, new Runnable() {
            @Override
            public void run() {
                try {
                    // Direct sends use the clock time and a fixed priority of 1 rather than the
                    // priority groups.
                    EventEntry eventEntry = eventBuilder.createRecord(clock.getCurrentTimeMillis(),
                            event.getEventValues(),
                            event.getEventType(), 1);

                    // The options are forced and have no storeOnError, so a failed send is
                    // reported to the callback but not kept in storage.
                    EventManagementOptions options = new EventManagementOptions.Builder()
                            .setForce(true)
                            .setListener(new ActionListener() {
                                @Override
                                public void onResult(ApiException exception) {
                                    if (callback != null) {
                                        callback.onError(exception);
                                    }
                                }

                                @Override
                                public void onStart() {
                                    if (callback != null) {
                                        callback.onComplete();
                                    }
                                }
                            }).build();

                    instantDispatcher.sendNow(eventEntry, options);
                } catch (Throwable t) {
                    if (callback != null) {
                        callback.onError(new ApiException(t));
                    }
                    // Every synchronous failure reaches the callback, but only retriable ones are
                    // logged.
                    if (ApiException.isRetriable(t)) {
                        errorLogger.logError(logTag, t, CommonModules.EVENTS);
                    }
                }
            }
        });
    }


    /**
     * Drops the event when EVENTS is disabled, when v2 is on and the type is disabled, or when the
     * app state is disabled and wakeup is off; otherwise it builds a record and dispatches it. For
     * example, a type with transmission on, wakeup off and logging on, while the app state is
     * enabled, goes straight to the instant dispatcher with force false.
     */
    void processEvent(final Event event) {
        if (!CommonModules.EVENTS.isEnabled()) {
            return;
        }
        eventStream.schedule(TAG, CommonModules.EVENTS, new Runnable() {
            @Override
            public void run() {
                String eventType = event.getEventType();

                final EventsConfig config = getEventConfig(event.getSdk());

                if (config.isV2Enabled() && !config.isEventEnabled(eventType)) {
                    return;
                }

                boolean isImmediateSend = config.isEventTransmissionEnabled(eventType);
                boolean isAllowed = config.isEventWakeupEnabled(eventType);
                boolean isTraceable = config.isEventLoggingEnabled(eventType);

                //Skips the event if the app state is disabled and wake up is not allowed
                if (!appState.isEnabled() && !isAllowed) {
                    return;
                }

                // Prefers the event's own event_timestamp and falls back to the clock; a value
                // that is not a Long makes the cast throw.
                Long currentTime = (Long) event.getEventValues().get("event_timestamp");
                if (currentTime == null) {
                    currentTime = clock.getCurrentTimeMillis();
                }

                EventEntry eventEntry = eventBuilder.createRecord(currentTime,
                        event.getEventValues(),
                        eventType,
                        getPriority(eventType));

                // Logging-enabled types go to the instant dispatcher with dev-log callbacks; the
                // others go to the periodic dispatcher with no listener.
                if (isTraceable) {
                    dispatch(instantDispatcher, eventEntry, isImmediateSend, isAllowed,
                            new ActionListener() {
                                @Override
                                public void onResult(ApiException exception) {
                                    if (event.isDevLoggable()) {
                                        DevLogger.w("Failed to send event: " + eventType);
                                    }
                                }

                                @Override
                                public void onStart() {
                                    if (event.isDevLoggable()) {
                                        DevLogger.i("Event sent: " + eventType);
                                    }
                                }
                            });

                } else {
                    dispatch(periodicDispatcher, eventEntry, isImmediateSend, isAllowed,
                            null);
                }
            }
        });
    }

    /**
     * Wakeup permission becomes the force flag, which lets storeEvent keep an event even when its
     * dispatcher's config disables sending. storeOnError makes a failed immediate send fall back
     * to storage.
     */
    private void dispatch(EventDispatcher dispatcher,
                          EventEntry eventEntry,
                          boolean isImmediateSend,
                          boolean isAllowed,
                          ActionListener actionListener) {

        EventManagementOptions options = new EventManagementOptions.Builder()
                .setForce(isAllowed)
                .setStoreOnError(true)
                .setListener(actionListener)
                .build();

        if (isImmediateSend) {
            dispatcher.sendNow(eventEntry, options);
        } else {
            dispatcher.storeEvent(eventEntry, options);
        }
    }

    /**
     * Calculates and returns the priority of an established event type.
     *
     * @param eventType the {@link String} representing the event trigger name
     * @return the index of the priority group holding the type, or {@link Integer#MAX_VALUE} if none does
     */
    private int getPriority(String eventType) {
        // The first matching group wins, so a type listed under two priorities takes the lower
        // index.
        for (int i = 0; i < eventPriorities.size(); i++) {
            if (eventPriorities.get(i).contains(eventType)) {
                return i;
            }
        }

        return Integer.MAX_VALUE;
    }

    /**
     * Builds the common fields attached by the serializer from the current device params and time;
     * it runs once at setup and again on every consent change.
     */
    private void fillSessionParams(RecordSerializer analyticsSink) {
        UserRequestParams userParams = deviceInfo.createUserRequestParams();
        long timestamp = clock.getCurrentTimeMillis();

        Map<String, Serializable> params = new HashMap<>();
        params.put("mad_id", userParams.getMadId());
        params.put("ilm_id", userParams.getIlmId());
        // The same instant as event_timestamp, formatted as ISO 8601.
        params.put("sdt", DateFormatter.formatIso8601(new Date(timestamp)));
        params.put("type", "sdk_analytics");
        params.put("sdk_code_version", userParams.getSdkCodeVersion());
        params.put("app_id", userParams.getAppId());
        params.put("os", userParams.getOsName());
        params.put("os_version", String.valueOf(userParams.getOsVersion()));
        params.put("app_session_id", SdkVersion.CORE_VERSION);
        params.put("app_package_name", userParams.getPackageName());
        params.put("event_timestamp", timestamp);
        params.put("event_time_zone", userParams.getTimeZone());

        analyticsSink.addCommonData(params);
    }

    /**
     * Builds two pipelines in the same order: storage, then API client, then dispatcher. The
     * periodic one uses the build config with analytics storage options; the instant one uses the
     * system config with critical-event options. Both share the request sender and the serializer.
     */
    private void initSenders(EventManagerBuilder builder) {

        RequestSender requestor;
        RecordSerializer eventSink;
        EventsApiClient client;

        DatabaseConfig storageOptions = StorageOptions.createAnalyticsOptions();
        EventsConfig eventsConfig = builder.configProvider.getBuildInfo();
        AsyncStorage storage = new ClientBuilder()
                .setContext(builder.context)
                .setConfig(eventsConfig)
                .setOptions(storageOptions)
                .setExceptionHandler(this)
                .setFilters(eventPriorities)
                .setCallbacks(createEventListener())
                .build();

        requestor = new RequestSender.Builder()
                .setContext(builder.context)
                .setResponseParser(sessionTracker)
                .setRequestModifier(networkState)
                .setSettings(this.storage)
                .setErrorReporter(contextListener)
                .setRetryPolicy(builder.retryPolicy)
                .build();

        // The argument depends only on the build config's gzip flag, and it applies to both
        // clients because they share this serializer.
        this.analyticsSink = new JsonBatchSerializer(eventsConfig.isGzipEnabled() ? 101 : 100);

        // Fills the common params once here; the consent handler refills them later.
        fillSessionParams(this.analyticsSink);
        eventSink = this.analyticsSink;

        client = new EventsApiClient.Builder()
                .setContext(builder.context)
                .setEventsConfig(eventsConfig)
                .setProcessor(eventSink)
                .setRequestor(requestor)
                .setExceptionHandler(this)
                .setOptions(storageOptions)
                .build();

        periodicDispatcher = new EventDispatcher.EventDispatcherBuilder()
                .setContext(builder.context)
                .setScheduler(builder.periodicScheduler)
                .setConfig(eventsConfig)
                .setEventsClient(client)
                .setEventsStorage(storage)
                .setStream(builder.eventStream)
                .build();

        //Initiate Instant Dispatcher System
        storageOptions = StorageOptions.createCriticalEventsOptions();
        eventsConfig = builder.configProvider.getSystemInfo();
        storage = new ClientBuilder()
                .setContext(builder.context)
                .setConfig(eventsConfig)
                .setOptions(storageOptions)
                .setExceptionHandler(EventManager.this)
                .setFilters(eventPriorities)
                .setCallbacks(createEventListener())
                .build();

        client = new EventsApiClient.Builder()
                .setContext(builder.context)
                .setEventsConfig(eventsConfig)
                .setProcessor(eventSink)
                .setRequestor(requestor)
                .setExceptionHandler(this)
                .setOptions(storageOptions)
                .build();

        instantDispatcher = new EventDispatcher.EventDispatcherBuilder()
                .setContext(builder.context)
                .setScheduler(builder.instantScheduler)
                .setConfig(eventsConfig)
                .setEventsClient(client)
                .setEventsStorage(storage)
                .setStream(builder.eventStream)
                .build();
    }

    /**
     * Replaces any earlier config for the same SDK and regroups the priorities from all stored
     * configs.
     */
    private void putConfig(String sdk, EventsConfig config) {
        eventConfigs.put(sdk, config);
        rebuildPriorities();
    }

    public static class EventManagerBuilder {
        private Context context;
        private PeriodicRequestScheduler instantScheduler;
        private PeriodicRequestScheduler periodicScheduler;
        private ErrorReporter errorLogger;
        private TimeSource clock;
        /**
         * Stays null unless set, and is passed to RequestSender as the request modifier.
         */
        private RequestSigner networkState = null;
        private EventBus eventStream;
        private ConsentManager appState;
        private RequestParamsSource deviceInfo;
        private ThrowingAction retryPolicy;
        private DeviceInfoProvider configProvider;

        public EventManagerBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public EventManagerBuilder setInstantScheduler(PeriodicRequestScheduler instantScheduler) {
            this.instantScheduler = instantScheduler;
            return this;
        }

        public EventManagerBuilder setErrorLogger(ErrorReporter errorLogger) {
            this.errorLogger = errorLogger;
            return this;
        }

        public EventManagerBuilder setClock(TimeSource clock) {
            this.clock = clock;
            return this;
        }

        public EventManagerBuilder setNetworkState(RequestSigner networkState) {
            this.networkState = networkState;
            return this;
        }

        public EventManagerBuilder setEventStream(EventBus eventStream) {
            this.eventStream = eventStream;
            return this;
        }

        public EventManagerBuilder setAppState(ConsentManager appState) {
            this.appState = appState;
            return this;
        }

        public EventManagerBuilder setDeviceInfo(RequestParamsSource deviceInfo) {
            this.deviceInfo = deviceInfo;
            return this;
        }

        public EventManagerBuilder setRetryPolicy(ThrowingAction retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }

        public EventManagerBuilder setConfigProvider(DeviceInfoProvider configProvider) {
            this.configProvider = configProvider;
            return this;
        }

        public EventManagerBuilder setPeriodicScheduler(PeriodicRequestScheduler periodicScheduler) {
            this.periodicScheduler = periodicScheduler;
            return this;
        }

        /**
         * No null checks here: a missing eventStream throws in the constructor when the timer is
         * created, and a missing configProvider throws when the common config is read.
         */
        public EventManager build() {
            return new EventManager(this);
        }
    }
}
