/*
 * Source-only annotation whose string constants name the three task types
 * CompositeTaskScheduler.schedule switches on.
 */
package com.nornera.android.core.private_;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TaskType
{
    String OPTIMIZED = "optimized";

    String JOB = "job";

    String ALARM = "alarm";
}
