/*
 * Marker type: EventBus publishes and subscribes only implementers of it.
 */
package com.nornera.android.common.data;

public interface BusEvent
{
}
