/*
 * Field-less event; the base service answers it by scheduling onResume.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class ResumeEvent implements BusEvent
{}
