package com.nornera.android.core.private_;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityUtils
{
    private ConnectivityUtils()
    {
    }

    /**
     * Null when there is no active network or it cannot be read.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context)
    {
        try
        {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager != null ? manager.getActiveNetworkInfo() : null;
        }
        catch (SecurityException e)
        {
            return null;
        }
    }
}
