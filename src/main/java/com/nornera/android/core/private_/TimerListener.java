/*
 * Callback receiving each tick's elapsed-realtime time and any error raised.
 */
package com.nornera.android.core.private_;

public interface TimerListener
{
    void onTick(long tickElapsedRealtime);

    void onError(Throwable throwable);
}
