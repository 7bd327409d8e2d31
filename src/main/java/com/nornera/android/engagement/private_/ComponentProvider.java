/*
 * Serves the engagement SDK's components from one EngageComponents instance kept in
 * DependencyProvider under a fixed key. register stores that instance, and each public getter
 * reads it back through getComponents and asks it for one component. When that lookup chain throws
 * NullPointerException, as when nothing was registered under the key, the getter instead returns
 * what StubFactory.create builds for the requested type. StubFactory gets this class's log tag and
 * a message saying the SDK must be initiated first, so callers receive an object rather than an
 * exception.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.common.data.Flushable;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.DependencyProvider;
import com.nornera.android.core.util.StubFactory;

public class ComponentProvider
{
    /**
     * Registers the engagement components so they can be retrieved through the getters of this class.
     */
    public static void register(EngageComponents components)
    {
        // The key must match the one in getComponents exactly, or every getter will fall into its
        // NullPointerException fallback.
        DependencyProvider.register("0AKH55ISKD:358S0FANAZ", components);
    }

    public static AuthenticationManager getAuthenticationManager()
    {
        try
        {
            // A null from getComponents(), or a NullPointerException thrown inside the component
            // getter itself, lands in the catch below.
            return getComponents().getAuthenticationManager();
        } catch (NullPointerException e)
        {
            return requireComponent(AuthenticationManager.class);
        }
    }

    public static PushController getPushController()
    {
        try
        {
            return getComponents().getPushController();
        } catch (NullPointerException e)
        {
            return requireComponent(PushController.class);
        }
    }

    public static NotificationPresenter getPresenter()
    {
        try
        {
            return getComponents().getNotificationPresenter();
        } catch (NullPointerException e)
        {
            return requireComponent(NotificationPresenter.class);
        }
    }

    public static DeviceRegistry getDeviceRegistry()
    {
        try
        {
            return getComponents().getDeviceRegistry();
        } catch (NullPointerException e)
        {
            return requireComponent(DeviceRegistry.class);
        }
    }

    public static Flushable getEventRegistrar()
    {
        try
        {
            return getComponents().getEventRegistrar();
        } catch (NullPointerException e)
        {
            // The event registrar is typed only as Flushable, so the fallback is built for
            // Flushable rather than a concrete registrar type.
            return requireComponent(Flushable.class);
        }
    }

    public static DiagnosticsRunner getDiagnosticsRunner()
    {
        try
        {
            return getComponents().getDiagnosticsRunner();
        } catch (NullPointerException e)
        {
            return requireComponent(DiagnosticsRunner.class);
        }
    }

    private static final String LOG_TAG = Logger.getTag(ComponentProvider.class);

    private static EngageComponents getComponents()
    {
        // Casts whatever is stored under the key; a null passes through the cast and makes the
        // callers' chained call throw NullPointerException.
        return (EngageComponents) DependencyProvider.getService("0AKH55ISKD:358S0FANAZ");
    }

    public static Lifecycle getLifecycle()
    {
        try
        {
            return getComponents().getLifecycle();
        } catch (NullPointerException e)
        {
            return requireComponent(Lifecycle.class);
        }
    }

    private static <T> T requireComponent(Class<T> cls)
    {
        // Generic over the requested class so each getter gets a value of its own return type from
        // one shared fallback.
        return StubFactory.create(cls, LOG_TAG, "The SDK must be initiated before calling this method.");
    }
}
