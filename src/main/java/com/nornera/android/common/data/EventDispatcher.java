/*
 * Moves event records from an AsyncStorage to an EventsApiClient, either one at a time through
 * sendNow or, for stored records, in size-bounded batches. storeEvent saves a record. The periodic
 * scheduler calls the listener registered in start(), which schedules sendPendingEvents on the
 * event bus. That method loads size info for every stored row, groups the row ids into batches and
 * sends the batches one after another. A batch's rows are removed from storage only after its
 * request finishes, and only then does the next batch start. Failures go to the scheduler through
 * handleError, which clears the whole storage first when the run is forced.
 */
package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.common.core.CommonModules;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.ApiException;
import com.nornera.android.core.private_.EventEntry;
import com.nornera.android.core.private_.EventSizeInfo;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EventDispatcher {

    static final String TAG = EventDispatcher.class.getSimpleName();
    private static final String logTag = Logger.getTag(EventDispatcher.class);

    AsyncStorage eventsStorage;
    private EventsApiClient eventsClient;
    private PeriodicRequestScheduler scheduler;
    private EventsConfig config;
    EventBus stream;
    UpdateListener schedulerCallback;

    /**
     * The byte limit for one batch comes from the config's max request size, or 307200 when there
     * is no config.
     */
    private long getMaxBatchBytes() {
        return config != null ?
                config.getMaxRequestSize() :
                307200L;
    }

    /**
     * When this is false, groupIntoBatches puts every row into a single batch whatever its size.
     */
    private boolean isBatchingEnabled() {
        return config != null ?
                config.isV2Enabled() :
                true;
    }

    /**
     * When this is false, storeEvent drops events unless their options force them.
     */
    private boolean isImmediateSendAllowed() {
        return config != null ?
                config.isEnabled() :
                true;
    }

    private EventDispatcher(EventDispatcherBuilder builder) {
        AppContext.setContext(builder.context);
        this.eventsClient = builder.eventsClient;
        this.eventsStorage = builder.eventsStorage;
        this.scheduler = builder.scheduler;
        this.config = builder.config;
        this.stream = builder.stream;

        // Created once here so that start() registers, and stop() clears, the same listener. Each
        // scheduler update reruns sendPendingEvents unforced through the event bus.
        this.schedulerCallback = new UpdateListener() {
            @Override
            public void onUpdated() {
                stream.schedule(TAG, CommonModules.EVENTS, new Runnable() {
                    @Override
                    public void run() {
                        sendPendingEvents(false);
                    }
                });
            }
        };
    }

    /**
     * Delegates to the scheduler's performUpdate with false; EventManager calls this when it
     * starts its senders.
     */
    public void pause() {
        scheduler.performUpdate(false);
    }

    /**
     * Detaches schedulerCallback, then reloads the scheduler; start() must run again to reattach
     * the listener.
     */
    public void stop() {
        scheduler.clearListener();
        scheduler.reload();
    }

    /**
     * Registers schedulerCallback first and then subscribes the scheduler; stop() undoes both.
     */
    public void start() {
        this.scheduler.setListener(schedulerCallback);
        this.scheduler.subscribe();
    }

    public void storeEvent(
            final EventEntry event,
            final EventManagementOptions options) {
        // Drops the event when sending is disabled in the config and the options do not force it.
        if (!isImmediateSendAllowed() && !options.isForce()) {
            return;
        }

        eventsStorage.storeItem(event, new AsyncStorage.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                // A failed store triggers a forced flush of pending events. In that flush, any
                // send error clears all of storage through handleError.
                if (!success) {
                    stream.schedule(TAG, CommonModules.EVENTS, new Runnable() {
                        @Override
                        public void run() {
                            sendPendingEvents(true);
                        }
                    });
                }
            }
        });
    }

    public void sendNow(final EventEntry event,
                        final EventManagementOptions options) {

        // The progress listener maps onto the action listener: onProgress carries the error to
        // onResult, and onFinish reports success through onStart.
        final ActionListener listener = options.getListener();

        SingleEventRequest request = new SingleEventRequest(event, new ProgressListener() {
            @Override
            public void onProgress(final ApiException exception) {
                // With storeOnError, the failed event goes back through storeEvent on the bus, so
                // it still has to pass the enabled/force check there.
                if (options.isStoreOnError()) {
                    stream.schedule(TAG, CommonModules.EVENTS, new Runnable() {
                        @Override
                        public void run() {
                            storeEvent(event, options);
                        }
                    });
                }

                if (listener != null) {
                    listener.onResult(exception);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        });

        eventsClient.enqueueRealtime(request, options.isForce());
    }

    /**
     * Splits rows so that no batch goes over the size limit. For example, with a 300-byte limit,
     * sizes 200, 150 and 100 give [[r1],[r2,r3]]. A single oversized event still forms its own
     * batch. With batching disabled, everything goes into one batch.
     */
    private LinkedList<List<String>> groupIntoBatches(List<EventSizeInfo> events) {
        List<String> batch = new ArrayList<>();
        LinkedList<List<String>> batches = new LinkedList<>();

        long batchSize = 0;
        for (EventSizeInfo event : events) {
            // A batch is closed only when it already has rows and the next size would pass the
            // limit, so no empty batch is closed. It also means the first row of a batch is added
            // whatever its size.
            if (isBatchingEnabled() && !batch.isEmpty()
                    && event.getBinarySize() + batchSize > getMaxBatchBytes()) {
                batches.add(batch);
                batch = new ArrayList<>();
                batchSize = 0;
            }

            batchSize += event.getBinarySize();

            batch.add(event.getRowId());
        }

        // The last batch is always added, so an empty input gives one empty batch;
        // sendPendingEvents only calls this with a non-empty list.
        batches.add(batch);
        return batches;
    }

    /**
     * Loads only size info through onEntriesLoaded. When nothing is stored, it resets the
     * scheduler state instead of sending.
     */
    private void sendPendingEvents(final boolean force) {
        eventsStorage.loadAllItems(new AsyncStorage.QueryCallback() {
            @Override
            public void onEntriesLoaded(final List<EventSizeInfo> events) {
                if (events != null && !events.isEmpty()) {
                    stream.schedule(TAG, CommonModules.EVENTS, new Runnable() {
                        @Override
                        public void run() {
                            sendBatches(groupIntoBatches(events), force);
                        }
                    });
                } else {
                    stream.schedule(TAG, CommonModules.EVENTS, new Runnable() {
                        @Override
                        public void run() {
                            scheduler.resetState();
                        }
                    });
                }
            }

            @Override
            public void onItemsLoaded(List<EventEntry> items) {

            }
        });
    }

    public void deleteEvents(List<String> events) {
        eventsStorage.deleteItems(events);
    }

    /**
     * Works as a recursive chain. It pops the head batch and sends it, and on finish it removes
     * those rows and runs again on the rest, so batches go strictly in order. resetState runs once
     * the list is empty. A failure ends the chain, and the remaining batches wait for a later run.
     */
    private void sendBatches(final LinkedList<List<String>> events, final boolean force) {
        if (events.isEmpty()) {
            scheduler.resetState();
            return;
        }

        try {
            final List<String> batch = events.pop();
            sendBatch(batch, new ProgressListener() {
                @Override
                public void onProgress(ApiException exception) {
                    handleError(exception, force);
                }

                @Override
                public void onFinish() {
                    stream.schedule(TAG, CommonModules.EVENTS, new Runnable() {
                        @Override
                        public void run() {
                            // Rows leave storage only after a successful finish, so a failed batch
                            // stays stored unless a forced run clears everything.
                            eventsStorage.removeItems(batch);

                            sendBatches(events, force);
                        }
                    });
                }
            });
        } catch (Throwable t) {
            // Anything thrown synchronously while starting the send is wrapped and handled like a
            // request failure.
            handleError(new ApiException(t), force);
        }
    }

    /**
     * Loads the full entries for the batch's row ids. When the load returns null or no entries,
     * nothing is enqueued and the listener is not called.
     */
    private void sendBatch(List<String> batch, final ProgressListener listener) {
        eventsStorage.loadItems(batch, new AsyncStorage.QueryCallback() {
            @Override
            public void onItemsLoaded(List<EventEntry> events) {
                if (events != null && !events.isEmpty()) {
                    EventsApiClientRequest request = new EventsApiClientRequest(events, listener);
                    eventsClient.enqueueBulk(request);
                }
            }

            @Override
            public void onEntriesLoaded(List<EventSizeInfo> events) {

            }
        });
    }

    /**
     * A forced run clears all stored events before reporting, so its rows are not retried; the
     * scheduler gets the exception in both cases.
     */
    private void handleError(final ApiException exception, final boolean force) {
        if (force) {
            eventsStorage.clearAll();
        }
        scheduler.onEvent(exception);
    }

    public static class EventDispatcherBuilder {
        private Context context;
        private PeriodicRequestScheduler scheduler;
        private EventsApiClient eventsClient;
        private AsyncStorage eventsStorage;
        private EventBus stream;
        private EventsConfig config;

        public EventDispatcherBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public EventDispatcherBuilder setEventsClient(EventsApiClient eventsClient) {
            this.eventsClient = eventsClient;
            return this;
        }

        public EventDispatcherBuilder setEventsStorage(AsyncStorage eventsStorage) {
            this.eventsStorage = eventsStorage;
            return this;
        }

        public EventDispatcherBuilder setScheduler(PeriodicRequestScheduler scheduler) {
            this.scheduler = scheduler;
            return this;
        }

        public EventDispatcherBuilder setConfig(EventsConfig config) {
            this.config = config;
            return this;
        }

        public EventDispatcherBuilder setStream(EventBus stream) {
            this.stream = stream;
            return this;
        }

        /**
         * Checks every dependency for null before construction; the constructor also sets
         * AppContext's global context.
         */
        public EventDispatcher build() {
            Validator.notNull(context, "Context");
            Validator.notNull(eventsClient, "Events API Client");
            Validator.notNull(eventsStorage, "Events Storage");
            Validator.notNull(scheduler, "Periodic Request Scheduler");
            Validator.notNull(config, "Events Config");
            Validator.notNull(stream, "Stream");

            return new EventDispatcher(this);
        }
    }
}
