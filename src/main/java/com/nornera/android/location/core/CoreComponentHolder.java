/*
 * Keeps a single process-wide KeyedStore, a LocationAuthenticationIdStore. It is created lazily
 * from a context, or replaced with one built with a client id.
 */
package com.nornera.android.location.core;

import android.content.Context;

import com.nornera.android.core.private_.KeyedStore;
import com.nornera.android.location.detection.LocationAuthenticationIdStore;

public class CoreComponentHolder
{
    private static KeyedStore instance;
    public static KeyedStore getInstance(Context context)
    {
        if (instance == null){
            synchronized (CoreComponentHolder.class) {
                // Checked again under the class lock, so two threads racing on the first call
                // create only one store.
                if (instance == null){
                    instance = new LocationAuthenticationIdStore(context);
                }
            }
        }
        return instance;
    }
    public static void setInstance(Context context, String clientId)
    {
        synchronized (CoreComponentHolder.class) {
            // Replaces any existing store unconditionally. The main location module calls this
            // with the app id during initialization.
            instance = new LocationAuthenticationIdStore(context, clientId);
        }
    }
}
