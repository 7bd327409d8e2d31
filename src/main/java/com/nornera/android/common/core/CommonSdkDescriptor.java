/*
 * Describes the common SDK with constant data: its database names, required manifest component
 * class names, name, description and initializer. SdkRegistry loads this class by name and
 * instantiates it reflectively, which works because the class is public and has an implicit public
 * no-argument constructor.
 */
package com.nornera.android.common.core;

import com.nornera.android.core.annotations.ApiAccess;

import java.util.Arrays;
import java.util.List;

/**
 * Common SDKs information. Describes the database names, required components and initializer of the sdk.
 */
@ApiAccess
public class CommonSdkDescriptor implements SdkDescriptor
{
    private static final String DESCRIPTION = "In Loco Common SDK";
    public static final String NAME = "common";
    /**
     * A single shared instance, returned by every call to getInitializer.
     */
    private static final CommonInitializer INITIALIZER = new CommonInitializer();

    /**
     * Arrays.asList gives a fixed-size list that all callers share. Calling add or remove on it
     * throws UnsupportedOperationException.
     */
    private static final List<String> DATABASE_NAMES = Arrays.asList(
            "NorneRaCriticalEventsDB",
            "InLocoErrorNotifierDB",
            "NorneRaAnalyticsLogs"
    );

    /**
     * Fully qualified class names of the receivers and services that this SDK requires.
     */
    private static final List<String> REQUIRED_COMPONENTS = Arrays.asList(
            "com.nornera.android.common.InLocoCommonReceiver",
            "com.nornera.android.common.CommonReceiverJobService",
            "com.nornera.android.core.schedulers.alarm.AlarmHelperReceiver",
            "com.nornera.android.core.schedulers.jobscheduler.JobTriggeredService");

    @Override
    public List<String> getDatabaseNames()
    {
        return DATABASE_NAMES;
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
    public String getDescription()
    {
        return DESCRIPTION;
    }

    @Override
    public String getName()
    {
        return NAME;
    }

}
