package com.nornera.android.common.core;

/**
 * Interface used for task execution and finalization.
 */
public interface TaskCallback
{
    /**
     * Runs when initialization succeeds.
     */
    void execute();

    /**
     * Runs instead of execute when the task will not run.
     */
    void finish();
}
