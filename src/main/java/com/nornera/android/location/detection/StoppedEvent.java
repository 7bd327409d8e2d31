/*
 * Published by unregister after all lifecycle listeners are unsubscribed.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class StoppedEvent implements BusEvent
{
}
