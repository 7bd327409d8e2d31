package com.nornera.android.common.core;

import android.content.Context;
import android.os.Build;

import com.nornera.android.common.InLocoOptions;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.RunnableProcessor;
import com.nornera.android.core.private_.TaskRunner;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Modules are groups of components (receivers, services, etc.) that may be enabled and disabled as a unit.
 * Modules shouldn't have circular dependencies.
 */
public class SdkModule
{
    private static final String TAG = Logger.getTag(SdkModule.class);
    /**
     * Atomic flags allow reads without locks; the per-phase locks only serialize the init and
     * start work itself.
     */
    private AtomicBoolean enabled = new AtomicBoolean(true);
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private AtomicBoolean started = new AtomicBoolean(false);
    private final Object initLock = new Object();
    private final Object startLock = new Object();
    private String name;
    private List<SdkModule> dependencies;

    public SdkModule(String name, SdkModule... dependencies)
    {
        this.name = name;
        this.dependencies = Arrays.asList(dependencies);
    }

    private void markInitialized()
    {
        initialized.set(true);
    }

    private boolean isInitialized()
    {
        return initialized.get();
    }

    private void markStarted()
    {
        started.set(true);
    }

    private boolean isStarted()
    {
        return started.get();
    }

    /**
     * A module that is already ready, disabled, or unavailable is skipped.
     */
    private boolean needsInitialization()
    {
        return !isReady() && isEnabled() && isAvailable();
    }

    /**
     * Builds a dependency-first order: each module comes after everything it depends on, and the
     * module itself comes last.
     */
    private LinkedHashSet<SdkModule> resolveModules()
    {
        LinkedHashSet<SdkModule> modules = new LinkedHashSet<>();
        visit(modules, new HashSet<SdkModule>());

        return modules;
    }

    /**
     * Prepares and retrieves the necessary info for the module initialization.
     * At the end of the dependencies processing, it calls onInitialize() that executes module initialization
     * and onStart() that is executed after the previous calls with a background thread.
     */
    protected void init(final Context context, final InLocoOptions options)
    {
        try
        {
            // A module that is ready or disabled makes init a no-op.
            if (needsInitialization())
            {
                onPrepare();

                final LinkedHashSet<SdkModule> modules = resolveModules();
                for (SdkModule module : modules)
                {
                    // Initialization runs synchronously on the caller's thread, in dependency
                    // order.
                    module.initializeOnce(context, options);
                }

                onDependenciesReady();

                // Starting is handed to a background task; onStarted runs there after every module
                // in the set has started.
                TaskRunner.builder()
                        .setExecutor(ThreadPools.getBackgroundPool())
                        .step(new RunnableProcessor()
                        {
                            @Override
                            public void execute()
                            {
                                for (SdkModule module : modules)
                                {
                                    module.startOnce(context, options);
                                }

                                onStarted();
                            }
                        }).start();
            }
        }
        catch (Throwable error)
        {
            // Any failure disables this module, which for SDK also switches off the other
            // CommonModules.
            disable();
            handleError(error);
        }
    }

    /**
     * Called before any dependency is initialized.
     */
    protected void onPrepare()
    {
    }

    /**
     * Called when the module is initialized.
     * onStart() is called after this method runs.
     */
    protected void onInitialize(Context context, InLocoOptions options)
    {
    }

    /**
     * Called after all dependencies and the module itself have been initialized, but before the module is reported as ready.
     */
    protected void onDependenciesReady()
    {
    }

    /**
     * Called when the module is started (in a background thread).
     */
    protected void onStart(Context context, InLocoOptions options)
    {
    }

    /**
     * Called after the module is ready from a background thread.
     */
    protected void onStarted()
    {
    }

    /**
     * Tells whether the module is enabled at runtime (considering current options, settings, etc.).
     * Usually it returns {@code true} and should be overridden in case it needs more logic to decide whether
     * the module is enabled.
     *
     * @return Returns true if this module is enabled at runtime
     */
    public boolean isEnabled()
    {
        // Every module reports disabled on Android versions below the minimum, whatever the
        // enabled flag says.
        if(!Validator.isValidSDKVersion())
        {
            DevLogger.w(String.format(Locale.US, "This device SDK version is below the minimum required version. Minimum: %s, Current %s", Build.VERSION_CODES.ICE_CREAM_SANDWICH, Build.VERSION.SDK_INT));
            return false;
        }
        return enabled.get();
    }

    /**
     * Tells whether the module is available to be enabled at runtime (considering current options, settings, etc.).
     * Usually it returns {@code true} and should be overridden in case it needs more logic to decide whether
     * the module is enabled.
     *
     * @return Returns true if this module is available to be enabled at runtime
     */
    public boolean isAvailable()
    {
        return true;
    }

    public boolean disableIfEnabled()
    {
        if(isEnabled())
        {
            disable();
            return true;
        }

        return false;
    }

    public void reset()
    {
        // Clears both phase flags so the next init repeats them; the enabled flag is left
        // unchanged.
        initialized.set(false);
        started.set(false);
    }

    public void markReady()
    {
        initialized.set(true);
        started.set(true);
    }

    public boolean isReady()
    {
        return initialized.get() && started.get();
    }

    /**
     * Disables this module disregarding the current settings, options and enabled state.
     * This method should be used with care as it disables completely a set of core functionality of the sdk
     */
    public void disable()
    {
        enabled.set(false);
    }

    /**
     * Enables this module disregarding the current settings, options and enabled state.
     * This method should be used with care as it enables some set of core functionality of the sdk
     */
    public void enable()
    {
        enabled.set(true);
    }

    public String getName()
    {
        return name;
    }

    public List<SdkModule> getDependencies()
    {
        return dependencies;
    }

    @Override
    public String toString()
    {
        return name;
    }

    protected void handleError(Throwable error)
    {
        DevLogger.e("Module " + name + " failed to initialize. Error: " + error.getLocalizedMessage());
    }

    private void visit(LinkedHashSet<SdkModule> modules, HashSet<SdkModule> visited)
    {
        // A module is marked visited before recursing, so a shared dependency is walked only once.
        visited.add(this);

        for (SdkModule dependency : dependencies)
        {
            if (!visited.contains(dependency))
            {
                dependency.visit(modules, visited);
            }
        }

        // A module is added after its dependencies (post-order), and only if it still needs
        // initialization.
        if (needsInitialization())
        {
            modules.add(this);
        }
    }

    private void startOnce(Context context, InLocoOptions options)
    {
        synchronized (startLock)
        {
            try
            {
                // The lock plus the started flag keep onStart to at most one successful run; a
                // failure disables the module, so it is not retried.
                if (isEnabled() && !isStarted())
                {
                    onStart(context, options);
                    markStarted();
                }
            }
            catch (Throwable error)
            {
                disable();
                handleError(error);
            }
        }
    }

    private void initializeOnce(Context context, InLocoOptions options)
    {
        synchronized (initLock)
        {
            try
            {
                // Same one-time guard as startOnce, applied to onInitialize.
                if (isEnabled() && !isInitialized())
                {
                    onInitialize(context, options);
                    markInitialized();
                }
            }
            catch (Throwable error)
            {
                disable();
                handleError(error);
            }
        }
    }
}
