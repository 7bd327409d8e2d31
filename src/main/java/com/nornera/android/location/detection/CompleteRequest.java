package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

/**
 * Event that, when emitted, signals the service to complete its run.
 */
public class CompleteRequest implements BusEvent
{
}
