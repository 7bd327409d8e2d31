/*
 * Reports SDK errors by logging them locally and, once checks on a background thread pass,
 * uploading them as event records through an EventDispatcher. The private constructor, reached
 * through Builder, wires storage, a request sender, a batch serializer and an events API client
 * into that dispatcher, and prepares a subscription that turns each UncaughtExceptionEvent into a
 * logError call. start registers the subscription and starts the dispatcher, stop pauses it and
 * flush stops it. logError checks the module, may disable it, requires a development environment
 * and then calls uploadError, which builds the error and device fields and sends them. Throwables
 * from these steps are swallowed.
 */
package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.common.core.CommonModules;
import com.nornera.android.common.core.SdkModule;
import com.nornera.android.common.core.SdkVersion;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.CoreInfo;
import com.nornera.android.core.annotations.SensitiveData;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.ApiException;
import com.nornera.android.core.private_.ErrorProcessor;
import com.nornera.android.core.private_.JsonBatchSerializer;
import com.nornera.android.core.private_.RecordFactory;
import com.nornera.android.core.private_.RequestSender;
import com.nornera.android.core.private_.ResponseParser;
import com.nornera.android.core.private_.RunnableProcessor;
import com.nornera.android.core.private_.TaskRunner;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.private_.ThrowingAction;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.core.profile.Device;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class SdkErrorReporter
    implements ErrorReporter, Thread.UncaughtExceptionHandler
{
    /**
     * Tag passed to logError for uncaught exceptions that arrive through the event bus.
     */
    static final String LOG_TAG = Logger.getTag(SdkErrorReporter.class);
    /**
     * Record tag given to the record factory for each uploaded error.
     */
    static final String ERROR_TAG = "error";
    /**
     * Formats the uploaded sdt field with millisecond precision and a literal Z suffix, which
     * matches the zone only because the static block below sets it to UTC.
     */
    private static final DateFormat DATE_FORMAT =
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);

    static
    {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private String appId;

    /**
     * Supplies both the creation time in milliseconds and the time zone id written into each
     * uploaded error.
     */
    private TimeSource timeZoneProvider;

    private ConsentManager adIdPolicy;

    /**
     * One static parser, shared by the request sender of every reporter built in this process.
     */
    @SensitiveData private static final ResponseParser sharedState = new ResponseParser();

    /**
     * Built in the constructor but registered on the event bus only when start runs.
     */
    final EventSubscription<UncaughtExceptionEvent> eventSubscriber;

    private final EventBus eventBus;

    /**
     * Sends error records; start starts it, stop pauses it and flush stops it.
     */
    EventDispatcher dispatcher;

    RecordFactory eventFactory;

    /**
     * Renders the whole trace, including causes, as printStackTrace writes it, for the stacktrace
     * field.
     */
    private static String getStackTraceString(Throwable t)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Stops the dispatcher rather than pausing it as stop does; any throwable is dropped so the
     * caller never sees it.
     */
    @Override
    public void flush()
    {
        try
        {
            dispatcher.stop();
        }
        catch (Throwable ignore)
        {

        }
    }


    /**
     * This reporter is given to the storage and events clients as their exception handler;
     * whatever thread or throwable arrives, it only disables ERROR_UPLOAD if enabled, after which
     * each uploadError task throws before sending.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        CommonModules.ERROR_UPLOAD.disableIfEnabled();
    }

    /**
     * Collects the collaborators the constructor wires together; nothing is checked, so unset
     * values arrive as null, and deviceInfoProvider must be set because the constructor calls
     * isGzipEnabled on it.
     */
    public static class Builder
    {

        private DatabaseConfig dispatchConfig;

        private EventsConfig deviceInfoProvider;

        private Context context;

        private TimeSource timeZoneProvider;

        private ConsentManager adIdPolicy;

        private String appId;

        private EventBus eventBus;

        private ThrowingAction settingsProvider;

        private PeriodicRequestScheduler networkConfig;


        public Builder setAppId(String appId)
        {
            this.appId = appId;
            return this;
        }

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setDispatchConfig(DatabaseConfig dispatchConfig)
        {
            this.dispatchConfig = dispatchConfig;
            return this;
        }

        public Builder setDeviceInfoProvider(EventsConfig deviceInfoProvider)
        {
            this.deviceInfoProvider = deviceInfoProvider;
            return this;
        }

        public Builder setTimeZoneProvider(TimeSource timeZoneProvider)
        {
            this.timeZoneProvider = timeZoneProvider;
            return this;
        }

        public Builder setAdIdPolicy(ConsentManager adIdPolicy)
        {
            this.adIdPolicy = adIdPolicy;
            return this;
        }

        public Builder setEventBus(EventBus eventBus)
        {
            this.eventBus = eventBus;
            return this;
        }

        public Builder setSettingsProvider(ThrowingAction settingsProvider)
        {
            this.settingsProvider = settingsProvider;
            return this;
        }

        public Builder setNetworkConfig(PeriodicRequestScheduler networkConfig)
        {
            this.networkConfig = networkConfig;
            return this;
        }

        public SdkErrorReporter build()
        {
            return new SdkErrorReporter(this);
        }
    }

    private SdkErrorReporter(Builder builder)
    {
        // Stores the context globally first, since buildErrorEvent and addDeviceInfo later read it
        // back through AppContext.get.
        AppContext.setContext(builder.context);
        appId = builder.appId;
        timeZoneProvider = builder.timeZoneProvider;
        adIdPolicy = builder.adIdPolicy;
        eventBus = builder.eventBus;
        // Local storage for the dispatcher, built from the same context, config and options as the
        // events client and given this reporter as its exception handler.
        AsyncStorage storage = new ClientBuilder()
                                 .setContext(builder.context)
                                 .setConfig(builder.deviceInfoProvider)
                                 .setOptions(builder.dispatchConfig).setExceptionHandler(this)
                                 .build();
        RequestSender requestSender =
            new RequestSender.Builder()
                .setContext(builder.context)
                .setResponseParser(sharedState)
                .setRetryPolicy(builder.settingsProvider)
                .build();

        // serializer version: 101 when gzip is enabled, 100 otherwise
        JsonBatchSerializer serializer = new JsonBatchSerializer(
            builder.deviceInfoProvider.isGzipEnabled() ? 101 : 100);

        EventsApiClient eventsClient =
            new EventsApiClient.Builder()
                .setContext(builder.context)
                .setEventsConfig(builder.deviceInfoProvider)
                .setProcessor(serializer)
                .setRequestor(requestSender)
                .setExceptionHandler(this)
                .setOptions(builder.dispatchConfig)
                .build();

        dispatcher =
            new EventDispatcher.EventDispatcherBuilder()
                .setContext(builder.context)
                .setScheduler(builder.networkConfig)
                .setConfig(builder.deviceInfoProvider)
                .setEventsClient(eventsClient)
                .setEventsStorage(storage)
                .setStream(builder.eventBus)
                .build();
        eventFactory = new RecordFactory();
        // Tied to ERROR_UPLOAD and named by this class; the handler passes event.getDetails() as
        // the module and isFatal as disableModule, so a fatal event disables that module if it is
        // still enabled.
        eventSubscriber = new EventSubscription<UncaughtExceptionEvent>(
            CommonModules.ERROR_UPLOAD, SdkErrorReporter.class.getName(),
            new EventHandler<UncaughtExceptionEvent>()
            {
                @Override
                public void handle(UncaughtExceptionEvent event)
                {
                    logError(LOG_TAG, event.getThrowable(), event.getDetails(), event.isFatal());
                }
            });
    }

    /**
     * Only pauses the dispatcher; the event bus subscription stays registered, so uncaught
     * exception events still reach logError.
     */
    @Override
    public synchronized void stop()
    {
        try
        {
            dispatcher.pause();
        }
        catch (Throwable ignore)
        {

        }
    }

    /**
     * Subscribes before starting the dispatcher; if subscribe throws, the dispatcher is not
     * started and the throwable is dropped.
     */
    @Override
    public void start()
    {
        try
        {
            eventBus.subscribe(UncaughtExceptionEvent.class, eventSubscriber);
            dispatcher.start();
        }
        catch (Throwable ignore)
        {

        }
    }

    /**
     * Background task that throws, and so ends silently, when ERROR_UPLOAD is disabled; otherwise
     * it builds the error fields from one time reading and sends the record at once with force
     * set.
     */
    private void uploadError(
        final String tag, final Throwable throwable, final SdkModule module,
        final boolean disableModule)
    {
        TaskRunner.builder()
            .setExecutor(ThreadPools.getBackgroundPool())
            .step(new RunnableProcessor()
            {
                @Override
                public void execute() throws ApiException
                {
                    if (!CommonModules.ERROR_UPLOAD.isEnabled())
                    {
                        throw new ApiException("Invalid ERROR_UPLOAD module");
                    }

                    // One reading feeds the sdt field, event_timestamp and the record creation
                    // time, so all three agree.
                    long creationTime = timeZoneProvider.getCurrentTimeMillis();

                    Map<String, Serializable> error =
                        buildErrorEvent(tag, module, creationTime, ApiException.describe(throwable),
                            getStackTraceString(throwable));

                    EventManagementOptions options = new EventManagementOptions.Builder()
                                                         .setForce(true)
                                                         .build();
                    dispatcher.sendNow(
                        eventFactory.createRecordDefault(creationTime, error, ERROR_TAG),
                        options);
                }
            })
            .onFailure(new ErrorProcessor()
            {
                @Override
                public void handle(Throwable throwable)
                {
                    // failures are ignored
                }
            })
            .start();
    }

    /**
     * Logs locally on the calling thread, then defers the checks and the upload to a background
     * task, so the caller never waits on or sees upload failures.
     */
    @Override
    public void logError(
        final String tag, final Throwable throwable, final SdkModule module,
        final boolean disableModule)
    {
        try
        {
            // Guarded on its own so a logging failure still lets the upload task be scheduled.
            Logger.logError(tag, throwable.getMessage(), throwable);
        }
        catch (Throwable ignore)
        {
        }

        TaskRunner.builder()
            .setExecutor(ThreadPools.getBackgroundPool())
            .step(new RunnableProcessor()
            {
                @Override
                public void execute() throws ApiException
                {
                    // A module that is already disabled ends the task here, so it is neither
                    // disabled again nor uploaded.
                    if (!module.isEnabled())
                    {
                        throw new ApiException("Invalid module");
                    }
                    // Disabling comes before the environment check, so the module is turned off
                    // even when no upload follows.
                    if (disableModule)
                    {
                        module.disable();
                    }

                    // Only a development environment goes on to uploadError; otherwise this throws
                    // and the failure handler drops it.
                    if(!CoreInfo.isDevelopmentEnvironment())
                    {
                        throw new ApiException("Environment state may be Production.");
                    }

                    uploadError(tag, throwable, module, disableModule);
                }
            })
            .onFailure(new ErrorProcessor()
            {
                @Override
                public void handle(Throwable throwable)
                {
                    // failures are ignored
                }
            })
            .start();
    }

    @Override
    public void logError(String tag, Throwable throwable, SdkModule module)
    {
        logError(tag, throwable, module, true);
    }

    /**
     * Builds the flat field map for one error; every value must be Serializable, and module is
     * stored as String.valueOf text, giving "null" for a null module.
     */
    private Map<String, Serializable> buildErrorEvent(
        String tag, SdkModule module, long creationTime, String message, String stacktrace)
    {
        Map<String, Serializable> error = new HashMap<>();
        error.put("type", "sdk_error_log");
        error.put("app_package_name", AppContext.get().getPackageName());
        error.put("sdk_code_version", SdkVersion.VERSION_CODE);
        error.put("sdt", DATE_FORMAT.format(new Date(creationTime)));
        error.put("event_timestamp", creationTime);
        error.put("event_time_zone", timeZoneProvider.getTimeZoneId());
        // Example: tag "net fail\tx" becomes "net_fail_x"; other whitespace such as newlines is
        // kept.
        error.put("tag", tag.replace(' ', '_').replace('\t', '_'));
        error.put("error_msg", message);
        error.put("stacktrace", stacktrace);
        error.put("module", String.valueOf(module));
        error.put("sender_name", "Android-API");
        error.put("app_id", appId);
        error.put("dev", SdkOptionsManager.getInstance(AppContext.get()).isDevelopmentDevice());
        addDeviceInfo(error);
        return error;
    }

    /**
     * Adds fields that are the same for every error from this device and install, read from Device
     * and the stored app context.
     */
    private void addDeviceInfo(Map<String, Serializable> event)
    {
        event.put("os", "android");
        event.put("os_version", String.valueOf(Device.ANDROID_VERSION_CODE));
        event.put("device_model", Device.MODEL);
        event.put("device_manufacturer", Device.MANUFACTURER);
        event.put("ilm_id", Device.getInstallationId(AppContext.get()));
        // mad_id is added only when adIdPolicy is enabled; otherwise the key is absent rather than
        // null.
        if (adIdPolicy.isEnabled())
        {
            event.put("mad_id", Device.getGoogleAdvertisingId(AppContext.get()));
        }
    }

}
