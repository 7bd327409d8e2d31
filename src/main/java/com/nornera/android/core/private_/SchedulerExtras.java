/*
 * String keys under which scheduler extras carry an original timestamp and a trigger type.
 */
package com.nornera.android.core.private_;

public interface SchedulerExtras
{
    String EXTRA_ORIGINAL_TIMESTAMP = "com.nornera.android.core.schedulers.EXTRA_ORIGINAL_TIMESTAMP";

    String EXTRA_TRIGGER_TYPE = "com.nornera.android.core.schedulers.EXTRA_TRIGGER_TYPE";
}
