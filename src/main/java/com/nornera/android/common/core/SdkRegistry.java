package com.nornera.android.common.core;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Registry of SDKs descriptors.
 */
public class SdkRegistry
{
    private static final String COMMON_DESCRIPTOR = "com.nornera.android.common.core.CommonSdkDescriptor";
    private static final String LOCATION_DESCRIPTOR = "com.nornera.android.location.core.LocationSdkDescriptor";
    private static final String ADS_DESCRIPTOR = "com.nornera.android.ads.core.AdsSdkDescriptor";
    private static final String ENGAGE_DESCRIPTOR = "com.nornera.android.engagement.core.EngageSdkDescriptor";
    private static AtomicReference<SdkRegistry> instance = new AtomicReference<>();

    /**
     * The fixed initialization order, independent of the HashMap's iteration order.
     */
    private static final List<SdkId> ORDER = Arrays.asList(
            SdkId.COMMON,
            SdkId.LOCATION,
            SdkId.ADS,
            SdkId.ENGAGE
    );

    /**
     * Holds only the descriptors whose classes loaded, so a lookup for an absent SDK returns null.
     */
    private final Map<SdkId, SdkDescriptor> descriptors = new HashMap<>();

    private SdkRegistry()
    {
        register(SdkId.COMMON, COMMON_DESCRIPTOR);
        register(SdkId.LOCATION, LOCATION_DESCRIPTOR);
        register(SdkId.ADS, ADS_DESCRIPTOR);
        register(SdkId.ENGAGE, ENGAGE_DESCRIPTOR);
    }

    public static SdkRegistry getInstance()
    {
        SdkRegistry ref = instance.get();

        if (ref == null)
        {
            // Concurrent first calls may each build a registry; compareAndSet keeps one, and every
            // caller returns that stored instance.
            instance.compareAndSet(null, new SdkRegistry());
            ref = instance.get();
        }

        return ref;
    }

    /**
     * Returns the SdkIds in initialization order
     *
     * @return a list with the ordered sdk ids to be initialized
     */
    public List<SdkId> getOrder()
    {
        return ORDER;
    }

    /**
     * Returns the set of sdk names that were added to the registry
     *
     * @return a set with the sdk names
     */
    public Set<String> getSdkNames()
    {
        Set<String> sdkNames = new HashSet<>();
        // The result has no order and contains only SDKs that are present.
        for (SdkId sdkId : descriptors.keySet())
        {
            SdkDescriptor descriptor = descriptors.get(sdkId);
            if (descriptor != null)
            {
                sdkNames.add(descriptor.getName());
            }
        }
        return sdkNames;
    }

    /**
     * Returns a descriptor with the specific sdkId
     *
     * @return a descriptor that describes the sdk
     */
    public SdkDescriptor getDescriptor(SdkId sdkId)
    {
        return descriptors.get(sdkId);
    }

    private void register(SdkId sdkId, String className)
    {
        try
        {
            // Descriptors are loaded by reflection, so SDKs that are not bundled are simply
            // skipped. They need a public no-argument constructor.
            SdkDescriptor instance = Class.forName(className).asSubclass(SdkDescriptor.class).newInstance();
            descriptors.put(sdkId, instance);
        }
        catch (ClassNotFoundException | IllegalAccessException | InstantiationException ignore)
        {
            // Ignore exceptions if the descriptor is not included.
        }
    }

    public enum SdkId
    {
        COMMON,
        LOCATION,
        ADS,
        ENGAGE
    }
}
