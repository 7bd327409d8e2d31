package com.nornera.android.core.private_;

import android.content.Context;
import android.net.NetworkInfo;

public class ConnectivityChecker
{
    private final Context context;

    public ConnectivityChecker(Context context)
    {
        this.context = context;
    }

    public boolean isConnected()
    {
        NetworkInfo info = ConnectivityUtils.getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }
}
