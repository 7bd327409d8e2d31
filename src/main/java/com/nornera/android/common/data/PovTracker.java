package com.nornera.android.common.data;

import android.location.Address;

import com.nornera.android.common.TransactionAddress;
import com.nornera.android.common.core.CommonModules;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.ApiException;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.core.util.TimeUtils;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Processor to send and save POV events.
 */
public class PovTracker implements PovTrackerApi
{
    /**
     * Also the tag that every task of this tracker is scheduled under on the executor.
     */
    private static final String logTag = "fg";

    /**
     * A stored event goes out at most twice: once when reported and once more as a resend with
     * sequence 1.
     */
    private static final int maxEventsPerWindow = 2;
    /**
     * The 24h window is measured on elapsed realtime, not wall-clock time.
     */
    private static final long windowMillis = TimeUnit.HOURS.toMillis(24L);

    private final EventBus executor;
    private final EventSender eventSender;
    private final PovStorage storage;
    private final RequestParamsSource metadataProvider;
    private final TimeSource timeProvider;

    private PovTracker(PovTrackerBuilder builder)
    {
        this.executor = builder.executor;
        this.eventSender = builder.eventSender;
        this.storage = builder.storage;
        this.metadataProvider = builder.metadataProvider;
        this.timeProvider = builder.timeProvider;
    }
    
    /**
     * Send pending events which throttling period has expired
     */
    @Override
    public void reportPendingEvents()
    {
        // All storage access and sending happen on the executor, so each report is handled off the
        // caller's thread.
        executor.schedule(logTag, CommonModules.SDK, new Runnable()
        {
            @Override
            public void run()
            {
                // The three event types are throttled on their own; one type's window has no
                // effect on the others.
                PovTracker.this.sendIfDue(
                        "pov_sign_up_event",
                        PovTracker.this.storage.loadSignUpEvent(),
                        PovTracker.this.storage.getLastSignUpTime());

                PovTracker.this.sendIfDue(
                        "pov_login_event",
                        PovTracker.this.storage.loadLoginEvent(),
                        PovTracker.this.storage.getLastLoginTime());

                PovTracker.this.sendIfDue(
                        "pov_transaction_event",
                        PovTracker.this.storage.loadTransactionEvent(),
                        PovTracker.this.storage.getLastTransactionTime());
            }
        });
    }

    /**
     * Send and save the new sign up event. If a previous event was saved
     * but not yet sent, discard and update with the new values
     *
     * @param accountId id of the sign up
     * @param address address of the provided account
     */
    @Override
    public void reportSignUp(final String accountId, final Address address)
    {
        executor.schedule(logTag, CommonModules.SDK, new Runnable()
        {
            @Override
            public void run()
            {
                final PovMetadata.Builder metadataBuilder =
                        new PovMetadata.Builder()
                                .setSignUpId(accountId);

                final PovMetadata.Builder newPovMetadataBuilder;
                if (address != null)
                {
                    final AddressRecord addressRecord = new AddressRecord(address);
                    newPovMetadataBuilder =
                            metadataBuilder.setUserAddress(addressRecord.toAddressInfo());
                }
                else
                {
                    newPovMetadataBuilder = metadataBuilder;
                }
                // Each report gets a fresh random operation id and sequence 0, replacing any
                // stored event of that type.
                final PovRecord newEvent = buildEvent(newPovMetadataBuilder.build());

                storage.saveSignUpEvent(newEvent);
                // The window is measured from this elapsed-realtime stamp, so a resend waits at
                // least 24h after the report.
                storage.setLastSignUpTime(timeProvider.getElapsedRealtime());

                // The event is stored before sending; if sending fails, reportPendingEvents can
                // resend it later.
                sendEvent("pov_sign_up_event", newEvent);
            }
        });
    }
    
    /**
     * Save and send a new login event. If a previous event was saved
     * but not yet sent, discard and update with the new values.
     *
     * @param accountId id of the event account
     * @param loginId id of the login
     */
    @Override
    public void reportLogin(final String accountId, final String loginId)
    {
        executor.schedule(logTag, CommonModules.SDK, new Runnable()
        {
            @Override
            public void run()
            {
                PovMetadata metadata = new PovMetadata.Builder()
                        .setAccountId(accountId)
                        .setLoginId(loginId)
                        .build();
                final PovRecord newEvent = buildEvent(metadata);

                storage.saveLoginEvent(newEvent);
                storage.setLastLoginTime(timeProvider.getElapsedRealtime());

                sendEvent("pov_login_event", newEvent);
            }
        });
    }

    /**
     * Save and send a new transaction event. If a previous event was saved
     * but not yet sent, discard and update with the new values.
     *
     * @param accountId account id of the transaction
     * @param transactionId id of the transaction
     * @param transactionAddresses addresses of the transaction
     */
    @Override
    public void reportTransaction(
            final String accountId,
            final String transactionId,
            final Set<TransactionAddress> transactionAddresses)
    {
        executor.schedule(logTag, CommonModules.SDK, new Runnable()
        {
            @Override
            public void run()
            {
                PovMetadata metadata = new PovMetadata.Builder()
                        .setAccountId(accountId)
                        .setTransactionId(transactionId)
                        .setTransactionAddresses(transactionAddresses)
                        .build();

                final PovRecord newEvent = buildEvent(metadata);

                storage.saveTransactionEvent(newEvent);
                storage.setLastTransactionTime(timeProvider.getElapsedRealtime());

                sendEvent("pov_transaction_event", newEvent);
            }
        });
    }

    /**
     * Send delayed event if the provided limit of events for the time window
     * has not been exceeded.
     *
     * @param eventName name of the event to be sent
     * @param pov POV record with data for the request
     * @param lastEventTime previous time that an event of the same type was sent for
     */
    private void sendIfDue(final String eventName, final PovRecord pov, long lastEventTime)
    {
        if (pov == null) return;

        // Example: a fresh event has sequence 0, so version 1 is sent. Once stored with sequence
        // 1, the next try gives version 2, which hits the limit and is never sent.
        final int version = pov.getSequence() + 1;

        // isWithinWindow returns true once the window has passed, so returning on false holds the
        // resend back until 24h have elapsed.
        if (version >= maxEventsPerWindow || !isWithinWindow(lastEventTime))
        {
            //Throttle period active or already sent max amount of requests
            return;
        }

        final PovRecord event =
                pov.toBuilder()
                        .setSequence(version)
                        .build();

        sendEvent(eventName, event);

        // The stored record and timestamp are updated after sending whatever the outcome, because
        // the callback result is only logged.
        final long eventTimestamp = timeProvider.getElapsedRealtime();
        if (eventName.equals("pov_sign_up_event"))
        {
            storage.saveSignUpEvent(event);
            storage.setLastSignUpTime(eventTimestamp);
        }
        else if (eventName.equals("pov_login_event"))
        {
            storage.saveLoginEvent(event);
            storage.setLastLoginTime(eventTimestamp);
        }
        else if (eventName.equals("pov_transaction_event"))
        {
            storage.saveTransactionEvent(event);
            storage.setLastTransactionTime(eventTimestamp);
        }
    }

    /**
     * Send the provided event.
     *
     * @param eventName name of the event to be sent
     * @param event POV record with the event data
     */
    private void sendEvent(final String eventName, PovRecord event)
    {
        UserRequestParams params = metadataProvider.createUserRequestParams();

        // The wall-clock time is used for the event timestamp, while throttling uses elapsed
        // realtime.
        AnalyticsEvent baseEvent = new NamedEvent.Builder()
                .setEventData(event)
                .setEventName(eventName)
                .setTimestamp(timeProvider.getCurrentTimeMillis())
                .setDeviceInfo(params)
                .create();

        eventSender.send(baseEvent.buildEvent(), new EventCallback()
        {
            @Override
            public void onComplete()
            {
                DevLogger.i("Event sent: " + eventName);
            }

            @Override
            public void onError(ApiException e)
            {
                DevLogger.w("Failed to send event: " + eventName);
            }
        });
    }

    private PovRecord buildEvent(PovMetadata metadata)
    {
        // The random id goes into the record's account id field; the caller's account id stays in
        // the metadata.
        final String operationId = UUID.randomUUID().toString();
        return new PovRecord.Builder()
                .setAccountId(operationId)
                .setSequence(0)
                .setMetadata(metadata)
                .build();
    }

    /**
     * True when the window has elapsed since eventTime, or when the two times are inconsistent, as
     * after a reboot resets elapsed realtime. A stored time of 0 counts as elapsed.
     */
    boolean isWithinWindow(long eventTime)
    {
        final long currentTime = timeProvider.getElapsedRealtime();
        return TimeUtils.isOlderThan(eventTime, currentTime, PovTracker.windowMillis)
                || TimeUtils.isTimeInconsistent(eventTime, currentTime);
    }

    /**
     * No setter is checked for null; a missing dependency only fails when the tracker uses it.
     */
    public static class PovTrackerBuilder
    {
        private PovStorage storage;
        private EventBus executor;
        private RequestParamsSource metadataProvider;
        private TimeSource timeProvider;
        private EventSender eventSender;

        public PovTrackerBuilder setExecutor(EventBus executor)
        {
            this.executor = executor;
            return this;
        }

        public PovTrackerBuilder setStorage(PovStorage storage)
        {
            this.storage = storage;
            return this;
        }

        public PovTrackerBuilder setMetadataProvider(RequestParamsSource metadataProvider)
        {
            this.metadataProvider = metadataProvider;
            return this;
        }

        public PovTrackerBuilder setTimeProvider(TimeSource timeProvider)
        {
            this.timeProvider = timeProvider;
            return this;
        }

        public PovTrackerBuilder setEventSender(EventSender eventSender)
        {
            this.eventSender = eventSender;
            return this;
        }

        public PovTracker build()
        {
            return new PovTracker(this);
        }
    }
}
