package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

/**
 * Event that, when emitted, signals the service to stop its execution.
 */
public class StopRequest implements BusEvent
{
}
