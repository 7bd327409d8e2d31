package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

/**
 * Published when the Android service or job that hosts the location work starts.
 */
public class ServiceStartedEvent implements BusEvent
{
}
