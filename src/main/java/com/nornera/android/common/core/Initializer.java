package com.nornera.android.common.core;

import android.content.Context;

import com.nornera.android.common.InLocoOptions;

import java.util.List;

/**
 * Initializers are the entry for a sdk. All logic related to the initialization and setup of the sdk
 * should be here.
 */
public interface Initializer
{
    /**
     * Starts the sdk initialization.
     * @param context android context
     * @param options sdk options
     */
    void start(final Context context, InLocoOptions options);

    /**
     * Setups schedulers for the sdk bundled in the Initializer
     */
    void setupSchedulers(Context context);

    /**
     * The sdks that should be initialized on this initializer
     * @return list with the sdks ids
     */
    List<SdkRegistry.SdkId> getSupportedSdks();

}
