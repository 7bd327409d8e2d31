/*
 * Contract for a repeating timer that can be started, cancelled and re-timed.
 */
package com.nornera.android.core.private_;

public interface Timer
{
    void cancel();

    void start();

    void setInterval(long interval);
}
