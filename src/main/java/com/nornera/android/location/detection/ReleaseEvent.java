/*
 * Field-less event; the base service answers it by scheduling onRelease.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class ReleaseEvent implements BusEvent
{
}
