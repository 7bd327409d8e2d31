/*
 * Wraps a receiver's PendingResult so that finish reaches it at most once, even when several
 * threads call finish; a null PendingResult is accepted and makes finish a no-op.
 */
package com.nornera.android.core.private_;

import android.content.BroadcastReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

public class BroadcastFinisher
{
    private final AtomicBoolean finished = new AtomicBoolean(false);
    private final BroadcastReceiver.PendingResult pendingResult;

    public BroadcastFinisher(BroadcastReceiver.PendingResult pendingResult)
    {
        this.pendingResult = pendingResult;
    }

    public void finish()
    {
        if (finished.compareAndSet(false, true) && pendingResult != null)
        {
            pendingResult.finish();
        }
    }
}
