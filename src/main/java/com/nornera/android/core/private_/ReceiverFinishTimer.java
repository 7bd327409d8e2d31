package com.nornera.android.core.private_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nornera.android.core.log.Logger;

/**
 * Finishes a receiver's pending result when its work ends, or after a timeout so the broadcast is
 * never left open.
 */
public class ReceiverFinishTimer
{
    private static final String TAG = Logger.getTag(ReceiverFinishTimer.class);

    /**
     * Below the ten seconds the system allows a broadcast.
     */
    static final long TIMEOUT_MILLIS = 9000;

    private final String name;
    private final BroadcastFinisher finisher;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable()
    {
        @Override
        public void run()
        {
            Logger.logWarning(TAG, name + " did not finish in time");
            finisher.finish();
        }
    };

    public ReceiverFinishTimer(Context context, String name, BroadcastReceiver.PendingResult pendingResult)
    {
        this.name = name;
        this.finisher = new BroadcastFinisher(pendingResult);
    }

    public void startTimeout()
    {
        handler.postDelayed(timeout, TIMEOUT_MILLIS);
    }

    public void finish()
    {
        handler.removeCallbacks(timeout);
        finisher.finish();
    }
}
