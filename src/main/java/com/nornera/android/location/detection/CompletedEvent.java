package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

/**
 * Event that, when emitted, signals that the service has completed its run.
 */
public class CompletedEvent implements BusEvent
{
}
