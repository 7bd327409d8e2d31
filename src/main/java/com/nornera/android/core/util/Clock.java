package com.nornera.android.core.util;

/**
 * Display values read from the device.
 */
public interface Clock
{
    Float getDensityRatio();
}
