/*
 * Builds the common SDK's modules as a dependency graph in which each module overrides SdkModule
 * lifecycle hooks. Static fields are created in dependency order, and SDK depends on all the
 * others. CommonModule ties every module's enabled state to SDK, so disabling SDK switches off the
 * whole set. MAIN registers the component locator that every later hook calls, and the SDK module
 * times the synchronous initialization phase and publishes the result once all modules have
 * started.
 */
package com.nornera.android.common.core;

import android.content.Context;

import com.nornera.android.common.InLocoOptions;
import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.CoreConfig;
import com.nornera.android.common.data.DataMigrator;
import com.nornera.android.common.data.SdkComponentRegistry;
import com.nornera.android.common.data.SdkInitializationTimeEvent;
import com.nornera.android.common.data.SdkOptionsManager;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.CoreInfo;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.CoreComponentsImpl;
import com.nornera.android.core.private_.PersistentModelPrefs;
import com.nornera.android.core.private_.Stopwatch;
import com.nornera.android.core.private_.TaskScheduler;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Modules are groups of components (receivers, services, etc.) that may be enabled and disabled as a unit.
 * Modules shouldn't have circular dependencies.
 */
public class CommonModules
{
    private static final String logTag = Logger.getTag(CommonModules.class);

    /**
     * Base framework
     */
    public static final CommonModule MAIN = createMainModule();

    /**
     * Remote data retrieval
     */
    public static final CommonModule STREAM = createStreamModule(MAIN);

    /**
     * Remote configuration retrieval
     */
    public static final CommonModule REMOTE_CONFIG = createRemoteConfigModule(MAIN, STREAM);

    /**
     * Local configuration
     */
    public static final CommonModule CONFIGURATION = createConfigurationModule(MAIN, STREAM, REMOTE_CONFIG);

    /**
     * Error upload
     */
    public static final CommonModule ERROR_UPLOAD = createErrorUploadModule(MAIN, STREAM, CONFIGURATION);

    /**
     * Events generation and upload
     */
    public static final CommonModule EVENTS = createEventsModule(MAIN, STREAM, CONFIGURATION);

    /**
     * Exposes the interface that the sdk exposes to host apps
     */
    public static final CommonModule SDK = createSdkModule(MAIN, STREAM, REMOTE_CONFIG, CONFIGURATION, ERROR_UPLOAD, EVENTS);

    /**
     * List of modules that are enabled and reset together
     */
    public static final List<CommonModule> ALL_MODULES = new ArrayList<>(Arrays.asList(
            MAIN,
            STREAM,
            REMOTE_CONFIG,
            CONFIGURATION,
            ERROR_UPLOAD,
            EVENTS,
            SDK
    ));

    private static CommonModule createMainModule(CommonModule... dependencies)
    {
        return new CommonModule("Common - Main", dependencies)
        {
            @Override
            protected void onInitialize(Context context, InLocoOptions options)
            {
                // The context is set first, before any of the following steps run.
                AppContext.setContext(context);

                Device.recoverSdkHistory();

                CoreInfo.setLogEnabled(options.isLogEnabled());

                // Stores the current version code, which is 50900 for version 5.9.0.
                PersistentModelPrefs.saveSdkVersion(context, SdkVersion.VERSION_CODE);

                DataMigrator.runMigrations(context);

                CoreComponentsImpl coreComponents = new CoreComponentsImpl.CoreComponentsBuilder()
                        .setContext(context)
                        .build();

                // Registration must come before every ComponentLocator getter below; each of those
                // reads from this registry.
                ComponentLocator.register(new SdkComponentRegistry(context, options, coreComponents));

                //Log SDK version
                DevLogger.i("In Loco SDK " + SdkVersion.VERSION_NAME + " is running");

                // A missing app ID disables SDK. Because every other module's isEnabled also
                // requires SDK to be enabled, the remaining modules in this pass skip
                // onInitialize, and startOnce later skips every onStart, including MAIN's. An ID
                // that fails the pattern check only logs, and initialization continues.
                if(Validator.isNullOrEmpty(options.getAppId()))
                {
                    DevLogger.e("Error: InLoco.init(...) called without application ID. You must call InLoco.init(...) with a valid application ID on the InLocoOptions or the <code>in-loco-options.properties</code> file in order to correctly initialize the In Loco SDK.");
                    SDK.disable();
                }
                else if (!Validator.matchesAppIdPattern(options.getAppId()))
                {
                    DevLogger.e("Error: Invalid application ID. You must call InLoco.init(...) with a valid application ID on the InLocoOptions or the <code>in-loco-options.properties</code>");
                }

                ComponentLocator.getEventBus().flush();
                ComponentLocator.getPrivacyEventManager().stop();
                ComponentLocator.getRecoveryScheduler().reset();
                ComponentLocator.getPermissionProvider().register();
            }

            @Override
            protected void onStart(Context context, InLocoOptions options)
            {
                ComponentLocator.getConsentManager().register();
                ComponentLocator.getRecoveryScheduler().schedule();

                CoreConfig coreConfig = ComponentLocator.getDeviceInfoProvider().getAppInfo();
                TaskScheduler taskScheduler = ComponentLocator.getTaskScheduler();
                // Both scheduler flags are taken from the app config before reschedule, so the
                // rescheduled work uses them.
                taskScheduler.setOptimized(coreConfig.isJobSchedulerEnabled());
                taskScheduler.setAlarmOptimized(coreConfig.isAllowWhileIdleEnabled());
                taskScheduler.reschedule();
            }

            @Override
            protected void handleError(Throwable error)
            {
                // super reports the error under SDK. Disabling SDK afterward turns off every
                // module through CommonModule.isEnabled.
                super.handleError(error);

                // Disable all modules and let the error be sent.
                SDK.disable();
            }
        };
    }

    private static CommonModule createStreamModule(CommonModule... dependencies)
    {
        // Has no lifecycle hooks of its own and serves only as a dependency node for the modules
        // built after it.
        return new CommonModule("Common - Stream", dependencies);
    }

    private static CommonModule createRemoteConfigModule(CommonModule... dependencies)
    {
        return new CommonModule("Common - Remote Configuration", dependencies)
        {
            @Override
            protected void onInitialize(Context context, InLocoOptions options)
            {
                ComponentLocator.getRemoteConfigController().start();
            }

            @Override
            protected void onStart(Context context, InLocoOptions options)
            {
                ComponentLocator.getRemoteConfigController().onForeground();
            }
        };
    }

    private static CommonModule createConfigurationModule(CommonModule... dependencies)
    {
        return new CommonModule("Common - Configuration", dependencies)
        {
            @Override
            protected void onInitialize(Context context, InLocoOptions options)
            {
                ComponentLocator.getDeviceInfoProvider().startMonitoring();
            }

            @Override
            protected void onStart(Context context, InLocoOptions options)
            {
                ComponentLocator.getDeviceInfoProvider().stopMonitoring();
            }
        };
    }

    private static CommonModule createErrorUploadModule(CommonModule... dependencies)
    {
        return new CommonModule("Common - Error Upload", dependencies)
        {
            @Override
            protected void onInitialize(Context context, InLocoOptions options)
            {
                ComponentLocator.getErrorReporter().start();
            }

            @Override
            protected void onStart(Context context, InLocoOptions options)
            {
                ComponentLocator.getErrorReporter().stop();
            }
        };
    }

    private static CommonModule createEventsModule(CommonModule... dependencies)
    {
        return new CommonModule("Common - Events", dependencies)
        {
            @Override
            protected void onInitialize(Context context, InLocoOptions options)
            {
                ComponentLocator.getEventSender().start();
                ComponentLocator.getEventRegistrar().flush();
            }

            @Override
            protected void onStart(Context context, InLocoOptions options)
            {
                ComponentLocator.getEventSender().stop();

                ComponentLocator.getPrivacyEventManager().start();

                ComponentLocator.getPovTracker().reportPendingEvents();

                ComponentLocator.getPeriodicEventsManager().run();

                ComponentLocator.getSessionTracker().start(new Thread.UncaughtExceptionHandler()
                {
                    @Override
                    public void uncaughtException(Thread thread, Throwable error)
                    {
						// Errors from the session tracker are reported under EVENTS, using the
						// module name "Common - Events" as the tag.
						ComponentLocator.getErrorReporter().logError(getName(), error, EVENTS);
					}
				});
            }
        };
    }

    private static CommonModule createSdkModule(CommonModule... dependencies)
    {
        return new CommonModule("Common - Sdk", dependencies)
        {
            // Timing state used only by the SDK module. It is written during init on the caller's
            // thread and read in onStarted on a background thread.
            private final Stopwatch stopwatch = new Stopwatch();
            private boolean mainThread;

            @Override
            protected void onInitialize(Context context, InLocoOptions options)
            {
                ComponentLocator.getDeviceDataScheduler().start();
                ComponentLocator.getIrregularityMonitor().start();
            }

            @Override
            protected void onStart(Context context, InLocoOptions options)
            {
                ComponentLocator.getDeviceDataScheduler().refresh();
                ComponentLocator.getIrregularityMonitor().stop();
                ComponentLocator.getInstallStateHandler().start();

                // The diagnostics hint is printed only when this device is not configured as a
                // development device.
                if(!SdkOptionsManager.getInstance(context).isDevelopmentDevice())
                {
                    DevLogger.i(String.format("To enable SDK diagnostics in this device, add \"%s\" as a development device ID on inLocoOptions", Device.getDevelopmentDeviceId(context)));
                }
            }

            @Override
            protected void onStarted()
            {
                // This runs after startOnce has been called for all resolved modules on the
                // background thread. The elapsed time covers only onPrepare through
                // onDependenciesReady, which is the synchronous initialization phase and excludes
                // start.
                ComponentLocator.getEventBus().publish(new SdkInitializationTimeEvent.Builder()
                        .setSdkInitializationTime(stopwatch.getElapsedMillis())
                        .setMainThread(mainThread)
                        .setModule("common")
                        .build());
            }

            @Override
            protected void onPrepare()
            {
                stopwatch.start();
                // Records whether init was called on the main thread, captured at prepare time.
                mainThread = Validator.isMainThread();
            }

            @Override
            protected void onDependenciesReady()
            {
                stopwatch.stop();
            }
        };
    }

    public static void initializeAll()
    {
        // Each module is enabled and then reset. reset clears the initialized and started flags,
        // and visit skips any module already reported ready, so without the reset a later init
        // would run no hooks.
        for (SdkModule module : CommonModules.ALL_MODULES)
        {
            module.enable();
            module.reset();
        }
    }

    public static class CommonModule extends SdkModule implements Thread.UncaughtExceptionHandler
    {
        /**
         * The constructor is private, so modules are created only by the factory methods in this
         * class.
         */
        private CommonModule(String name, CommonModule... dependencies)
        {
            super(name, dependencies);
        }

        /**
         * Initializes with the options stored by SdkOptionsManager rather than options supplied by
         * a caller.
         */
        protected void startDefault(Context context)
        {
            super.init(context, SdkOptionsManager.getInstance(context).getOptions());
        }

        @Override
        protected void init(Context context, InLocoOptions options)
        {
            super.init(context, options);
        }

        @Override
        public boolean isEnabled()
        {
            CommonModule sdk = CommonModules.SDK;
            // Example: ERROR_UPLOAD is enabled only when its own flag and SDK's flag are both
            // true. SDK checks only its own flag, which avoids calling back into itself.
            return equals(sdk) ? super.isEnabled() : super.isEnabled() && sdk.isEnabled();
        }

        @Override
        public void uncaughtException(Thread thread, Throwable error)
        {
            // Every uncaught error is reported under SDK with this class's tag, whichever module
            // received it.
            ComponentLocator.getErrorReporter().logError(logTag, error, SDK);
        }

        @Override
        protected void handleError(Throwable error)
        {
            // SdkModule disables the failing module before calling this method. This override adds
            // a report to the error reporter after the developer log.
            super.handleError(error);
            ComponentLocator.getErrorReporter().logError(logTag, error, SDK);
        }
    }
}
