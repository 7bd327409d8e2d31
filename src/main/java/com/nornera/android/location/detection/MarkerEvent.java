/*
 * Bus event with no fields; instances compare only by identity.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class MarkerEvent implements BusEvent
{
}
