/*
 * Bus event with no fields, published when a heartbeat starts after the stored last-open time is
 * older than the threshold.
 */
package com.nornera.android.common.data;

public class SessionStartedEvent implements BusEvent
{

    public SessionStartedEvent()
    {
    }
}
