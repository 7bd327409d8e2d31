/*
 * Bus event with no fields; equality falls back to object identity.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class SignalEvent implements BusEvent
{
}
