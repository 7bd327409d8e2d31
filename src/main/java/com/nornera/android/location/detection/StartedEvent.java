/*
 * Published by the base service after start sets RUNNING and reset returns.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class StartedEvent implements BusEvent
{
    public StartedEvent()
    {
    }
}
