package com.nornera.android.location.detection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows the connectivity broadcast and describes the active network with the codes of
 * NetworkConnectionEvent: type 1 none, 2 wifi, 3 mobile, 4 bluetooth; state 6 connected,
 * 7 disconnected.
 */
public class ConnectivityMonitor
{
    private final Context context;

    private final Map<ConnectivityListener, BroadcastReceiver> receivers = new HashMap<>();

    public ConnectivityMonitor(Context context)
    {
        this.context = context.getApplicationContext();
    }

    @SuppressWarnings("deprecation")
    private NetworkInfo getActiveNetwork()
    {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
    }

    /**
     * Null when no network is active.
     */
    @SuppressWarnings("deprecation")
    public NetworkData getNetworkInfo()
    {
        NetworkInfo networkInfo = getActiveNetwork();
        if (networkInfo == null)
        {
            return null;
        }
        int type;
        switch (networkInfo.getType())
        {
            case ConnectivityManager.TYPE_WIFI:
                type = 2;
                break;
            case ConnectivityManager.TYPE_MOBILE:
                type = 3;
                break;
            case ConnectivityManager.TYPE_BLUETOOTH:
                type = 4;
                break;
            default:
                type = 1;
                break;
        }
        return new NetworkData.Builder()
                .setConnectionType(type)
                .setConnectionState(networkInfo.isConnected() ? 6 : 7)
                .setSubtypeName(networkInfo.getSubtypeName())
                .build();
    }

    /**
     * The listener is called on the given handler's thread.
     */
    @SuppressWarnings("deprecation")
    public synchronized void addListener(final ConnectivityListener listener, Handler handler)
    {
        if (receivers.containsKey(listener))
        {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                NetworkInfo networkInfo = getActiveNetwork();
                listener.onConnectivityChanged(networkInfo != null && networkInfo.isConnected());
            }
        };
        receivers.put(listener, receiver);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), null, handler);
    }

    public synchronized void removeListener(ConnectivityListener listener)
    {
        BroadcastReceiver receiver = receivers.remove(listener);
        if (receiver != null)
        {
            context.unregisterReceiver(receiver);
        }
    }
}
