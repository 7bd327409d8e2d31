package com.nornera.android.core.private_;

import com.nornera.android.core.log.Logger;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

public class DependencyProvider
{

    private static final String TAG = Logger.getTag(DependencyProvider.class);

    /**
     * Replaced with null by reset; the next access builds a fresh, empty provider.
     */
    private static AtomicReference<DependencyProvider> instance = new AtomicReference<>();

    private HashMap<String, DependencyService> services;

    private DependencyProvider()
    {
        services = new HashMap<>();
    }

    /**
     * Register a {@link DependencyService} so it can be retrieved by the {@link DependencyProvider}
     *
     * @param uniqueName the service's key
     * @param service    the service
     */
    public static void register(String uniqueName, DependencyService service)
    {
        getInstance().addService(uniqueName, service);
    }

    private static DependencyProvider getInstance()
    {
        DependencyProvider provider = instance.get();

        if (provider == null)
        {
            instance.compareAndSet(null, new DependencyProvider());
            provider = instance.get();
        }
        return provider;
    }

    private synchronized void removeService(String uniqueName)
    {
        services.remove(uniqueName);
    }

    /**
     * The cast is unchecked and erased, so a wrong type surfaces as ClassCastException at the
     * caller's assignment, not in this catch.
     */
    private synchronized <T extends DependencyService> T findService(String uniqueName)
    {
        try
        {
            return (T)services.get(uniqueName);
        }
        catch (NullPointerException | ClassCastException e)
        {
            Logger.logError(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Unregisters a {@link DependencyService}. If such service is not present the operation will not have
     * any effect in the {@link DependencyProvider} state.
     *
     * @param uniqueName the service's key
     */
    public static void unregister(String uniqueName)
    {
        getInstance().removeService(uniqueName);
    }

    /**
     * Resets the {@link DependencyProvider}.
     */
    public static void reset()
    {
        // Services registered before the reset are dropped with the old instance; a thread still
        // holding that instance keeps writing to it.
        instance.set(null);
    }

    /**
     * The first registration for a key wins; later ones are logged and ignored, so unregister
     * first to replace a service.
     */
    private synchronized void addService(String uniqueName, DependencyService service)
    {
        if (!services.containsKey(uniqueName))
        {
            services.put(uniqueName, service);
        }
        else
        {
            Logger.logWarning(TAG, "DependencyProvider already contains a service for key " + uniqueName);
        }
    }

    /**
     * A key that was never registered gives null.
     */
    public static synchronized <T extends DependencyService> T getService(String uniqueName)
    {
        return getInstance().findService(uniqueName);
    }
}
