/*
 * Declares a start and stop pair for an irregularity monitor.
 */
package com.nornera.android.common.data;

public interface IrregularityMonitor
{

    void start();

    void stop();

}
