/*
 * Describes the location SDK to the shared registry through SdkDescriptor: its name, description,
 * initializer, database names and required component class names. All of these are held in static
 * fields, so every instance returns the same objects.
 */
package com.nornera.android.location.core;

import com.nornera.android.common.core.Initializer;
import com.nornera.android.common.core.SdkDescriptor;
import com.nornera.android.core.annotations.ApiAccess;

import java.util.Arrays;
import java.util.List;

@ApiAccess
public class LocationSdkDescriptor implements SdkDescriptor
{
    /**
     * Also used as the module name in the SDK initialization time event.
     */
    public static final String NAME = "location";
    /**
     * One initializer shared by every descriptor instance.
     */
    private static final LocationSdkInitializer INITIALIZER = new LocationSdkInitializer();
    private static String DESCRIPTION = "In Loco Location SDK";
    /**
     * Arrays.asList gives a fixed-size list, so callers cannot add or remove names.
     */
    private static final List<String> DATABASE_NAMES = Arrays.asList(
            "nornera_byyuif", "InLocoVisitsStorageDB");
    /**
     * Fully qualified names of the four service and receiver classes reported as required by this
     * SDK.
     */
    private static final List<String> REQUIRED_COMPONENTS = Arrays.asList(
            "com.nornera.android.location.LocationService",
            "com.nornera.android.location.LocationJobService",
            "com.nornera.android.location.LocationReceiverJobService",
            "com.nornera.android.location.LocationReceiver");

    @Override
    public List<String> getDatabaseNames()
    {
        return DATABASE_NAMES;
    }

    @Override
    public String getDescription()
    {
        return DESCRIPTION;
    }

    @Override
    public Initializer getInitializer()
    {
        return INITIALIZER;
    }

    @Override
    public List<String> getRequiredComponents()
    {
        return REQUIRED_COMPONENTS;
    }

    @Override
    public String getName()
    {
        return NAME;
    }
}
