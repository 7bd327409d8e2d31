package com.nornera.android.location;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.nornera.android.common.InLoco;
import com.nornera.android.common.InLocoOptions;
import com.nornera.android.common.core.CommonModules;
import com.nornera.android.common.core.SdkInitializer;
import com.nornera.android.common.core.SdkModule;
import com.nornera.android.common.data.BusEvent;
import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.EventHandler;
import com.nornera.android.common.data.EventSubscription;
import com.nornera.android.common.data.InstallStateChecker;
import com.nornera.android.common.data.ListStorage;
import com.nornera.android.common.data.SdkOptionsManager;
import com.nornera.android.core.CoreTestState;
import com.nornera.android.location.core.LocationModules;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

/**
 * The SDK keeps process-wide state and Robolectric gives each test a new application: a test
 * drops the state of the previous one, then starts the SDK the way the app's InLoco.init does.
 */
public final class LocationSdkTestState
{
    public interface Condition
    {
        boolean holds();
    }

    private LocationSdkTestState()
    {
    }

    /**
     * Drops the previous test's SDK state and grants the location permissions.
     */
    public static Context reset() throws Exception
    {
        Context context = CoreTestState.reset();
        setStatic(SdkInitializer.class, "initialized", false);
        clearReference(SdkOptionsManager.class, "instance");
        clearReference(ListStorage.class, "instance");
        clearReference(InstallStateChecker.class, "instance");
        ComponentLocator.clear();
        for (SdkModule module : CommonModules.ALL_MODULES)
        {
            module.reset();
            module.enable();
        }
        for (SdkModule module : LocationModules.ALL_MODULES)
        {
            module.reset();
            module.enable();
        }
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.RECEIVE_BOOT_COMPLETED);
        return context;
    }

    public static Context start(boolean visitsEnabledByDefault) throws Exception
    {
        return init(reset(), visitsEnabledByDefault);
    }

    public static Context init(Context context, boolean visitsEnabledByDefault) throws Exception
    {
        InLoco.init(context, new InLocoOptions.Builder()
                .appId("celcoin-test")
                .visitsEnabledByDefault(visitsEnabledByDefault)
                .backgroundWakeupEnabled(true)
                .privacyConsentRequired(false)
                .build());
        await(new Condition()
        {
            @Override
            public boolean holds()
            {
                return LocationModules.SDK_MODULE.isReady();
            }
        });
        return context;
    }

    /**
     * The SDK works on its own threads; the main looper is run while waiting.
     */
    public static void await(Condition condition) throws InterruptedException
    {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds())
            {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached in time");
    }

    /**
     * Collects the events of one type published on the SDK bus.
     */
    public static <T extends BusEvent> List<T> record(Class<T> type)
    {
        final List<T> events = new CopyOnWriteArrayList<>();
        ComponentLocator.getPreferences().subscribe(type, new EventSubscription<>(LocationModules.LOCATION_MODULE,
                "test-" + type.getSimpleName(), new EventHandler<T>()
        {
            @Override
            public void handle(T event)
            {
                events.add(event);
            }
        }));
        return events;
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception
    {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void clearReference(Class<?> owner, String name) throws Exception
    {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        ((AtomicReference<?>) field.get(null)).set(null);
    }
}
