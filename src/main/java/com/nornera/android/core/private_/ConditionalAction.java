package com.nornera.android.core.private_;

import android.content.Context;

/**
 * Stops requests while the device is offline, when the check is enabled.
 */
public class ConditionalAction implements ThrowingAction
{
    private final boolean enabled;
    private final ConnectivityChecker connectivity;

    public ConditionalAction(boolean enabled, Context context)
    {
        this.enabled = enabled;
        this.connectivity = new ConnectivityChecker(context);
    }

    @Override
    public void execute() throws NoConnectionException
    {
        if (enabled && !connectivity.isConnected())
        {
            throw new NoConnectionException();
        }
    }
}
