/*
 * Starts and stops scheduled work through a Context; each implementation chooses the mechanism.
 */
package com.nornera.android.location.detection;

import android.content.Context;

public interface LocationScheduler
{
    void schedule(Context context);

    void cancel(Context context);
}
