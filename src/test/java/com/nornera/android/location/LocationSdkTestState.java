package com.nornera.android.location;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import com.nornera.android.common.InLoco;
import com.nornera.android.common.InLocoOptions;
import com.nornera.android.common.SdkTestState;
import com.nornera.android.common.core.SdkModule;
import com.nornera.android.common.data.BusEvent;
import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.EventSubscription;
import com.nornera.android.location.core.LocationModules;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The common SDK state of the previous test is dropped by SdkTestState; the location modules are
 * reset beside it, and the SDK is started the way the app's InLoco.init does, with an app id.
 */
public final class LocationSdkTestState
{
    private LocationSdkTestState()
    {
    }

    /**
     * Also grants the location permissions the detection checks.
     */
    public static Context reset() throws Exception
    {
        Context context = SdkTestState.reset();
        for (SdkModule module : LocationModules.ALL_MODULES)
        {
            module.enable();
            module.reset();
        }
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.RECEIVE_BOOT_COMPLETED);
        return context;
    }

    public static Context init(Context context, boolean visitsEnabledByDefault) throws Exception
    {
        InLoco.init(context, new InLocoOptions.Builder()
                .appId("celcoin-test")
                .visitsEnabledByDefault(visitsEnabledByDefault)
                .backgroundWakeupEnabled(true)
                .build());
        SdkTestState.awaitSdk(context);
        SdkTestState.await(LocationModules.SDK_MODULE::isReady);
        return context;
    }

    public static Context start(boolean visitsEnabledByDefault) throws Exception
    {
        return init(reset(), visitsEnabledByDefault);
    }

    /**
     * Collects the events of one type published on the SDK bus.
     */
    public static <T extends BusEvent> List<T> record(Class<T> type)
    {
        final List<T> events = new CopyOnWriteArrayList<>();
        ComponentLocator.getEventBus().subscribe(type, new EventSubscription<T>(LocationModules.LOCATION_MODULE,
                "test-" + type.getSimpleName(), events::add));
        return events;
    }
}
