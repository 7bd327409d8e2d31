package com.nornera.android.core;

import android.content.Context;

import com.nornera.android.core.private_.PreferenceCache;
import com.nornera.android.core.schedulers.alarm.AlarmScheduler;
import com.nornera.android.core.schedulers.jobscheduler.JobSchedulerManager;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

/**
 * The core keeps process-wide singletons; Robolectric gives each test a new application, so tests
 * drop the singletons of the previous one and point the core at the new application.
 */
public final class CoreTestState
{
    private CoreTestState()
    {
    }

    public static Context reset() throws Exception
    {
        clear(PreferenceCache.class, "instance");
        clearReference(AlarmScheduler.class, "INSTANCE");
        clearReference(JobSchedulerManager.class, "instance");
        Context context = RuntimeEnvironment.getApplication();
        AppContext.setContext(context);
        return context;
    }

    private static void clear(Class<?> owner, String name) throws Exception
    {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static void clearReference(Class<?> owner, String name) throws Exception
    {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        ((AtomicReference<?>) field.get(null)).set(null);
    }
}
