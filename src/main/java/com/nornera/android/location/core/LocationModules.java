/*
 * Defines the location SDK's five lifecycle modules as a static dependency chain, plus the
 * LocationModule base that ties their enablement and error reporting together. Static fields
 * initialize in textual order, so each factory receives only modules already built: configuration
 * depends on main, events producer on main and configuration, and so on up to SDK_MODULE, which
 * depends on all four. MAIN_MODULE sets the global context, registers the service provider with
 * LocationServiceLocator, and schedules or cancels the daily job. The later modules only look
 * services up through that locator. SDK_MODULE also acts as a master switch, because every other
 * module's isEnabled also requires it.
 */
package com.nornera.android.location.core;

import android.content.Context;

import com.nornera.android.common.InLocoOptions;
import com.nornera.android.common.core.CommonModules;
import com.nornera.android.common.core.SdkModule;
import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.SdkInitializationTimeEvent;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.CoreInfo;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.CoreComponentsImpl;
import com.nornera.android.core.private_.PersistentModelPrefs;
import com.nornera.android.core.private_.RunnableProcessor;
import com.nornera.android.core.private_.Stopwatch;
import com.nornera.android.core.private_.TaskRunner;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.detection.LocationMigrator;
import com.nornera.android.location.detection.LocationPrerequisites;
import com.nornera.android.location.detection.LocationServiceProviderImpl;
import com.nornera.android.location.detection.LocationServiceLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocationModules {

    private static final String LOG_TAG = Logger.getTag(LocationModules.class);

    /**
     * NOTE:
     * Every module that uses the Context MUST be dependable of the INITIALIZATION module,
     * this is because the Context will not be set before the INITIALIZATION module
     */

    /**
     * Module responsible to initialize components used in the SDK core.
     */
    public static final LocationModule MAIN_MODULE = createMainModule();

    /**
     * Module responsible to validate the current configuration of the SDK.
     */
    public static final LocationModule CONFIGURATION_MODULE = createConfigurationModule(MAIN_MODULE);

    /**
     * Module responsible to initialize the events producers.
     */
    public static final LocationModule EVENTS_PRODUCER_MODULE = createEventsProducerModule(MAIN_MODULE, CONFIGURATION_MODULE);

    /**
     * Module responsible to start the sync manager and the location provider.
     */
    public static final LocationModule LOCATION_MODULE = createLocationModule(MAIN_MODULE, CONFIGURATION_MODULE, EVENTS_PRODUCER_MODULE);

    /**
     * Module responsible to request the initial location update and report the SDK initialization time.
     */
    public static final LocationModule SDK_MODULE = createSdkModule(MAIN_MODULE, CONFIGURATION_MODULE, EVENTS_PRODUCER_MODULE, LOCATION_MODULE);

    /**
     * Listed in dependency order, main first and SDK_MODULE last, in a mutable ArrayList built
     * from the five fields.
     */
    public static final List<LocationModule> ALL_MODULES = new ArrayList<>(Arrays.asList(MAIN_MODULE, CONFIGURATION_MODULE, EVENTS_PRODUCER_MODULE, LOCATION_MODULE, SDK_MODULE));

    /**
     * Module responsible to validate the current configuration of the SDK.
     */
    private static LocationModule createConfigurationModule(LocationModule... dependencies)
    {
        return new LocationModule("Location - Configuration", dependencies)
        {
            @Override
            protected void onStart(Context context, InLocoOptions inLocoOptions)
            {
                // Subscribes the config provider at start. The location module also subscribes it
                // during its initialization.
                LocationServiceLocator.getConfigProvider().subscribe();
            }

        };
    }

    /**
     * Module responsible to initialize the events producers.
     */
    private static LocationModule createEventsProducerModule(LocationModule... dependencies)
    {
        return new LocationModule("Location - Events Producer", dependencies)
        {
            @Override
            protected void onInitialize(Context context, InLocoOptions inLocoOptions)
            {
                // Start data producers
                LocationServiceLocator.getForegroundWatcher().start();
            }

            @Override
            protected void onStart(Context context, InLocoOptions inLocoOptions)
            {
                // Start context producers
                LocationServiceLocator.getLocationProvider().startCollecting();
                LocationServiceLocator.getLocationProvider().startMonitoring();
                LocationServiceLocator.getLocationProvider().startListening();
            }
        };
    }

    /**
     * Module responsible to start the sync manager and the location provider.
     */
    private static LocationModule createLocationModule(LocationModule... dependencies)
    {
        return new LocationModule("Location - Location", dependencies)
        {
            @Override
            protected void onInitialize(Context context, InLocoOptions inLocoOptions)
            {
                LocationServiceLocator.getConfigProvider().subscribe();
            }

            @Override
            protected void onStart(Context context, InLocoOptions inLocoOptions)
            {
                // Start SyncManager
                LocationServiceLocator.getSyncManager().start();

                // Start the location provider
                if (LocationServiceLocator.getLocationToggle().isActive()) {
                    LocationServiceLocator.getLocationProvider().start();
                }
            }
        };
    }

    /**
     * Module responsible to request the initial location update and report the SDK initialization time.
     */
    private static LocationModule createSdkModule(LocationModule... dependencies)
    {
        return new LocationModule("Location - Sdk", dependencies)
        {
            // Per-instance state of the single SDK_MODULE. It is written in onPrepare and read
            // later in onStarted, so these hooks share it across phases.
            private final Stopwatch stopwatch = new Stopwatch();
            private boolean mainThread;

            @Override
            protected void onPrepare()
            {
                stopwatch.start();
                // Records the calling thread at preparation, reported with the init time as
                // whether setup began on the main thread.
                mainThread = Validator.isMainThread();
            }

            @Override
            protected void onStart(Context context, InLocoOptions inLocoOptions)
            {
                // Same toggle check the location module uses before starting the provider. The
                // initial "init_sdk" update is requested only while it reports active.
                if (LocationServiceLocator.getLocationToggle().isActive()) {
                    LocationServiceLocator.getLocationProvider().requestUpdate("init_sdk");
                } else {
                    DevLogger.i("In order to have location updates, enable Visits Tracking");
                }
            }

            @Override
            protected void onDependenciesReady()
            {
                // Stopping here makes the reported time span from onPrepare to
                // onDependenciesReady. Time spent in onStarted is excluded.
                stopwatch.stop();
            }

            @Override
            protected void onStarted()
            {
                // Publishing runs as a step on the background pool, so the event bus call is kept
                // off the thread running onStarted.
                TaskRunner.builder().setExecutor(ThreadPools.getBackgroundPool()).step(new RunnableProcessor()
                {
                    @Override
                    public void execute()
                    {
                        // The event carries the elapsed milliseconds, the main-thread flag, and
                        // the descriptor's NAME, "location".
                        ComponentLocator.getEventBus().publish(new SdkInitializationTimeEvent.Builder()
                                .setSdkInitializationTime(stopwatch.getElapsedMillis())
                                .setMainThread(mainThread)
                                .setModule(LocationSdkDescriptor.NAME)
                                .build());
                    }
                }).setModule(SDK_MODULE).start();
            }
        };
    }

    /**
     * Module responsible to initialize components used in the SDK core.
     */
    private static LocationModule createMainModule(LocationModule... dependencies)
    {
        return new LocationModule("Location - Main", dependencies)
        {
            @Override
            protected void onInitialize(Context context, InLocoOptions inLocoOptions)
            {
                // Set application context
                AppContext.setContext(context);

                // Set if log is enabled
                CoreInfo.setLogEnabled(inLocoOptions.isLogEnabled());

                // Set the KeyedStore
                CoreComponentHolder.setInstance(context, inLocoOptions.getAppId());

                // Save SDK version
                PersistentModelPrefs.saveSdkVersion(context, 50900);

                // Run migrations
                LocationMigrator.runMigrations(context);

                // Validate manifest resources
                LocationPrerequisites.validateManifest(context);

                // Create core components
                final CoreComponentsImpl coreComponents = new CoreComponentsImpl.CoreComponentsBuilder()
                        .setContext(context)
                        .build();

                // Register location services
                final LocationServiceProviderImpl provider = new LocationServiceProviderImpl(context, inLocoOptions, coreComponents);
                // Registration must precede every LocationServiceLocator getter below and in later
                // modules.
                LocationServiceLocator.register(provider);

                DevLogger.i("In Loco Location SDK 5.9.0 is running");

                if (!ComponentLocator.getConsentManager().isEnabled()) {
                    DevLogger.i("Running with limitations because user privacy consent is required but no consent has been given yet");
                }

                // The legacy job is cancelled on every initialization, whatever the settings below
                // decide.
                LocationServiceLocator.getJobController().cancelLegacy();

                // Schedule location jobs only when tracking is allowed and background wakeup is enabled
                if (LocationServiceLocator.getLocationToggle().isEnabledLocally() && inLocoOptions.isBackgroundWakeupEnabled()) {
                    LocationServiceLocator.getJobController().schedule();
                } else {
                    LocationServiceLocator.getJobController().cancel();
                }

                if (!LocationPrerequisites.isClientIdValid(AppContext.get())) {
                    DevLogger.e("Error: InLoco.init() called without any id or secret");
                    // Disabling SDK_MODULE also turns off every other location module through
                    // isEnabled, though the rest of this initialize step has already run.
                    SDK_MODULE.disable();
                }
            }

            @Override
            protected void onStart(Context context, InLocoOptions inLocoOptions)
            {
                // The permission monitor starts in the main module's start phase, ahead of the
                // modules that depend on it.
                LocationServiceLocator.getPermissionMonitor().start();
            }

            @Override
            protected void handleError(Throwable error)
            {
                // super here is LocationModule.handleError, so the error is reported before
                // SDK_MODULE is disabled, which turns the whole chain off.
                super.handleError(error);

                SDK_MODULE.disable();
            }
        };
    }

    /**
     * Base for all five modules. Its constructor is private, so only the factories in
     * LocationModules can create one.
     */
    public static class LocationModule extends SdkModule implements Thread.UncaughtExceptionHandler
    {
        @Override
        protected void handleError(Throwable throwable)
        {
            super.handleError(throwable);

            // Errors are logged under LOG_TAG and tied to SDK_MODULE, whichever module actually
            // failed.
            ComponentLocator.getErrorReporter().logError(LOG_TAG, throwable, SDK_MODULE);
        }

        @Override
        protected void init(Context context, InLocoOptions inLocoOptions)
        {
            // A null or empty app id logs an error and returns before SdkModule.init, so
            // initialization goes no further for this call.
            if (Validator.isNullOrEmpty(inLocoOptions.getAppId())) {
                DevLogger.e("Error: InLoco.init called without any app id");
                return;
            }

            super.init(context, inLocoOptions);
        }

        @Override
        public boolean isEnabled()
        {
            // Example: if CommonModules.SDK is disabled, every location module reports false. If
            // only SDK_MODULE is disabled, MAIN_MODULE reports false even when its own flag is on.
            if (!CommonModules.SDK.isEnabled()) {
                return false;
            } else if (this.equals(SDK_MODULE)) {
                return super.isEnabled();
            } else {
                return super.isEnabled() && SDK_MODULE.isEnabled();
            }
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable)
        {
            // Unlike handleError, uncaught exceptions are logged under the module's own name and
            // tied to this module.
            ComponentLocator.getErrorReporter().logError(getName(), throwable, this);
        }

        private LocationModule(String name, LocationModule... dependencies)
        {
            super(name, dependencies);
        }
    }
}
