/*
 * Defines the four engage modules and their dependency chain, built in the static block: main has
 * no dependencies, configuration depends on main, the events producer on main and configuration,
 * and the SDK module on all three. Each module overrides SdkModule lifecycle hooks; when each hook
 * runs is decided by SdkModule. EngageModule skips initialization without an app id, reports
 * errors with SDK_MODULE as context, and treats every other module as enabled only while
 * SDK_MODULE and the common SDK module are enabled. A failure in the main module disables
 * SDK_MODULE, which in turn disables the rest.
 */
package com.nornera.android.engagement.core;

import android.content.Context;

import com.nornera.android.common.InLocoOptions;
import com.nornera.android.common.core.CommonModules;
import com.nornera.android.common.core.SdkModule;
import com.nornera.android.common.core.SdkVersion;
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
import com.nornera.android.engagement.private_.ComponentProvider;
import com.nornera.android.engagement.private_.EngageComponentsImpl;
import com.nornera.android.engagement.private_.EngageMigrations;
import com.nornera.android.engagement.private_.PushController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EngageModules
{

    private static final String logTag = Logger.getTag(EngageModules.class);

    public static final EngageModule MAIN_MODULE;
    public static final EngageModule CONFIGURATION_MODULE;
    public static final EngageModule EVENTS_PRODUCER_MODULE;
    public static final EngageModule SDK_MODULE;

    public static final List<EngageModule> ALL_MODULES;

    /**
     * Order matters: each creator receives already-built modules as dependencies, so building a
     * module before its dependencies would pass null.
     */
    static
    {
        MAIN_MODULE = createMainModule();
        CONFIGURATION_MODULE = createConfigurationModule(MAIN_MODULE);
        EVENTS_PRODUCER_MODULE = createEventsProducerModule(MAIN_MODULE, CONFIGURATION_MODULE);
        SDK_MODULE = createSdkModule(MAIN_MODULE, CONFIGURATION_MODULE, EVENTS_PRODUCER_MODULE);

        // Copied into an ArrayList, so the list is mutable and keeps dependency order.
        ALL_MODULES = new ArrayList<>(Arrays.asList(
                MAIN_MODULE,
                CONFIGURATION_MODULE,
                EVENTS_PRODUCER_MODULE,
                SDK_MODULE
        ));
    }

    /**
     * Initializes the lifecycle component during initialize and releases it during start.
     */
    private static EngageModule createConfigurationModule(EngageModule ... dependencies)
    {
        return new EngageModule("Engage - Configuration", dependencies)
        {
            @Override
            protected void onInitialize(Context context, InLocoOptions options)
            {
                ComponentProvider.getLifecycle().init();
            }

            @Override
            protected void onStart(Context context, InLocoOptions options)
            {
                ComponentProvider.getLifecycle().release();
            }
        };
    }

    /**
     * Measures startup: the stopwatch starts in onPrepare, which also records whether the caller
     * is on the main thread, stops in onDependenciesReady, and onStarted publishes the elapsed
     * time from a background task.
     */
    private static EngageModule createSdkModule(EngageModule ... dependencies)
    {
        return new EngageModule("Engage - SDK", dependencies)
        {
            private final Stopwatch stopwatch = new Stopwatch();
            // Written in onPrepare and read by the background task published from onStarted.
            private boolean mainThread;

            @Override
            protected void onStarted()
            {
                // record initialization time
                TaskRunner.builder()
                        .setExecutor(ThreadPools.getBackgroundPool())
                        .step(new RunnableProcessor()
                        {
                            @Override
                            public void execute()
                            {
                                ComponentLocator.getEventBus().publish(
                                        new SdkInitializationTimeEvent.Builder()
                                                .setSdkInitializationTime(stopwatch
                                                        .getElapsedMillis())
                                                .setMainThread(mainThread)
                                                .setModule(EngageSdkDescriptor.NAME)
                                                .build());
                            }
                        })
                        .setModule(SDK_MODULE)
                        .start();
            }

            @Override
            protected void onPrepare()
            {
                stopwatch.start();
                mainThread = Validator.isMainThread();
            }

            @Override
            protected void onStart(Context context, InLocoOptions options)
            {
                ComponentProvider.getPresenter().start();
            }

            @Override
            protected void onDependenciesReady()
            {
                stopwatch.stop();
            }
        };
    }

    /**
     * Flushes the event registrar when the module initializes.
     */
    private static EngageModule createEventsProducerModule(EngageModule ... dependencies)
    {
        return new EngageModule("Engage - Engage Events Producer", dependencies)
        {
            @Override
            protected void onInitialize(Context context, InLocoOptions options)
            {
                ComponentProvider.getEventRegistrar().flush();
            }
        };
    }

    /**
     * The hooks below read SDK_MODULE at call time; that field is still null while the static
     * block is constructing this module.
     */
    private static EngageModule createMainModule(EngageModule ... dependencies)
    {
        return new EngageModule("Engage - Main", dependencies)
        {
            @Override
            protected void onInitialize(Context context, InLocoOptions options)
            {
                AppContext.setContext(context);

                CoreInfo.setLogEnabled(options.isLogEnabled());

                // The SDK version is saved before migrations run.
                PersistentModelPrefs.saveSdkVersion(context, SdkVersion.VERSION_CODE);

                EngageMigrations.runMigrations(context);

                CoreComponentsImpl coreComponents = new CoreComponentsImpl.CoreComponentsBuilder()
                        .setContext(context)
                        .build();

                // Engage components are registered here; the ComponentProvider lookups that follow
                // in this and the other modules depend on this registration.
                ComponentProvider.register(new EngageComponentsImpl(context, coreComponents));

                DevLogger.i("In Loco Engage SDK 5.9.0 is running");

                // With no app id the SDK module is disabled; since every other module's isEnabled
                // requires SDK_MODULE, this switches off all engage modules.
                if (Validator.isNullOrEmpty(options.getAppId())) {
                    DevLogger.e("Error: InLoco.init(...) called without id or secret. You must call InLoco.init(...) with your credentials before trying to present notifications");
                    SDK_MODULE.disable();
                }

                ComponentProvider.getAuthenticationManager().setAuthenticationId(options.getAppId());

                ComponentProvider.getPushController().reset();
            }

            @Override
            protected void onStart(Context context, InLocoOptions options)
            {
                PushController pushController = ComponentProvider.getPushController();

                pushController.start();

                pushController.stop();

                String installationId = ComponentLocator.getInstallationIdProvider().getId();

                // The installation id is logged only when it is neither null nor empty.
                if(!Validator.isNullOrEmpty(installationId)){
                    DevLogger.i("Installation Id: " + installationId);
                }

                // Diagnostics run only when logging was enabled in the options.
                if (options.isLogEnabled())
                {
                    ComponentProvider.getDiagnosticsRunner().start();
                }
            }

            // A failure here disables SDK_MODULE, which disables every other engage module through
            // isEnabled.
            @Override
            protected void handleError(Throwable e)
            {
                super.handleError(e);

                SDK_MODULE.disable();
            }
        };
    }

    /**
     * Base for all engage modules, adding app-id gating, shared error reporting and enablement
     * tied to SDK_MODULE.
     */
    public static class EngageModule extends SdkModule implements Thread.UncaughtExceptionHandler
    {

        private EngageModule(String name, EngageModule ... dependencies)
        {
            super(name, dependencies);
        }

        @Override
        protected void handleError(Throwable e)
        {
            super.handleError(e);
            // Errors from any engage module are reported with SDK_MODULE as the module context.
            ComponentLocator.getErrorReporter().logError(logTag, e, SDK_MODULE);
        }

        /**
         * With a null or empty app id, SdkModule initialization is never reached and only an error
         * is logged.
         */
        @Override
        protected void init(Context context, InLocoOptions options)
        {
            if (Validator.isNullOrEmpty(options.getAppId()))
            {
                DevLogger.e("Error: InLocoEngagement.init called without any app id");
            }
            else
            {
                super.init(context, options);
            }
        }

        /**
         * Registered as an uncaught exception handler, it reports the error under this module's
         * name.
         */
        @Override
        public void uncaughtException(Thread t, Throwable e)
        {
            ComponentLocator.getErrorReporter().logError(getName(), e, this);
        }

        /**
         * Example: the configuration module enabled while SDK_MODULE is disabled yields false;
         * SDK_MODULE itself checks only its own flag and the common SDK module.
         */
        @Override
        public boolean isEnabled()
        {
            if (!CommonModules.SDK.isEnabled())
            {
                return false;
            }

            EngageModule sdkModule = SDK_MODULE;

            return (equals(sdkModule)) ?
                    super.isEnabled() :
                    super.isEnabled() && sdkModule.isEnabled();
        }
    }
}
