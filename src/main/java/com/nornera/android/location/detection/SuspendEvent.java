/*
 * Field-less bus event with no state; its type is the whole message.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class SuspendEvent implements BusEvent
{
}
