/*
 * Source-only annotation holding the two scheduler backend names as string constants.
 */
package com.nornera.android.core.private_;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SchedulerType
{
    String ALARM = "alarm";
    String JOB_SCHEDULER = "job_scheduler";
}
