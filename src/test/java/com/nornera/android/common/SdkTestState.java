package com.nornera.android.common;

import android.content.Context;

import com.nornera.android.common.core.CommonModules;
import com.nornera.android.common.core.SdkInitializer;
import com.nornera.android.common.core.SdkModule;
import com.nornera.android.common.core.TaskCallback;
import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.SdkOptionsManager;
import com.nornera.android.core.CoreTestState;
import com.nornera.android.core.private_.DependencyProvider;
import com.nornera.android.core.private_.PreferenceCache;
import com.nornera.android.engagement.core.EngageModules;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK initializes once per process; Robolectric runs every test in one process, so each test
 * drops what the previous one initialized before it starts the SDK again.
 */
public final class SdkTestState
{
    private SdkTestState()
    {
    }

    /** Also points the SDK at the stand-in server, so no test reaches the SDK's own hosts. */
    public static Context reset() throws Exception
    {
        SdkServerStandIn.start();
        // the bus of the previous test stops, and its components with it
        ComponentLocator.getEventBus().stop();
        Context context = CoreTestState.reset();
        // taken at once for this test's application, before any leftover thread takes it
        PreferenceCache.getInstance(context);
        Field initialized = SdkInitializer.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        Field options = SdkOptionsManager.class.getDeclaredField("instance");
        options.setAccessible(true);
        ((AtomicReference<?>) options.get(null)).set(null);
        CommonModules.initializeAll();
        for (SdkModule module : EngageModules.ALL_MODULES)
        {
            module.enable();
            module.reset();
        }
        DependencyProvider.reset();
        return context;
    }

    /** Every call waits for the SDK's initialization in order, so an empty one ends after those before. */
    public static void awaitSdk(Context context) throws Exception
    {
        final AtomicBoolean done = new AtomicBoolean();
        SdkInitializer.initWithCallback(context, new TaskCallback()
        {
            @Override
            public void execute()
            {
                done.set(true);
            }

            @Override
            public void finish()
            {
                done.set(true);
            }
        });
        await(done::get);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception
    {
        await(condition, 10_000);
    }

    public static void await(Callable<Boolean> condition, long timeoutMillis) throws Exception
    {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
