/*
 * Connects the engage SDK to the common Initializer contract: start initializes the engage SDK
 * module with the given context and options, getSupportedSdks reports the common, location and
 * engage ids, and setupSchedulers registers nothing.
 */
package com.nornera.android.engagement.core;

import android.content.Context;

import com.nornera.android.common.InLocoOptions;
import com.nornera.android.common.core.Initializer;
import com.nornera.android.common.core.SdkRegistry;
import com.nornera.android.core.log.Logger;

import java.util.Arrays;
import java.util.List;

public class EngageInitializer implements Initializer
{

    private static final String logTag = Logger.getTag(EngageInitializer.class);

    /**
     * Listed in this order and returned as the same shared list on every getSupportedSdks call.
     */
    public static final List<SdkRegistry.SdkId> REQUIRED_MODULES = Arrays.asList(
            SdkRegistry.SdkId.COMMON,
            SdkRegistry.SdkId.LOCATION,
            SdkRegistry.SdkId.ENGAGE
    );

    @Override
    public void start(Context context, InLocoOptions options)
    {
        EngageModules.SDK_MODULE.init(context, options);
    }

    @Override
    public List<SdkRegistry.SdkId> getSupportedSdks()
    {
        return REQUIRED_MODULES;
    }

    @Override
    public void setupSchedulers(Context applicationContext)
    {
    }
}
